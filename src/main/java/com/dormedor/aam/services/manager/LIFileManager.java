/*
 * Maps resource cache types to storage locations and reads, writes and deletes resource files
 * there. Each resource name is passed through LIUtils.hash to form its file name, so a read and a
 * write of the same name and type reach the same file. External types resolve a directory under
 * the external storage root through getAppDirectory. When external storage is neither mounted nor
 * built in, they fall back to the app's internal files or cache directory. Internal types use the
 * Context directories directly, and cleanup walks directories recursively, deleting only files
 * older than an age threshold.
 */
package com.dormedor.aam.services.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dormedor.aam.services.manager.LIResourceManager.LIResourceCacheType;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class LIFileManager {
	
	
	/**
	 * Path segments joined as /Android/data/ + package name + /files/ or /cache/ beneath the
	 * external storage root.
	 */
	private static final String EXTERNAL_ROOT_PATH  = "/Android/data/";
	private static final String EXTERNAL_FILE_PATH  = "/files/";
	private static final String EXTERNAL_CACHE_PATH = "/cache/";
	private static final String EXTERNAL_MEDIA_PATH = "/media/";
	
	
	private static final String TAG = LIFileManager.class.getName();
	
	
	/**
	 * Age thresholds for delete: files last modified longer ago than the chosen span are removed.
	 */
	public enum LIResourceCacheTime {
		WEEK,
		DAY,
		HOUR,
		MINUTE
	}
	
	
	/**
	 * Returns free bytes on the external storage root, or 0 when it is not mounted. Casting to
	 * double before multiplying keeps large products exact, e.g. 2,000,000 blocks of 4096 bytes
	 * gives 8,192,000,000.
	 */
	public static double getAvailableSDSpace() {
		double result = 0;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == true) {
			StatFs status = new StatFs(Environment.getExternalStorageDirectory().getPath());
			
			result = ((double) status.getAvailableBlocks() * status.getBlockSize());
		}
		
		return result;
	}
	
	
	/**
	 * Only the two external types are measured, on their resolved app directory; any other type,
	 * or a directory that does not exist yet, yields 0.
	 */
	public static double getAvailableSpace(Context context, LIResourceCacheType cacheType) {
		double result = 0;
		
		switch (cacheType) {
			case EXTERNAL_CACHE:
			case EXTERNAL: {
				File appDirectory = getAppDirectory(context, cacheType);
				if (appDirectory != null && appDirectory.exists() == true) {			
					StatFs status = new StatFs(appDirectory.getPath());
				
					result = ((double) status.getAvailableBlocks() * status.getBlockSize());
				}
				
				break;
			}
			
			default:
				break;
		}
		
		return result;
	}
	
	
	/**
	 * Before Gingerbread the storage is treated as removable, so getAppDirectory then requires it
	 * to be mounted.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
		boolean result = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			result = Environment.isExternalStorageRemovable();
	    }
		
		return result;
	}
	
	
	public static File getAppDirectory(Context context, LIResourceCacheType cacheType) {
		File appDir = null;
		
		// Built-in external storage is used even when its state is not MEDIA_MOUNTED; removable
		// storage must be mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == true || LIFileManager.isExternalStorageRemovable() == false) {
			File externalDir = null;
			String appPath = LIFileManager.EXTERNAL_ROOT_PATH + context.getPackageName();
			
			externalDir = Environment.getExternalStorageDirectory();
			
			if (cacheType == LIResourceCacheType.EXTERNAL) {
				appPath += LIFileManager.EXTERNAL_FILE_PATH;
				
			}
			else if (cacheType == LIResourceCacheType.EXTERNAL_CACHE) {
				appPath += LIFileManager.EXTERNAL_CACHE_PATH;
			}
			
			// For EXTERNAL with package p this gives <external root>/Android/data/p/files/; other
			// types get no subfolder appended. The directory is not created here.
			appDir = new File(externalDir, appPath);
		}
		else {
			// No usable external storage: fall back to internal directories
			if (cacheType == LIResourceCacheType.EXTERNAL) {
				appDir = new File(context.getFilesDir().getPath());
			}
			else if (cacheType == LIResourceCacheType.EXTERNAL_CACHE)  {
				appDir = new File(context.getCacheDir().getPath());
			}
		}
		
		Log.d(TAG, "appDir: " + appDir.getPath());
		
		return appDir;
	}
	
	
	/**
	 * Returns the hashed-name file inside the cache type's directory, or null when that directory
	 * does not exist; the file itself may not exist yet.
	 */
	public static File getAppFile(Context context, String url, LIResourceCacheType cacheType) {
		File result = null;
		File appDirectory = getAppDirectory(context, cacheType);
		
		if (appDirectory != null && appDirectory.exists() == true) {
			result = new File(appDirectory, LIUtils.hash(url));
		}
		
		return result;
	}
	
	
	/**
	 * Opens the stored copy of a resource by hashed name and returns null when it is missing.
	 * FileNotFoundException is logged rather than thrown, MEMORY and other types also yield null,
	 * and the caller closes the stream.
	 */
	public static InputStream getData(Context context, String name, LIResourceCacheType cacheType) {
		InputStream inputStream = null;
		
		try {
			switch (cacheType) {
				case INTERNAL_CACHE: {
					File temp = new File(context.getCacheDir(), LIUtils.hash(name));
			
					inputStream = new FileInputStream(temp);
					break;
				}
			
				case INTERNAL: {
					inputStream = context.openFileInput(LIUtils.hash(name));
			
					break;
				}
			
				// External types check existence first, so a missing file returns null without
				// reaching the catch.
				case EXTERNAL:
				case EXTERNAL_CACHE: {
					File appFile = getAppFile(context, name, cacheType);
					if (appFile != null && appFile.exists() == true) {
						inputStream = new FileInputStream(appFile);
					}
				
					break;
				}
			
				default:
					break;
			}
		} 
		catch (FileNotFoundException e) {
			Log.d(TAG, e.getMessage(), e);
		}
		
		return inputStream;
	}
	
	
	/**
	 * Write-side counterpart of getData using the same hashed names, so data written here is found
	 * by getData with the same name and type. Returns null when the file cannot be opened.
	 */
	public static FileOutputStream createOutputStream(Context context, String name, LIResourceCacheType cacheType) {
		FileOutputStream outputStream = null;
		
		try {
			switch (cacheType) {
				case INTERNAL_CACHE: {
					File temp = new File(context.getCacheDir(), LIUtils.hash(name));
			
					outputStream = new FileOutputStream(temp);
					break;
				}
			
				case INTERNAL: {
					// MODE_PRIVATE replaces any existing content rather than appending.
					outputStream = context.openFileOutput(LIUtils.hash(name), Context.MODE_PRIVATE);
			
					break;
				}
			
				case EXTERNAL:
				case EXTERNAL_CACHE: {
					// createOutputFile makes the directory first, which the FileOutputStream
					// constructor alone would not do.
					File temp = createOutputFile(context, name, cacheType);
					if (temp != null) {
						outputStream = new FileOutputStream(temp);
					}
				
					break;
				}
			
				default:
					break;
			}
		} 
		catch (FileNotFoundException e) {
		}
		
		return outputStream;
	}
	
	
	/**
	 * Ensures the cache type's directory exists and creates an empty file with the hashed name
	 * there; createNewFile leaves an existing file untouched. Because output is assigned before
	 * createNewFile, the File is returned even if that call throws.
	 */
	public static File createOutputFile(Context context, String name, LIResourceCacheType cacheType) {
		String encodedName = LIUtils.hash(name);
		File output = null;
		
		try {
			File mediaDirectory = getAppDirectory(context, cacheType);
			
			if (mediaDirectory.exists() == false) {
				mediaDirectory.mkdirs();
			}
			
			output = new File(mediaDirectory, encodedName);
			
			output.createNewFile();
			
			Log.d(TAG, "createOutputFile: " + name + " = " + output.toString());
		} 
		catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}
		
		return output;
	}
	
	
	public static File createOutputTempFile(Context context, String name, LIResourceCacheType cacheType) {
		String encodedName = LIUtils.hash(name);
		File output = null;
		
		try {
			File mediaDirectory = getAppDirectory(context, cacheType);
			
			if (mediaDirectory.exists() == false) {
				mediaDirectory.mkdirs();
			}
			
			// Same location as createOutputFile with .tmp appended, e.g. hash h gives h.tmp, so it
			// never collides with the final hashed file.
			output = new File(mediaDirectory, encodedName.concat(".tmp"));

			output.createNewFile();
			
			Log.d(TAG, "createOutputFile: " + name + " = " + output.toString());
		} 
		catch (IOException e) {
			
		}
		
		return output;
	}
	
	
	/**
	 * Clears memory, the internal cache and both external locations with no age limit; files
	 * written with INTERNAL are left alone.
	 */
	public static void deleteCache(Context context) {
		deleteCache(context, LIResourceCacheType.MEMORY);
		deleteCache(context, LIResourceCacheType.INTERNAL_CACHE);
		deleteCache(context, LIResourceCacheType.EXTERNAL);
		deleteCache(context, LIResourceCacheType.EXTERNAL_CACHE);
	}
	
	
	public static void deleteCache(Context context, LIResourceCacheType cacheType) {
		deleteCache(context, cacheType, null);
	}
	
	
	/**
	 * A null time deletes every file regardless of age. Only EXTERNAL_CACHE honours time, EXTERNAL
	 * always deletes everything, and INTERNAL does nothing. The external paths are built here
	 * directly and need a mounted state, unlike getAppDirectory.
	 */
	public static void deleteCache(Context context, LIResourceCacheType cacheType, LIResourceCacheTime time) {
		switch (cacheType) {
			case INTERNAL_CACHE: {
				delete(context.getCacheDir());
				break;
			}
			
			case EXTERNAL_CACHE: {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == true) {
					File externalDir = null;
					String appPath = LIFileManager.EXTERNAL_ROOT_PATH + context.getPackageName() + LIFileManager.EXTERNAL_CACHE_PATH;
				
					externalDir = Environment.getExternalStorageDirectory();
				
					File appDir = new File(externalDir, appPath);
					
					if (time != null) {
						delete(appDir, time);
					}
					else {
						delete(appDir);
					}
				}
				
				break;
			}
			
			case MEMORY: {
				// Clearing of the memory cache is delegated to LIResourceManager.
				LIResourceManager.clean();
				break;
			}
			
			case EXTERNAL: {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == true) {
					File externalDir = null;
					String appPath = LIFileManager.EXTERNAL_ROOT_PATH + context.getPackageName() + LIFileManager.EXTERNAL_FILE_PATH;
				
					externalDir = Environment.getExternalStorageDirectory();
				
					File appDir = new File(externalDir, appPath);
				
					delete(appDir);
				}
				
				break;
			}
			
			case INTERNAL: {
				break;
			}
			
			default:
				break;
		}
	}
	
	
	public static void delete(File file) {
	    delete(file, null);
	}
	
	
	/**
	 * Converts the span to milliseconds; null leaves 0, so any file modified before now qualifies.
	 * The largest product, WEEK at 604,800,000, still fits in an int.
	 */
	public static void delete(File file, LIResourceCacheTime time) {
		long dateNow = (new Date()).getTime();
		long timeMillis = 0;
	
		if (time != null) {
			switch (time) {
				case WEEK:
					timeMillis = 1000 * 60 * 60 * 24 * 7;
					break;
				
				case DAY:
					timeMillis = 1000 * 60 * 60 * 24;
					break;	
				
				case HOUR:
					timeMillis = 1000 * 60 * 60;
					break;	
					
				case MINUTE:
					timeMillis = 1000 * 60;
					break;				
			}
		}
		
		delete(file, dateNow, timeMillis);
	}
	
	
	// Recursively deletes files older than timeMillis (relative to dateNow)
	public static void delete(File file, long dateNow, long timeMillis) {
		// Only files are removed; directories, including the starting one, are kept and walked.
		// Example: with DAY, timeMillis is 86,400,000, so a file modified two days ago (wait about
		// 172,800,000) is deleted while one from an hour ago is kept.
		if (file != null && file.exists() == true) {
			if (file.isFile() == true) {
				long wait = dateNow - file.lastModified();
	    		
				if (wait > timeMillis) {
					file.delete();
				}
			}
			else if(file.isDirectory() == true) {
				File[] listFile = file.listFiles();
				
				// dateNow is fixed once by the caller, so every file in the tree is judged against
				// the same instant.
				for (File temp : listFile) {
					delete(temp, dateNow, timeMillis);
				}
			}
		}
	}
	
}
