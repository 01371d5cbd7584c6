/*
 * Downloads the resource at the provider's URL into a file in the external cache named by
 * getCacheName, then hands that File to fileHandler. It overrides the download step itself, so
 * process always returns null and storeOnCache stores nothing. getFromCache looks the file up by
 * the same cache name. onPreData and dataError do nothing.
 */
package com.dormedor.aam.services.provider;

import android.content.Context;

import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIConstants;
import com.dormedor.aam.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * <p>
 * Title: LIFileProvider
 * </p>
 * 
 */
public class LIFileProvider extends LIDataProvider implements ILIDataProvider
{
	// Tag
	private static final String TAG = LIFileProvider.class.getName();
		
	// Fields
	private ILIFileProvider fileHandler;
	
	// Getters & Setters
	public ILIFileProvider getFileHandler() {
		return fileHandler;
	}
	public void setFileHandler(ILIFileProvider fileHandler) {
		this.fileHandler = fileHandler;
	}
	
	public LIFileProvider(Context context) {
		super(context);
		setDataHandler(this);
	}
	
	/**
	 * Returns the written File only when checkAuthConnection passes and the copy finishes. It
	 * returns null when the check fails or an IOException occurs, and the exception is logged, not
	 * rethrown.
	 */
	@Override
	protected Object downloadData() {
		BufferedOutputStream bos 		= null;
		BufferedInputStream 	bis = null;
		File 					file = null;		

		try {
			if (checkAuthConnection()) {
				Log.d(TAG, "Descargando: " + getUrl().toString());
				bis = new BufferedInputStream(getUrl().openStream(), LIConstants.IO_BUFFER_SIZE);
	
				// Open the Output File
				file = LIFileManager.createOutputFile(getContext(), getCacheName(), LIResourceManager.LIResourceCacheType.EXTERNAL_CACHE);
				bos = new BufferedOutputStream(new FileOutputStream(file));
	
				// The copy moves at most 1024 bytes per read; read returns -1 only at end of
				// stream.
				byte data[] = new byte[1024];
				int count;
				while ((count = bis.read(data)) != -1) {
					bos.write(data, 0, count);
				}
				bos.flush();
				bos.close();
				bis.close();
	
				Log.d(TAG, "Descargado: " + getUrl().toString());
				return file;
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);			
		} finally {
			// The finally block closes whatever an exception left open. Errors from closing are
			// logged so they cannot replace the result.
			try {
				if (bos != null)
					bos.close();
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		return null;
	}	

	
	@Override
	protected Object process(InputSource inputSource) {
		return null;
	}

	@Override
	protected File getFromCache() {
		return LIResourceManager.getFile(getContext(), getCacheName());
	}

	@Override
	protected void storeOnCache(Object data) {
		return;		
	}

	@Override
	public void onPreData() {
		return;		
	}
	
	@Override
	public void dataReady(Object data, URL url) {
		if(fileHandler != null){
			// The cast requires data to be the File produced by downloadData.
			fileHandler.fileDataReady((File) data, url);
		}
	}

	@Override
	public void dataError(ErrorMessage error) {
		return;	
	}
}
