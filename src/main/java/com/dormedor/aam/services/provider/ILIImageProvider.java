/*
 * Callback taking a BitmapDrawable paired with the URL it belongs to.
 */
package com.dormedor.aam.services.provider;

import android.graphics.drawable.BitmapDrawable;

import java.net.URL;

public interface ILIImageProvider {

	public void imageDataReady(BitmapDrawable image, URL url);
	
}
