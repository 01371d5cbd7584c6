/*
 * Base for background loaders that read a source (an HTTP URL or a file path), optionally sending
 * Basic authentication. Optional encoding, timeouts and retries apply to the fetch. The stream is
 * wrapped as a SAX InputSource and handed to the subclass's process method. onStartLoading may
 * first serve cached data from the subclass's getFromCache. It then forces a background load when
 * data is missing, content changed, or the configuration changed in a way that matters.
 * loadInBackground downloads, stores a non-null result through storeOnCache, and records failures
 * in message instead of throwing. The HTTP client is created lazily per download and shut down
 * afterward or when resources are released.
 */
package com.dormedor.aam.services.loader;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.content.AsyncTaskLoader;

import com.dormedor.aam.services.manager.LIReachabilityManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.Base64;
import com.dormedor.aam.util.LIConstants;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.InputSource;

public abstract class LIDataLoader extends AsyncTaskLoader<Object> {
	
	private static final String CLASSTAG = LIDataLoader.class.getSimpleName();

	/**
	 * Failure kinds written to message. Nothing in this class resets message after a successful
	 * load; setMessage does that.
	 */
	public static enum ErrorMessage {
		ERROR,
		NOT_CONNECTION,
		TIMEOUT,
		NO_RESULTS
	}
    
    /**
     * Consulted both when loading starts (read) and after a background load (write).
     */
    private boolean cacheEnabled;
    
    private String cacheName;
    
    private LIResourceManager.LIResourceCacheType cacheType;
    
    private String source;
    private String sourceEncoding;
    
    private String httpAuthUser;
    private String httpAuthPass;
    /**
     * Timeouts are in milliseconds; zero or less leaves the client's own default in place.
     */
    protected int httpTimeoutSocket;
    protected int httpTimeoutConnection;
    /**
     * Maximum attempts for a request; the custom retry handler is installed only when this is
     * above zero.
     */
    protected int httpTimeoutRetries;
    
    /**
     * Most recent result, whether from cache, a background load or setData.
     */
    private Object data;
    
