/*
 * Downloads a batch of resources on the calling thread and reports the outcome through the same
 * download-provider interface it implements. execute sends each Resource either to downloadImage,
 * which decodes the bytes and re-encodes them as JPEG, or to downloadFile, which copies the raw
 * bytes. It then calls dataReady with the original arguments or dataError. Those two callbacks
 * only forward to dataHandler, so nothing is reported while it is null.
 */
package com.dormedor.aam.services.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIReachabilityManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIConstants;
import com.dormedor.aam.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * <p>Title: LIDownloadNotUIProvider</p>
 *
 */
public class LIDownloadNotUIProvider implements ILIDownloadProvider
{
	// Tag
	private static final String TAG = LIDownloadNotUIProvider.class.getName();
	
	// Fields
	private ILIDownloadProvider dataHandler;
	private Context context;

	// Getters & Setters
	public ILIDownloadProvider getDataHandler() {
		return dataHandler;
	}
	public void setDataHandler(ILIDownloadProvider dataHandler) {
		this.dataHandler = dataHandler;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	
	public LIDownloadNotUIProvider(Context context) {
		this.context = context;
		// The reachability check runs once here, before any execute call.
		LIReachabilityManager.checkAvailability(context);
	}
	
	/**
	 * Every element of data must be a Resource. Types other than IMAGE, VIDEO and FILE are skipped
	 * but still count toward success, and an empty array with a network available reports
	 * dataReady with no elements.
	 */
	public void execute(Object... data) {		
    	boolean operation = false;
    	try {
			if (LIReachabilityManager.isNetworkAvailable()) {
				for (int element = 0; element < data.length; element++) {
					Resource resource = (Resource) data[element];
					switch (resource.getResourceType()) {
						case IMAGE:
							downloadImage(resource.getUrl());
							break;

						case VIDEO:
						case FILE:
							downloadFile(resource.getUrl());
							break;

						default:
							break;						
					}
				}

				// Reached only when every resource has downloaded. The first MalformedURLException
				// or IOException ends the loop, so later resources are not tried and dataError is
				// reported. With no network, operation stays false and dataError is reported as
				// well.
				operation = true;
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
    		    	
    	// Avisar al Handler con Resultset
    	if (operation)
    		dataReady(data);
    	else
    		dataError();
	}

	/**
	 * Bytes go to a temp file first and are renamed to the final cache file only after the copy
	 * succeeds, so an exception during the copy never reaches the rename.
	 */
	private void downloadFile(String url) throws MalformedURLException, IOException {
		BufferedInputStream 	bis = null;
		BufferedOutputStream 	bos = null;
		File 					file = null;
		byte[] 					data = null;
		int						count = -1;
		long					start = new Date().getTime();
		
		Log.d(TAG, "Descargando FILE: " + url);
		try {
			bis = new BufferedInputStream(new URL(url)
					.openStream(), LIConstants.IO_BUFFER_SIZE);

			// Open the Output File
			file = LIFileManager.createOutputTempFile(getContext(), url, LIResourceManager.LIResourceCacheType.EXTERNAL_CACHE);
			bos = new BufferedOutputStream(new FileOutputStream(file), LIConstants.IO_BUFFER_SIZE);

			data = new byte[1024];
			while ((count = bis.read(data)) != -1) {
				bos.write(data, 0, count);
			}
			bos.flush();
			
			bos.close();
			// Nulling each stream after a normal close keeps the finally block from closing it
			// again; the finally block only closes what an exception left open.
			bos = null;
			
			bis.close();
			bis = null;
		} finally {
			if (bos != null)
				bos.close();
			if (bis != null)
				bis.close();
		}

		file.renameTo(LIFileManager.createOutputFile(getContext(), url, LIResourceManager.LIResourceCacheType.EXTERNAL_CACHE));
		
		long end = new Date().getTime();
		// The logged number is the elapsed download time in milliseconds.
		Log.d(TAG, "Descargado FILE: " + url + " " + (end - start));
	}

	/**
	 * The whole response is decoded into one Bitmap. The input stream is closed in the finally
	 * block even when decoding throws, and the output file is only created once a bitmap exists.
	 */
	private void downloadImage(String url) throws MalformedURLException, IOException {
		BufferedOutputStream 	bos 			= null;
		Bitmap 					b 				= null;
		File 					file 			= null;

		Log.d(TAG, "Descargando IMAGE: " + url);
		InputStream is = new URL(url).openStream();
		try {
			b = BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
		// Data that is not an image is reported as a failed download, before any file is made.
		if (b == null)
			throw new IOException("Not an image: " + url);

		// Open the Output File
		file = LIFileManager.createOutputFile(getContext(), url, LIResourceManager.LIResourceCacheType.EXTERNAL_CACHE);
		bos = new BufferedOutputStream(new FileOutputStream(file), LIConstants.IO_BUFFER_SIZE);
		
		// The image is always stored as JPEG whatever its source format; 100 is the highest
		// quality setting.
		b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.close();
		
		Log.d(TAG, "Descargado IMAGE: " + url);
	}

	
	@Override
	public void dataReady(Object... datas) {
		if (dataHandler != null) {
			dataHandler.dataReady(datas);
		}
	}
	
	@Override
	public void dataError() {
		if (dataHandler != null) {
			dataHandler.dataError();
		}
	}
	
	// Inner Classes
	public static class Resource {
		/**
		 * The url is opened for the download and is also passed to LIFileManager when the output
		 * file is created.
		 */
		private String url;
		private LIResourceManager.LIResourceType resourceType;
		
		public Resource(String url, LIResourceManager.LIResourceType resourceType) {
			this.url = url;
			this.resourceType = resourceType;
		}
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public LIResourceManager.LIResourceType getResourceType() {
			return resourceType;
		}
		public void setResourceType(LIResourceManager.LIResourceType resourceType) {
			this.resourceType = resourceType;
		}
	}
}
