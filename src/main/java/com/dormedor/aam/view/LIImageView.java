/*
 * Image view that downloads its picture from a URL through an LIImageProvider and registers itself
 * as the provider's callback, so results come back through imageDataReady. Every loadImageFromURL
 * overload funnels into the four-argument version. That version records the requested URL and can
 * show a rotating placeholder under CENTER_INSIDE scaling. When the result arrives, the saved
 * scale type is restored and the bitmap is shown only if it belongs to the latest request. An
 * optional extra handler is then notified.
 */
package com.dormedor.aam.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.provider.ILIImageProvider;
import com.dormedor.aam.services.provider.LIImageProvider;
import com.dormedor.aam.util.LIAnimationUtils;
import com.dormedor.aam.util.Log;

import java.net.URL;

public class LIImageView extends ImageView implements ILIImageProvider {

	private static final String CLASSTAG = LIImageView.class.getSimpleName();
	/**
	 * Scale type in use before a placeholder switched to CENTER_INSIDE; null means there is
	 * nothing to restore.
	 */
	private ImageView.ScaleType prevScaleType = null;
	private Drawable defaultImage;
	private LIResourceManager.LIResourceCacheType cacheType;
	private boolean animated = false;
	/**
	 * URL of the most recent request; results carrying any other URL are not displayed.
	 */
	private URL loadingURL;
	/**
	 * Replaced only when a non-null handler is passed, so a handler given once keeps being
	 * notified on later loads that pass none.
	 */
	private ILIImageProvider handler;

	public LIImageView(Context context) {
		super(context);
	}

	public LIImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LIImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void loadImageFromURL(URL aURL) {
		loadImageFromURL(aURL, false);
	}

	public void loadImageFromURL(URL aURL, ILIImageProvider handler) {
		loadImageFromURL(aURL, false, handler);
	}

	public void loadImageFromURL(URL aURL, boolean animated) {
		loadImageFromURL(aURL, null, animated);
	}

	public void loadImageFromURL(URL aURL, boolean animated, ILIImageProvider handler) {
		loadImageFromURL(aURL, null, animated, handler);
	}

	/**
	 * Resolves the resource into a drawable and uses it as the rotating placeholder.
	 */
	public void loadImageFromURL(URL aURL, int resourceId) {
		loadImageFromURL(aURL, getContext().getResources().getDrawable(resourceId));
	}

	public void loadImageFromURL(URL aURL, Drawable animatableDrawable) {
		loadImageFromURL(aURL, animatableDrawable, false);
	}

	public void loadImageFromURL(URL aURL, Drawable animatableDrawable, boolean animated) {
		loadImageFromURL(aURL, animatableDrawable, animated, null);
	}

	public void loadImageFromURL(URL aURL, Drawable animatableDrawable, boolean animated, ILIImageProvider handler) {
		if (handler != null) {
			this.handler = handler;
		}
		this.animated = animated;
		loadingURL = aURL;
		// Saved only once per pending load. If a second load starts before the first returns,
		// getScaleType() is already CENTER_INSIDE and would be restored by mistake.
		if (prevScaleType == null) {
			prevScaleType = getScaleType();
		}
		if (animatableDrawable != null) {
			setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			setImageDrawable(animatableDrawable);
			startAnimation(LIAnimationUtils.getRotateAnimation());
		}

		if (this.getContext() != null) {
			// Timeouts come from the default view definition; a missing or non-numeric value
			// stays 0 without losing the other.
			LIViewDefinition def = ((LIApplication) getContext().getApplicationContext()).getConfig().getDefaultViewDefinition();

			int httpTimeoutSocket = 0;
			int httpTimeoutConnection = 0;
			try {
				if (def.getAttribute("httpTimeoutSocket") != null) {
					httpTimeoutSocket = Integer.parseInt(def.getAttribute("httpTimeoutSocket"));
				} else {
					httpTimeoutSocket = 0;
				}
			} catch (NumberFormatException e) {}
			try {
				if (def.getAttribute("httpTimeoutConnection") != null) {
					httpTimeoutConnection = Integer.parseInt(def.getAttribute("httpTimeoutConnection"));
				} else {
					httpTimeoutConnection = 0;
				}
			} catch (NumberFormatException e) {}
			// This provider is given the external cache, the two parsed timeouts and this view as
			// its handler; the download begins at execute().
			LIImageProvider provider = new LIImageProvider(getContext());
			provider.setUrl(aURL);
			provider.setCacheType(LIResourceManager.LIResourceCacheType.EXTERNAL_CACHE);
			provider.setTimeoutConnection(httpTimeoutConnection);
			provider.setTimeoutSocket(httpTimeoutSocket);
			provider.setImageHandler(this);
			provider.execute();
			Log.d(CLASSTAG, "loadImageFromURL: " + aURL);
		}
	}

	@Override
	public void imageDataReady(BitmapDrawable aBitmap, URL aURL) {
		if (this.getContext() != null) {
			// Stops the placeholder rotation before the real image is shown.
			setAnimation(null);
			if (prevScaleType != null) {
				setScaleType(prevScaleType);
				prevScaleType = null;
			}
			// Example: if A then B is requested and A's result arrives first, A is not shown
			// because loadingURL is B. The scale type has still been restored, and the handler
			// still hears about A.
			if (aURL != null && aURL.equals(loadingURL) && aBitmap != null) {
				this.setImageDrawable(aBitmap);
				if (animated) {
					Animation imageviewAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_fade_in);
					startAnimation(imageviewAnimation);
				}
			}
			if (handler != null) {
				handler.imageDataReady(aBitmap, aURL);
			}
			Log.d(CLASSTAG, "imageDataReady: " + aURL);
		}
	}

	public Drawable getDefaultImage() {
		return defaultImage;
	}

	/**
	 * The default image is shown right away; a later successful load replaces it.
	 */
	public void setDefaultImage(Drawable defaultImage) {
		this.defaultImage = defaultImage;
		this.setImageDrawable(defaultImage);
	}

	public LIResourceManager.LIResourceCacheType getCacheType() {
		return cacheType;
	}

	public void setCacheType(LIResourceManager.LIResourceCacheType cacheType) {
		this.cacheType = cacheType;
	}
}
