/*
 * Fetches an image through the inherited input stream, decodes it with LIUtils.getBitmap into a
 * BitmapDrawable, and caches it through LIResourceManager under the cache name and cache type.
 * Only dataReady reaches imageHandler; onPreData, dataError and process do nothing.
 */
package com.dormedor.aam.services.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIConstants;
import com.dormedor.aam.util.LIUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * <p>Title: LIImageProvider</p>
 *
 */
public class LIImageProvider extends LIDataProvider implements ILIDataProvider
{
	// Tag
	private static final String CLASSTAG = LIImageProvider.class.getSimpleName();
	
	// Fields
	private ILIImageProvider imageHandler;
	
	// Getters & Setters
	public ILIImageProvider getImageHandler() {
		return imageHandler;
	}
	public void setImageHandler(ILIImageProvider imageHandler) {
		this.imageHandler = imageHandler;
	}
	
	public LIImageProvider(Context context){		
		super(context);
		setDataHandler(this);
	}

	@Override
	protected Object downloadData() throws IOException {
		Bitmap b = null;
		BitmapDrawable d = null;
		BufferedInputStream bis = null;

		// Null is returned without opening a stream when the auth check fails or no URL is set.
		// Null is also returned when decoding yields no bitmap.
		if (checkAuthConnection() && getUrl() != null) {
			bis = new BufferedInputStream(getInputStream(), LIConstants.IO_BUFFER_SIZE);
			try {
				b = LIUtils.getBitmap(getContext(), bis);
				
				if (b != null) {
					// Passing the Resources gives the drawable the display density of this
					// context.
					d = new BitmapDrawable(getContext().getResources(), b);
				}
			} finally {
				if (bis != null){
					// The stream is closed even when decoding throws, and the exception still
					// propagates to the caller.
					bis.close();
				}
			}
		}
		
		return d;
	}

	@Override
	protected Object process(InputSource inputSource) {
		// Do nothing
		return null;
	}
	
	@Override
	public Drawable getFromCache() {
		return LIResourceManager.getImage(getContext(), getCacheName(), getCacheType());
	}
		
	@Override
	protected void storeOnCache(Object data) {
		// The cast requires a BitmapDrawable, which downloadData returns.
		LIResourceManager.cacheImage(getContext(), (BitmapDrawable)data, getCacheName(), getCacheType());
	}
	
	@Override
	public void onPreData() {
		// Do nothing
		return;
	}
	
	@Override
	public void dataReady(Object data, URL url) {
		if(imageHandler != null){
			imageHandler.imageDataReady((BitmapDrawable) data, url);
		}
	}

	@Override
	public void dataError(ErrorMessage error) {
		// Do nothing
		return;
	}
}