    /**
     * Built in getInputStream and set to null after each download and in onReleaseResources, so
     * every load starts a new client.
     */
    protected HttpClient httpClient;

    
    protected ErrorMessage message;
    
    
    /**
     * Kept for the loader's lifetime so configuration changes are measured against the previous
     * start.
     */
    private final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();

	
	public LIDataLoader(Context context) {
		super(context);
	}
	
	
	@Override
	protected void onStartLoading() {
		Log.d(CLASSTAG, "onStartLoading");
		// The cache is read on every start, so a newer cached value replaces data held in memory.
		if (cacheEnabled) {
			Log.d(CLASSTAG, "cache is enabled!");
			Object data = getFromCache();
			if (data!=null) {
				Log.d(CLASSTAG, "cache data was loaded!");
				this.data = data;
			} else {
				Log.d(CLASSTAG, "cache data was not loaded!");
			}
		}
		// Data already held is delivered right away, before any refresh, so observers are not left
		// waiting on the network.
		if (this.data != null) {
			Log.d(CLASSTAG, "deliver data now!");
            deliverResult(data);
        }
		// On the first call mLastDensity is still 0, which differs from any real densityDpi. The
		// method therefore returns true and forces a load even after cached data was delivered.
		boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());
		// With cached data, no content change and an unchanged configuration, no download happens.
		if (takeContentChanged() || this.data == null || configChange) {
			Log.d(CLASSTAG, "forceLoad");
			forceLoad();
		}
	}
	
	
	@Override
	public Object loadInBackground() {
		Log.d(CLASSTAG, "loadInBackground");
		
		Object o = null;

		// Sources starting with "file" skip the connectivity check; any other source needs the
		// network to be available.
		if (getContext()!=null
				&& (LIReachabilityManager.isNetworkAvailable(getContext()) 
						|| (getSource()!=null && getSource().startsWith("file")))) {
			
			o = downloadData();
			
			// Null results are never cached, so a failed download cannot overwrite a good cached
			// copy.
			if (cacheEnabled && o!=null) {
				Log.d(CLASSTAG, "cache was stored!");
				storeOnCache(o);
			}
		} else {
			Log.d(CLASSTAG, "not connection!");
			message = ErrorMessage.NOT_CONNECTION;
		}

		// Null means failure; the reason is left in message.
		return o;
	}
	
	
	@Override
    public void deliverResult(Object data) {
		Log.d(CLASSTAG, "deliverResult");
		if (isReset()) {
			Log.d(CLASSTAG, "isReset");
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (data != null) {
                onReleaseResources(data);
            }
        }
        // The previous value, read from the field since the parameter shadows it.
        Object oldData = this.data;
        this.data = data;
        if (isStarted()) {
        	Log.d(CLASSTAG, "isStarted");
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }
        // At this point we can release the resources associated with
        // 'oldObjectData' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldData != null && oldData != data) {
            // Releasing here only closes the shared HTTP client, since onReleaseResources ignores
            // which object it is given.
            onReleaseResources(oldData);
        }
    }
	
	
	@Override
	protected void onStopLoading() {
		Log.d(CLASSTAG, "onStopLoading");
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}
	
	@Override
	public void onCanceled(Object data) {
		Log.d(CLASSTAG, "onCanceled");
        super.onCanceled(data);
        // A cancelled load's result is dropped after the client is shut down.
        onReleaseResources(data);
    }
	
	@Override
	protected void onReset() {
		Log.d(CLASSTAG, "onReset");
		super.onReset();
        
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'oldObjectData'
        // if needed.
        if (data != null) {
            // Clearing data makes the next start either read the cache or force a new load.
            onReleaseResources(data);
            data = null;
        }

	}
	
	/**
	 * The argument is ignored. Only the shared HTTP client is shut down and dropped, and
	 * getInputStream creates a new one when next needed.
	 */
	protected void onReleaseResources(Object object) {
		Log.d(CLASSTAG, "onReleaseResources");
		if (httpClient!=null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}
	
	/**
	 * Parses the stream into the result; a subclass may return null and set message when parsing
	 * fails.
	 */
	protected abstract Object process(InputSource is);
	
	protected Object downloadData() {
		Object o = null;
		// Timeout and socket errors become TIMEOUT, and any other IOException becomes ERROR. The
		// narrower catches must come before IOException, which covers them all. Runtime exceptions
		// are not caught here.
		try {
			if (getSource()!=null) {
				InputSource is = null;
				// With an encoding the reader decodes characters itself; otherwise raw bytes go to
				// the parser, leaving character decoding to it.
				if (LIUtils.hasValue(getSourceEncoding())) {
					BufferedReader br = new BufferedReader(new InputStreamReader(getInputStream(),getSourceEncoding()), LIConstants.IO_BUFFER_SIZE);
					is = new InputSource(br);
				} else {
					BufferedInputStream in = new BufferedInputStream(getInputStream(), LIConstants.IO_BUFFER_SIZE);
					is = new InputSource(in);
				}
				if (is!=null) {
					o = process(is);
				}
			}
		} catch (ConnectTimeoutException e) {
			Log.e(CLASSTAG , e.getMessage(), e);
			message = ErrorMessage.TIMEOUT;		
		} catch (SocketTimeoutException e) {
			Log.e(CLASSTAG , e.getMessage(), e);
			message = ErrorMessage.TIMEOUT;
		} catch (SocketException e) {
			Log.e(CLASSTAG , e.getMessage(), e);
			message = ErrorMessage.TIMEOUT;
		} catch (UnsupportedEncodingException e) {
			Log.e(CLASSTAG , e.getMessage(), e);
			message = ErrorMessage.ERROR;
		} catch (IOException e) {
			Log.e(CLASSTAG , e.getMessage(), e);
			message = ErrorMessage.ERROR;
		} finally {
			// Runs on success and failure alike, so every download ends with the client shut down.
			if (httpClient!=null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		}
		return o;
	}
	
	protected InputStream getInputStream() throws SocketException, SocketTimeoutException, ConnectTimeoutException, IOException {
		return getInputStream(getSource());
	}
	
	/**
	 * Client settings are applied only when a new client is built; timeout or retry values changed
	 * later apply from the next download.
	 */
	protected InputStream getInputStream(final String source) throws SocketException, SocketTimeoutException, ConnectTimeoutException, IOException {
		if (httpClient==null) {
			httpClient = new DefaultHttpClient();    		
    		HttpParams httpParameters = httpClient.getParams();
    		
    		if (httpTimeoutConnection > 0) {
				HttpConnectionParams.setConnectionTimeout(httpParameters, httpTimeoutConnection);
			}
    		if (httpTimeoutSocket > 0) {
    			HttpConnectionParams.setSoTimeout(httpParameters, httpTimeoutSocket);
    		}
    		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
    		
    		// With no retry handler installed here, the client's default retry behaviour applies.
    		if (getHttpTimeoutRetries() > 0) {
				((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
					@Override
					public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
						Log.d(CLASSTAG, "Reintento de conexion por timeout: "+executionCount);
						boolean retry = false;
				        // With httpTimeoutRetries 3, a retry is allowed after execution counts 1
				        // and 2 but not 3, so at most three attempts. Only socket timeouts and
				        // missing responses are retried; a connect timeout is not.
				        if (executionCount < httpTimeoutRetries) {
				        	if (exception instanceof SocketTimeoutException) {
				        		retry = true;
				        	} else if (exception instanceof NoHttpResponseException) {
				        		retry = true;
				            } 
				        }
				        return retry;
					}
				});
			}
		}
		
		HttpUriRequest get = new HttpGet(source);
		
		
		// Auth simple
		if (LIUtils.hasValue(getHttpAuthUser())) {
			// With user "u" and password "p", the bytes of "u:p" are Base64-encoded. Any newlines
			// the encoder adds are stripped so the header value stays on one line.
			byte[] encodedPassword = (getHttpAuthUser() + ":" + getHttpAuthPass()).getBytes();
			get.addHeader("Authorization", "Basic " + Base64.encodeToString(encodedPassword, 0).replaceAll("\n", ""));
		}
		
		HttpResponse responseGet = httpClient.execute(get);  
		HttpEntity resEntityGet = responseGet.getEntity();  
		// The body is returned without checking the response status code.
		return resEntityGet.getContent();
	}
	
	/**
	 * Get cache name for resource
	 * @return
	 */
	public String getCacheName() {
		// An explicit cacheName wins. Failing that, the source string is used, and null is
		// returned when neither has a value.
		return LIUtils.hasValue(cacheName)?cacheName:LIUtils.hasValue(source)?source.toString():null;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	
	public String getSource() {
		return source;
	}


	public void setSource(String source) {
		this.source = source;
	}
	
	
	public void setSource(String source, String sourceEncoding) {
		this.source = source;
		this.sourceEncoding = sourceEncoding;
	}


	public String getSourceEncoding() {
		return sourceEncoding;
	}


	public void setSourceEncoding(String sourceEncoding) {
		this.sourceEncoding = sourceEncoding;
	}
	
	
	public void setHttpAuth(String user, String pass) {
		httpAuthUser = user;
		httpAuthPass = pass;
	}
	
	public String getHttpAuthUser() {
		return httpAuthUser;
	}


	public void setHttpAuthUser(String httpAuthUser) {
		this.httpAuthUser = httpAuthUser;
	}


	public String getHttpAuthPass() {
		return httpAuthPass;
	}


	public void setHttpAuthPass(String httpAuthPass) {
		this.httpAuthPass = httpAuthPass;
	}


	public int getHttpTimeoutSocket() {
		return httpTimeoutSocket;
	}
	
	
	/**
	 * Both values are in milliseconds and take effect only when the next HTTP client is built.
	 */
	public void setHttpTimeout(int httpTimeoutSocket, int httpTimeoutConnection) {
		this.httpTimeoutSocket = httpTimeoutSocket;
		this.httpTimeoutConnection = httpTimeoutConnection;
	}
	
	
	/**
	 * Method for set timeout in milliseconds
	 * @param httpTimeoutSocket
	 */
	public void setHttpTimeoutSocket(int httpTimeoutSocket) {
		this.httpTimeoutSocket = httpTimeoutSocket;
	}


	public int getHttpTimeoutConnection() {
		return httpTimeoutConnection;
	}
	
	
	/**
	 * Method for set timeout in milliseconds
	 * @param httpTimeoutConnection
	 */
	public void setHttpTimeoutConnection(int httpTimeoutConnection) {
		this.httpTimeoutConnection = httpTimeoutConnection;
	}
	
	
	public LIResourceManager.LIResourceCacheType getCacheType() {
		return cacheType;
	}


	public void setCacheType(LIResourceManager.LIResourceCacheType cacheType) {
		this.cacheType = cacheType;
	}
	
	
	protected abstract void storeOnCache(Object data);
	
	
	protected abstract Object getFromCache();

	
	
	public boolean isCacheEnabled() {
		return cacheEnabled;
	}


	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}
	
	
	
	/**
     * Helper for determining if the configuration has changed in an interesting
     * way so the data needs to be reloaded.
     */
    public static class InterestingConfigChanges {
        final Configuration mLastConfiguration = new Configuration();
        int mLastDensity;

        /**
         * updateFrom runs on every call, so the stored configuration always moves to the current
         * one even when false is returned.
         */
        boolean applyNewConfig(Resources res) {
            int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
            boolean densityChanged = (mLastDensity
                    != res.getDisplayMetrics().densityDpi);
            // Only locale, UI mode, screen layout or density count. An orientation change alone
            // returns false and does not force a reload.
            if (densityChanged || (configChanges&(ActivityInfo.CONFIG_LOCALE
                    |ActivityInfo.CONFIG_UI_MODE|ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                // The density baseline is updated only when a change is reported.
                mLastDensity = res.getDisplayMetrics().densityDpi;
                return true;
            }
            return false;
        }
    }



	public ErrorMessage getMessage() {
		return message;
	}



	public void setMessage(ErrorMessage message) {
		this.message = message;
	}



	public Object getData() {
		return data;
	}



	public void setData(Object data) {
		this.data = data;
	}



	public int getHttpTimeoutRetries() {
		return httpTimeoutRetries;
	}



	public void setHttpTimeoutRetries(int httpTimeoutRetries) {
		this.httpTimeoutRetries = httpTimeoutRetries;
	}


}
