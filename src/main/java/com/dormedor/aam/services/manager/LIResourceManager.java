package com.dormedor.aam.services.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dormedor.aam.activity.preference.LIPreferencesActivity;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.feed.LIFeedMediaGroup;
import com.dormedor.aam.services.provider.ILIDownloadProvider;
import com.dormedor.aam.services.provider.LIDownloadNotUIProvider;
import com.dormedor.aam.services.provider.xml.LIConfigParser;
import com.dormedor.aam.services.provider.xml.LIFeedParser;
import com.dormedor.aam.util.LIConstants;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LIResourceManager {

	private static final String REGISTER="register";
	private static final String TAG = LIResourceManager.class.getName();

	/**
	 * Process-wide memory tier keyed by resource name. It is created lazily and shared by every
	 * caller.
	 */
	private static HashMap<String, Object> cache;
	
	public enum LIResourceCacheType {
		NONE,
		MEMORY,
		INTERNAL_CACHE,
		INTERNAL,
		EXTERNAL_CACHE,
		EXTERNAL
	}

	public enum LIResourceType {
		IMAGE, VIDEO, AUDIO, CONFIG, FEED, OBJECT, FILE, PROPERTIES_FILE
	}

	/**
	 * Only the memory tier is dropped. Files on disk and the register stay, and the next access
	 * recreates an empty map.
	 */
	public static synchronized void clean(){
		cache = null;
	}	
	
	/**
	 * Disk tiers decode by type. IMAGE becomes a BitmapDrawable, FILE goes through
	 * LIUtils.readStream, and CONFIG, FEED and OBJECT are deserialized. Other types return null.
	 * The MEMORY tier ignores type and returns whatever object was stored under the name.
	 */
	private static Object getCache(Context context, String name, LIResourceType type, LIResourceCacheType cacheType) {
		
		if (!LIUtils.hasValue(name)) {
			return null;
		}

		Object result = null;
		
		InputStream is = null;
		ObjectInputStream ois = null;
		
		if(cache==null){
			cache = new HashMap<String, Object>();
		}

		switch (cacheType) {
			case MEMORY:
				result = cache.get(name);
				break;
			case INTERNAL:
			case EXTERNAL:
			case INTERNAL_CACHE:
			case EXTERNAL_CACHE:
				try {
					is = LIFileManager.getData(context, name, cacheType);
					
					if (is != null) {
						switch (type) {
							case IMAGE:
								Bitmap bitmap = LIUtils.getBitmap(context, is);
								result = new BitmapDrawable(bitmap);
								break;
							case FILE:
								result = LIUtils.readStream(is);
								break;
							case CONFIG:
							case FEED:
							case OBJECT:
								ois = new ObjectInputStream(is);
								result = ois.readObject();
								break;
						}
					}					
				} catch (Exception e) {
					Log.e(TAG,e.getMessage() , e);
				}finally {
					if (ois != null) {
						try {
							ois.close();
						} catch (IOException e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
		}
		return result;
	}

	/**
	 * Guarda un objeto en memoria o en cache (interna o externa)
	 * 
	 * @param context
	 * @param object
	 * @param name
	 * @param type
	 * @param cacheType
	 */
	private static synchronized void setCache(Context context, Object object, String name, LIResourceType type, LIResourceCacheType cacheType) {
		// Null or empty objects and names are ignored. For disk tiers, CONFIG, FEED and OBJECT are
		// stored with Java serialization, FILE as raw bytes, and IMAGE as a compressed bitmap.
		// Every exception is logged and swallowed, so callers never learn that a write failed.
		try {
			if (!LIUtils.hasValue(object) || !LIUtils.hasValue(name)) {
				return;
			}

			if(cache==null){
				cache = new HashMap<String, Object>();
			}

			InputStream is = null;
			FileOutputStream os = null;
			ObjectOutputStream oos = null;

			switch (cacheType) {
				case MEMORY:
					putCache(name, object);
					break;
				case INTERNAL:
				case EXTERNAL:
				case INTERNAL_CACHE:
				case EXTERNAL_CACHE:
					try {
						switch (type) {
							case IMAGE:
								// A URL is downloaded and decoded first, so the branch below
								// always sees a drawable.
								if (object instanceof URL) {
									is = new BufferedInputStream(((URL) object).openStream(), LIConstants.IO_BUFFER_SIZE);
									Bitmap b = LIUtils.getBitmap(context, is);
									object = new BitmapDrawable(b);
								}
								
								// The object must be a BitmapDrawable at this point. Any other
								// Drawable fails the cast, the exception is logged below, and
								// nothing is written.
								if (((BitmapDrawable) object).getBitmap() != null) {
									os = LIFileManager.createOutputStream(context, name, cacheType);
									if (os != null) {
										// Any name containing ".png" is stored as PNG. Every other
										// name is stored as JPEG, both at quality 100.
										if (name.endsWith(".png") || name.contains(".png")) {
											((BitmapDrawable) object).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
										} else {
											((BitmapDrawable) object).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, os);
										}
									}
								}
								break;
							case FILE:
								if (object instanceof URL) {
									is = new BufferedInputStream(((URL) object).openStream(), LIConstants.IO_BUFFER_SIZE);
									// The whole download is held in memory. The buffer starts at
									// 5000 bytes and grows as bytes are appended one at a time.
									ByteArrayBuffer baf = new ByteArrayBuffer(5000);
									int current = 0;
									while ((current = is.read()) != -1) {
										baf.append((byte) current);
									}
									object = baf.toByteArray();
								}
								if (object instanceof String || object instanceof byte[]) {
									os = LIFileManager.createOutputStream(context, name, cacheType);
									if (os != null) {
										// Strings are encoded with the platform default charset.
										os.write(object instanceof String ? ((String) object).getBytes() : (byte[]) object);
										os.flush();
									}
								}
								break;
							case CONFIG:
							case FEED:							
							case OBJECT:
								os = LIFileManager.createOutputStream(context, name, cacheType);
								
								if (os != null) {
									// The object must be Serializable. Otherwise writeObject
									// throws and the exception is logged.
									oos = new ObjectOutputStream(os);
									oos.writeObject(object);
								}
								break;
						}
					} catch (Exception e) {
						Log.e(TAG,e.getMessage() , e);
					}finally {
						// The object stream wraps os, so it is closed first to flush its buffered
						// data into the file before os is closed.
						if (oos != null) {
							try {
								oos.close();
							} catch (IOException e) {
							}
						}
						if (os != null) {
							try {
								os.close();
							} catch (IOException e) {
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
					break;
			}
		} catch (Exception e) {
			Log.e(TAG,e.getMessage() , e);
		}
	}

	/**
	 * Obtiene un objeto de assets
	 * 
	 * @param context Contexto
	 * @param name nombre del recurso en assets
	 * @param type Tipo de recurso a obtener(Imagen, Config, Feed, etc.)
	 * @return Object - Recurso obtenido de assets
	 */
	public static Object getAssets(Context context, String name, LIResourceType type) {

		// A missing asset (FileNotFoundException) returns null without logging, which lets get()
		// fall through to resources. CONFIG and FEED assets are parsed as XML. OBJECT has no case
		// here and always yields null.
		if (!LIUtils.hasValue(name)) {
			return null;
		}

		Object result = null;
		InputStream is = null;

		try {
			is = context.getAssets().open(name);
			if (is != null) {
				switch (type) {
					case IMAGE:
						result = Drawable.createFromStream(is, name);
						break;
					case FILE:
						result = LIUtils.readStream(is);
						break;
					case CONFIG:
						InputSource config = new InputSource(is);
						LIConfigParser parserConfig = new LIConfigParser();
						result = parserConfig.getConfig(context, config);
						break;
					case FEED:
						InputSource feed = new InputSource(is);
						LIFeedParser parserFeed = new LIFeedParser();
						result = parserFeed.getFeed(feed);
						break;
					case PROPERTIES_FILE:
						Properties prop = new Properties();			
						prop.load(is);
						result = prop;
						break;
				}
			}
		} catch (FileNotFoundException e) {
		} catch (SAXException e) {
			Log.e(TAG,e.getMessage() , e);
		} catch (ParserConfigurationException e) {
			Log.e(TAG,e.getMessage() , e);
		} catch (IOException e) {
			Log.e(TAG,e.getMessage() , e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}
	
	/**
	 * Obtiene un objeto de resources
	 * @param context Contexto
	 * @param name nombre del recurso
	 * @param type Tipo de recurso a obtener(Imagen, etc.)
	 * @return Object - Recurso obtenido de Resources
	 */
	private static Object getResources(Context context, String name, LIResourceType type) {
		
		// Only IMAGE is resolved from resources. Any other type returns null.
		if (!LIUtils.hasValue(name)) { return null; }

		Object result = null;
		
		try{
			switch (type) {
				case IMAGE:
					result = LIUtils.getDrawable(context, name);
					break;
			}
		}catch (Exception e) {
			Log.e(TAG,e.getMessage() , e);
		}		
		
		return result;
	}

	/**
	 * Obtiene un objeto de assets o resources o cache o memoria segun corresponda
	 * 
	 * @param context Contexto
	 * @param name nombre del recurso
	 * @param type Tipo de recurso a obtener(Imagen, Config, Feed, etc.)
	 * @return Object - Recurso obtenido
	 */
	private static Object get(Context context, String name, LIResourceType type) {

		// Lookup order is memory, internal, internal cache, external, external cache, assets, then
		// resources. A memory hit returns without touching disk. A hit in any later tier is copied
		// into the memory map so the next call for the same name is served from memory.
		Object obj = getCache(context, name, type, LIResourceCacheType.MEMORY);
		
		if (!LIUtils.hasValue(obj)) {

			obj = getCache(context, name, type, LIResourceCacheType.INTERNAL);
	
			if (!LIUtils.hasValue(obj)) {
				obj = getCache(context, name, type, LIResourceCacheType.INTERNAL_CACHE);
			}
	
			if (!LIUtils.hasValue(obj)) {
				obj = getCache(context, name, type, LIResourceCacheType.EXTERNAL);
			}
	
			if (!LIUtils.hasValue(obj)) {
				obj = getCache(context, name, type, LIResourceCacheType.EXTERNAL_CACHE);
			}
			
			if (LIUtils.hasValue(obj)) {
				setCache(context, obj, name, type, LIResourceCacheType.MEMORY);
			} else {
				obj = getAssets(context, name, type);
				if (LIUtils.hasValue(obj)) {
					setCache(context, obj, name, type, LIResourceCacheType.MEMORY);
				}else{
					obj = getResources(context, name, type);
					if (LIUtils.hasValue(obj)) {
						setCache(context, obj, name, type, LIResourceCacheType.MEMORY);
					}
				}
			}
		}
		return obj;
	}	
	/**
	 * 
	 * @param context
	 * @param name url del recurso
	 * @param type Tipo de recurso a obtener(Imagen, etc.)
	 * @return Object - Recurso obtenido desde una url
	 */
	private static Object getFromURL(Context context, String name, LIResourceType type) {

		// IMAGE is decoded in memory. VIDEO and FILE are written to external storage under the URL
		// string and returned as a File. Other types return null.
		if (!LIUtils.hasValue(name)) {
			return null;
		}
		
		Object result = null;
		BufferedInputStream is = null;
		
		try {				
			URL url = new URL(name);			
			is = new BufferedInputStream(url.openStream(), LIConstants.IO_BUFFER_SIZE);
		
			if (is != null) {
				switch (type) {
					case IMAGE:
						Bitmap bitmap = LIUtils.getBitmap(context, is);
						result = new BitmapDrawable(bitmap);
						break;
					case VIDEO:
					case FILE:
						// A null file means no external file could be created, and the method then
						// returns null.
						File file = LIFileManager.createOutputFile(context, name, LIResourceCacheType.EXTERNAL);
						if(file!=null){
							int current = 0;
							ByteArrayBuffer baf = new ByteArrayBuffer(5000);
							while ((current = is.read()) != -1) {
								baf.append((byte) current);
							}
							FileOutputStream fos = new FileOutputStream(file);
							fos.write(baf.toByteArray());
							fos.flush();
							fos.close();
							
							result = file;
						}						
						break;							
				}
			}			
		} catch (MalformedURLException e) {
			Log.e(TAG,e.getMessage() , e);
		} catch (Exception e) {
			Log.e(TAG,e.getMessage() , e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}	

	/**
	 * Elimina los archivos de un LIFeedMediaGroup
	 * 
	 * @param context
	 * @param feedItem
	 */
	public static void removeFeedMediaGroups(Context context, LIFeedItem feedItem) {
		// Image and video media delete their content URL, and audio deletes nothing. A group
		// without a content medium falls back to its thumbnail URL. Every delete goes through the
		// register, so files still used by other items are kept.
		String guid = feedItem.getGuid();
		
		for(LIFeedMediaGroup mediaGroup : feedItem.getMediaGroups()){
			
			if(LIUtils.hasValue(mediaGroup.getContentMedium())){
				
				if (mediaGroup.getContentMedium().equals("image")) {
					
					deleteFile(context, guid, mediaGroup.getContentURL());
					
				} else if (mediaGroup.getContentMedium().equals("video")) {
					
					deleteFile(context, guid,  mediaGroup.getContentURL());
					
				} else if (mediaGroup.getContentMedium().equals("audio")) {
					
				}
				
			}else if(LIUtils.hasValue(mediaGroup.getThumbnailURL())){
				deleteFile(context, guid,  mediaGroup.getThumbnailURL());
			}
		}
	}

	/**
	 * Verificar que el tipo de recurso no este excluido
	 * 
	 * @param type Tipo de recurso a chequear
	 * @param typesNotAllowed Array de tipos de recursos excluidos
	 * @return boolean - Permitido o no el tipo de recurso
	 */
	private static boolean isTypeAllowed(LIResourceType type, LIResourceType[] typesNotAllowed) {
		
		// A null array means no type is excluded.
		if(typesNotAllowed != null){
			for(LIResourceType typeNotAllowed : typesNotAllowed){
				if(type == typeNotAllowed){
					return false;	
				}					
			}					
		}else{
			return true;
		}
		return true;
	}
	
/*****************************************************************************************************************************
	     	  Metodos Generales 	
 ******************************************************************************************************************************/
	/**
	 * Obtiene un Objeto
	 * @param context
	 * @param name Nombre del recurso
	 * @return Object - Objeto obtenido
	 */
	public static Object getObject(Context context, String name) {
		return get(context, name, LIResourceType.OBJECT);
	}
	
	/**
	 * Guardar un Objeto
	 * @param context
	 * @param object Objeto a guardar
	 * @param name Nombre a guardar
	 */
	public static void cacheObject(Context context, Object object, String name) {		
		cacheObject(context, object, name, LIResourceCacheType.EXTERNAL);
	}	
	/**
	 * Guardar un Objeto con un tipo de memoria
	 * 
	 * @param context
	 * @param object
	 *            Objeto a guardar
	 * @param name
	 *            Nombre a guardar
	 * @param cacheType
	 */
	public static void cacheObject(Context context,Object object, String name, LIResourceCacheType cacheType) {
		setCache(context, object, name, LIResourceType.OBJECT, cacheType);
	}
	
	
	/**
	 * Obtiene una imagen
	 * @param context
	 * @param name Nombre del recurso
	 * @return Drawable - Imagen obtenida
	 */	
	public static Drawable getImage(Context context, String name){
		return getImage(context, name, null);
	}
	
	/**
	 * Obtiene una imagen con un tipo de memoria
	 * 
	 * @param context
	 * @param name
	 *            Nombre del recurso
	 * @param cacheType
	 *            Tipo de memoria
	 * @return Drawable - Imagen obtenida
	 */
	public static Drawable getImage(Context context, String name, LIResourceCacheType cacheType) {
		// With a cache type, only that tier is read and nothing is promoted to memory. With null,
		// the full lookup chain in get() is used.
		if (cacheType != null) {
			return (Drawable) getCache(context,name, LIResourceType.IMAGE, cacheType);
		}else{			
			return (Drawable) get(context,name, LIResourceType.IMAGE);
		}
	}	
	/**
	 * Guardar una imagen
	 * @param context
	 * @param image Imagen a guardar
	 * @param name Nombre a guardar
	 */	
	public static void cacheImage(Context context, Drawable image, String name) {
		cacheImage(context, image, name, LIResourceCacheType.MEMORY);
	}
	
	/**
	 * Guardar una imagen con un tipo de memoria
	 * 
	 * @param context
	 * @param image
	 *            Imagen a guardar
	 * @param name
	 *            Nombre a guardar
	 * @param cacheType
	 */	
	public static void cacheImage(Context context, Drawable image, String name, LIResourceCacheType cacheType) {
		// A null cache type falls back to the MEMORY-only overload.
		if(cacheType!=null){
			setCache(context, image, name, LIResourceType.IMAGE, cacheType);
		}else{
			cacheImage(context, image, name);
		}
	}	
	/**
	 * Guardar una imagen descargada
	 * 
	 * @param context
	 * @param url
	 *            Url de la imagen a descargar
	 */	
	public static void cacheImage(Context context, URL url, LIResourceCacheType cacheType) {
		cacheImage(context, url, url.toString(), cacheType);
	}
	
	/**
	 * Guardar una imagen descargada
	 * @param context
	 * @param url
	 *            Url de la imagen a descargar
	 * @param nameToDownload
	 *            Nombre a guardar
	 * @param cacheType
	 */
	public static void cacheImage(Context context, URL url, String nameToDownload, LIResourceCacheType cacheType) {
		setCache(context, url, nameToDownload, LIResourceType.IMAGE, cacheType);
	}
	
	/**
	 * Obtiene la configuracion de assets
	 * 
	 * @param context
	 * @return config - Configuracion contenida en assets
	 */
	public static LIConfig getConfig(Context context, String name) {
		// Reads only from assets. Configs stored with cacheConfig are never consulted here.
		return (LIConfig) getAssets(context, name, LIResourceType.CONFIG);
	}
	
	/**
	 * Guardar un config
	 * 
	 * @param context
	 * @param config
	 *            Config a guardar
	 * @param name
	 *            Nombre
	 */
	public static void cacheConfig(Context context, LIConfig config, String name) {
		cacheConfig(context, config, name, LIResourceCacheType.INTERNAL);
	}
	/**
	 * Guardar un config
	 * 
	 * @param context
	 * @param config
	 *            Config a guardar
	 * @param name
	 *            Nombre
	 * @param cacheType
	 */
	public static void cacheConfig(Context context, LIConfig config, String name, LIResourceCacheType cacheType) {
		setCache(context, config, name, LIResourceType.CONFIG, cacheType);
	}	
	/**
	 * Obtiene un Feed de assets o cache o memoria segun corresponda
	 * @param context
	 * @param name Nombre del recurso
	 * @return LIFeed - Feed obtenido de assets o cache o memoria
	 */
	public static LIFeed getFeed(Context context, String name) {
		return (LIFeed) get(context, name, LIResourceType.FEED);
	}
	
	/**
	 * Guardar un feed en memoria
	 * @param context
	 * @param feed Feed a guardar
	 * @param name Nombre
	 */
	public static void cacheFeed(Context context, LIFeed feed, String name) {
		cacheFeed(context, feed, name, LIResourceCacheType.MEMORY);
	}
	
	/**
	 * Guardar un feed con un tipo de cache
	 * @param context
	 * @param feed Feed a guardar
	 * @param name Nombre
	 * @param cacheType
	 */
	public static void cacheFeed(Context context, LIFeed feed, String name, LIResourceCacheType cacheType) {
		setCache(context, feed, name, LIResourceType.FEED, cacheType);
	}
	
	/**
	 * Obtiene un video
	 * @param context 
	 * @param name Nombre del video
	 * @return File - Archivo obtenido
	 */
	public static File getVideo(Context context, String name) {
		return getFile(context, name);
	}

	/**
	 * Guardar un nuevo video
	 * @param context 
	 * @param file Url desde donde obtener el Video
	 * @param nameToDownload Nombre a guardar
	 */	
	public static void cacheVideo(Context context, URL file, String nameToDownload) {
		cacheVideo(context, file, nameToDownload, LIResourceCacheType.EXTERNAL_CACHE);
	}
	/**
	 * Guardar un nuevo video
	 * @param context 
	 * @param file Url desde donde obtener el Video
	 * @param nameToDownload Nombre a guardar
	 * @param cacheType Lugar donde guardar
	 */
	public static void cacheVideo(Context context, URL file, String nameToDownload, LIResourceCacheType cacheType) {
		cacheFile(context, file, nameToDownload, cacheType);
	}
	/**
	 * Obtiene la Uri de un video
	 * @param context 
	 * @param name Nombre del video
	 * @return Uri - Uri del archivo obtenido
	 */
	public static Uri getVideoUri(Context context, String name) {
		Uri uri = null;
		File file = getFile(context, name);
		if(file!=null && file.exists()){
			uri = Uri.fromFile(file);
		}	
		return uri;
	}
	
	/**
	 * Obtiene la Uri de un archivo de disco externo
	 * @param context 
	 * @param name Nombre del recurso
	 * @return Uri - Uri del archivo obtenido
	 */
	public static Uri getUriFile(Context context, String name) {
		Uri uri = null;
		File file = getFile(context, name);		
		if(file!=null && file.exists()){
			uri = Uri.fromFile(file);
		}	
		return uri;
	}	
	
	/**
	 * Obtiene un archivo de disco externo o de su cache
	 * @param context
	 * @param name nombre del recurso
	 * @return File - Archivo obtenido
	 */
	public static File getFile(Context context, String name) {		
		// External storage is checked before its cache directory. The result is null unless the
		// file exists.
		File file = LIFileManager.getAppFile(context, name, LIResourceCacheType.EXTERNAL);
		if (file==null || !file.exists()) {
			file = LIFileManager.getAppFile(context, name, LIResourceCacheType.EXTERNAL_CACHE);
			
			if(file==null || !file.exists()){
				file = null;
			}
		}		
		return file;
	}
	
	/**
	 * Verifica si existe un recurso de disco externo o de su cache
	 * @param context 
	 * @param name Nombre del recurso
	 * @return boolean - Existe o no el recurso de disco
	 */
	public static boolean existFile(Context context, String name){		
		boolean existFile = false;
		if (getFile(context, name)!=null) {
			existFile = true;
		}
		return existFile;
	}
	
	/**
	 * Obtiene el contenido de un archivo
	 * @param context 
	 * @param name Nombre del recurso
	 * @return String - Contenido del archivo
	 */
	public static String getContentFile(Context context, String name) {
		return (String) get(context, name, LIResourceType.FILE);
	}

	/**
	 * Guardar un nuevo archivo (Recurso en string)
	 * @param context 
	 * @param file Contenido a guardar
	 * @param name Nombre a guardar
	 */
	public static void cacheContentFile(Context context, String file, String name) {
		cacheContentFile(context, file, name, LIResourceCacheType.INTERNAL_CACHE);
	}
	/**
	 * Guardar un nuevo archivo (Recurso en string)
	 * @param context 
	 * @param file Contenido a guardar
	 * @param name Nombre a guardar
	 * @param cacheType Lugar donde guardar
	 */
	public static void cacheContentFile(Context context, String file, String name, LIResourceCacheType cacheType) {		
		setCache(context, file, name, LIResourceType.FILE, cacheType);
	}	
	/**
	 * No realiza ninguna accion
	 * 
	 * @param context 
	 * @param fileSystem Archivo
	 * @param name Nombre
	 * @param cacheType Lugar
	 */	
	public static void cacheFile(Context context, File fileSystem, String name, LIResourceCacheType cacheType) {		
	}
	/**
	 * Guardar un nuevo archivo si aun no existe
	 * @param context 
	 * @param file Url del archivo a guardar
	 * @param name Nombre a guardar
	 * @param cacheType Lugar donde guardar
	 */	
	public static void cacheFile(Context context, URL file, String name, LIResourceCacheType cacheType) {
		cacheFile(context, file, name, cacheType, false);
	}
	/**
	 * Guardar un nuevo archivo
	 * @param context 
	 * @param file Url del archivo a guardar
	 * @param name Nombre a guardar
	 * @param cacheType Lugar donde guardar
	 * @param force Guardar aunque ya exista
	 */		
	public static void cacheFile(Context context, URL file, String name, LIResourceCacheType cacheType, boolean force) {
		
		// Existence is checked only in EXTERNAL and EXTERNAL_CACHE, whatever cacheType is given.
		// An existing file there skips the download unless force is true.
		if (force || !existFile(context, name)) {
			setCache(context, file, name, LIResourceType.FILE, cacheType);
		}				
	}

	/**
	 * Elimina un archivo de disco externo o de su cache
	 * 
	 * @param context
	 * @param guid del Feed al que pertenece, esto es para manejar la dependencia de archivos del feed
	 * @param name Nombre del recurso
	 */
	public static void deleteFile(Context context, String guid, String name) {
		File file = getFile(context, name);
		deleteFile(context, guid, file, name);
	}

	/**
	 * Elimina un archivo si ya no tiene dependencias
	 * 
	 * @param context
	 * @param guid
	 * @param file Archivo a eliminar
	 * @param name Nombre del recurso
	 */
	public static void deleteFile(Context context, String guid, File file, String name) {
		// The file is deleted only when no other feed item still depends on it. A missing file
		// leaves the register untouched.
		if (file != null && file.exists()) {
			// Removemos la dependencia, si no hay ningun otro feed depediente 
			// de este archivo eliminamos el archivo
			if(removeRegister(context, guid, name)){
				LIFileManager.delete(file);
			}
		}
	}
	
	/**
	 * Bitacoreamos la dependencia de un recurso
	 * @param context
	 * @param guid identificador del feed dependiente
	 * @param resource identificador del recurso
	 */
	private static void addRegister(Context context, String guid, String resource) {
		// The register maps a hashed resource name to the hashed guids of the feed items that
		// depend on it. The same guid is added only once per resource, so one removeRegister call
		// per item releases it.
		guid = LIUtils.hash(guid);
		resource = LIUtils.hash(resource);
		
		HashMap<String, List<String>> register = getRegister(context);
		if (register.containsKey(resource)) {
			if (!register.get(resource).contains(guid))
				register.get(resource).add(guid);
		}else{
			List<String> lguid = new ArrayList<String>();
			lguid.add(guid);
			register.put(resource, lguid);
		}
		
		Log.d(TAG, "addRegister: " + resource + " -> " + guid);
		
		updateRegister(context, register);
	}
	
	/**
	 * Eliminamos la dependencia de un recurso, si ya no hay nadie
	 * dependiente del recurso retornamos true	
	 * @param context
	 * @param guid
	 * @param resource
	 * @return
	 */
	private static boolean removeRegister(Context context, String guid, String resource) {
		// Both values are hashed the same way as in addRegister, so callers pass the raw guid and
		// resource name, never the hashed form.
		guid = LIUtils.hash(guid);		
		resource = LIUtils.hash(resource);
		
		boolean exit = false;		
		HashMap<String, List<String>> register = getRegister(context);		
		
		// Returns true only when this call removes the last guid depending on the resource. A
		// resource that was never registered returns false, so its file is kept. The register is
		// written back even when nothing changed.
		if (register.containsKey(resource)) {
			register.get(resource).remove(guid);
			
			if(register.get(resource).isEmpty()){
				Log.d(TAG, "El recurso " + resource + " no tiene dependencias, se elimina!");
				register.remove(resource);
				exit = true;
			}
		}
		Log.d(TAG, "removeRegister: " + resource + " -> " + guid);
		
		updateRegister(context, register);
		return exit;
	}
	
	/**
	 * The whole map is logged and then rewritten to external storage on every add or remove.
	 */
	private static synchronized void updateRegister(Context context, HashMap<String, List<String>> register){
		
		Log.d(TAG, "-----------------");
		Log.d(TAG, "updateRegister...");
		
		Set<Map.Entry<String, List<String>>> set = register.entrySet();
		
		Iterator<Map.Entry<String, List<String>>> it = set.iterator();
		
		while(it.hasNext()){
			Map.Entry<String, List<String>> entry = it.next();
			
			Log.d(TAG, "resource: " + entry.getKey() + " -> ");
			List<String> guids = entry.getValue();			
			for(String guid : guids){							
				Log.d(TAG, "                   guid: " + guid);	
			}
		}
		Log.d(TAG, "-----------------");
		
		
		setCache(context, register, REGISTER, LIResourceType.OBJECT, LIResourceCacheType.EXTERNAL);
	}
	
	@SuppressWarnings("unchecked")
	private static synchronized HashMap<String, List<String>> getRegister(Context context){
		// The register lives as a serialized object on external storage under the name REGISTER.
		// When none can be read, an empty one is created and written at once.
		HashMap<String, List<String>> register = (HashMap<String, List<String>>) getCache(context, REGISTER, LIResourceType.OBJECT, LIResourceCacheType.EXTERNAL);
		
		if(register == null){
			register = new HashMap<String, List<String>>();
			setCache(context, register, REGISTER, LIResourceType.OBJECT, LIResourceCacheType.EXTERNAL);
		}	
		return register;
	}
	
	/**
	 * Only the first feed item whose guid matches itemCache is processed. Its status is set to
	 * DOWNLOADING and the feed is stored before the download starts, so the stored feed shows the
	 * item as in progress.
	 */
	public static void cacheFeedItemDependencies(final Context context, final LIFeed feed, final String feedName, final LIFeedItem itemCache, final LIResourceCacheType cacheType) {
		
		for(final LIFeedItem feedItem : feed.getFeedItems()){
			
			if(feedItem.getGuid().equals(itemCache.getGuid())){
				
				feedItem.setStatus(LIFeedItem.Status.DOWNLOADING);				
				cacheFeed(context, feed, feedName, cacheType);				
										
				// VIDEO is excluded unless the device is on wifi or 3G downloads are allowed. In
				// that case the list becomes null, which allows every type.
				LIResourceType[] typesNotAllowed = {LIResourceType.VIDEO};
				
				// Video is only downloaded over wifi unless 3G downloads are allowed
				if (LIReachabilityManager.isWifiConnection(context) || LIPreferencesActivity.isAllowDownload3G(context)) {
					typesNotAllowed = null;
				}
				
				final List<LIDownloadNotUIProvider.Resource> resourcesToDownload = new ArrayList<LIDownloadNotUIProvider.Resource>();
				
				if (LIUtils.hasValue(itemCache.getImage()) && isTypeAllowed(LIResourceType.IMAGE, typesNotAllowed)) {
					resourcesToDownload.add(new LIDownloadNotUIProvider.Resource(itemCache.getImage(), LIResourceType.IMAGE));
				}				
				if (LIUtils.hasValue(itemCache.getThumbnail()) && isTypeAllowed(LIResourceType.IMAGE, typesNotAllowed)) {
					resourcesToDownload.add(new LIDownloadNotUIProvider.Resource(itemCache.getThumbnail(), LIResourceType.IMAGE));
				}				
				if (LIUtils.hasValue(itemCache.getVideo()) && isTypeAllowed(LIResourceType.VIDEO, typesNotAllowed)) {
					resourcesToDownload.add(new LIDownloadNotUIProvider.Resource(itemCache.getVideo(), LIResourceType.VIDEO));
				}
				
				// Dependencies are registered before the download runs, so deleteFile can release
				// these files even if the download has not finished.
				for (LIDownloadNotUIProvider.Resource resource : resourcesToDownload) {
					addRegister(context, itemCache.getGuid(), resource.getUrl());
				}
				
				final LIDownloadNotUIProvider download = new LIDownloadNotUIProvider(context);
				download.setDataHandler(new ILIDownloadProvider() {

					@Override
					public void dataReady(Object... data) {
						// Only a non-null result resets the status to NONE and stores the feed
						// again. A null result leaves the stored item as DOWNLOADING.
						if(data!=null){							
							feedItem.setStatus(LIFeedItem.Status.NONE);
							cacheFeed(context, feed, feedName, cacheType);							
						}
					}

					@Override
					public void dataError() {
						feedItem.setStatus(LIFeedItem.Status.NONE);
						cacheFeed(context, feed, feedName, cacheType);	
					}					
				});
				download.execute(resourcesToDownload.toArray());
				// only downloads one feed item
				break;
			}
		}
	}
	
	/**
	 * A null value is stored as given. Unlike setCache, this method performs no hasValue check.
	 */
	public static synchronized void putCache(String key, Object obj){
		if(cache==null){
			cache = new HashMap<String, Object>();
		}
		
		cache.put(key, obj);
	}
	
	public static synchronized Object getCache(String key){
		if(cache==null){
			cache = new HashMap<String, Object>();
		}
		
		return cache.get(key);
	
	}
	
	public static synchronized void removeCache(String key){
		if(cache==null){
			cache = new HashMap<String, Object>();
		}
		
		cache.remove(key);
	}
}
