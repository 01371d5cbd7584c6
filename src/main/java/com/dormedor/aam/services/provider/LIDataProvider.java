/*
 * Abstract AsyncTask base that fetches a URL over HTTP, hands the response to a subclass's
 * process() for parsing, and delivers the result to an ILIDataProvider. onPreExecute calls
 * onPreData and tries the subclass cache. On a hit it delivers the cached value at once and
 * cancels the task. Otherwise doInBackground checks the network, downloads, and stores the result
 * back to the cache. onPostExecute then calls dataReady, followed by dataError when message is not
 * OK. All configuration goes through setters and must be done before execute(). The httpClient
 * field is shared by getInputStream and downloadData, which shuts its connections down after each
 * download.
 */
package com.dormedor.aam.services.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.dormedor.aam.security.LIAuthManager;
import com.dormedor.aam.services.manager.LIReachabilityManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.Base64;
import com.dormedor.aam.util.LIConstants;
import com.dormedor.aam.util.LIDialogFragment;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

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

public abstract class LIDataProvider extends
		AsyncTask<Void, Void, Object> implements DialogInterface.OnCancelListener {

	private static final String CLASSTAG = "LIDataProvider";
	
	/**
	 * Bounds the probe-and-refresh loop in checkAuthConnection when the server keeps answering
	 * 401.
	 */
	private static final int AUT_MAX_RETRIES = 5;
	
	private LIDialogFragment loaderDialog;
	private boolean showLoadingDialog;
	
	private Context context;
	private URL url;
	private String cacheName;
	private String httpAuthUser;
	private String httpAuthPass;
	private String encoding;
	private LIResourceManager.LIResourceCacheType cacheType;
	private ILIDataProvider dataHandler;
	/**
	 * When true, both the cache lookup in onPreExecute and the cache store in doInBackground are
	 * skipped.
	 */
	private boolean ignoreCache;
	/**
	 * Connection and socket timeouts, in milliseconds, for the HttpClient. A value of zero or
	 * below leaves the library default.
	 */
	private int timeoutConnection;
	private int timeoutSocket;
	/**
	 * Attempts allowed by the retry handler. Zero or below installs no handler at all.
	 */
	private int timeoutRetries;
	/**
	 * Read only by checkAuthConnection(), and only for LIFeedProvider instances.
	 */
	private boolean checkAuthConnection;
	
	private HttpClient httpClient;
	
	/**
	 * Outcome of the last download. It stays null on a cache hit, so that path never triggers
	 * dataError.
	 */
	private ErrorMessage message;
	private Typeface dialogFont;
	
	
	/**
	 * Reported through dataError. OK, like null, suppresses that callback.
	 */
	public enum ErrorMessage {
		
		ERROR,
		NOT_CONNECTION,
		TIMEOUT,
		OK;
	}
	
	public LIDataProvider(Context context) {
		this.context = context;
		LIReachabilityManager.checkAvailability(context);
	}
	
	@Override
	protected void onPreExecute() {
		
		if (this.dataHandler != null) {
			this.dataHandler.onPreData();
		}
		// A cache hit is delivered on the UI thread here. cancel(true) then keeps the framework
		// from calling onPostExecute again with a download result.
		if (!isIgnoreCache()) {
			
			Object data = getFromCache();
			
			if (LIUtils.hasValue(data)) {
				
				Log.d(CLASSTAG, " ====================== load cache: " + url.toString());
				// message is still null at this point, so only dataReady fires for cached data.
				onPostExecute(data);
				this.cancel(true);
			}
		}
		
		// The loader appears only when ignoreCache is true, meaning no cache lookup was attempted.
		// context must be a FragmentActivity for the cast to work. onPostExecute tests the same
		// condition to hide it.
		if (showLoadingDialog && isIgnoreCache() && context != null) {
			
			loaderDialog = LIDialogFragment.newInstance();
			loaderDialog.showLoader((FragmentActivity) context);
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		if (dataHandler != null) {
			
			// dataReady is called even with a null result after a failure. dataError, when needed,
			// follows it.
			dataHandler.dataReady(result, url);
			
			if (message != null && 
					message != ErrorMessage.OK) {
				
				Log.d(CLASSTAG, message.toString());
				
				dataHandler.dataError(message);
			}
		}
		
		if (showLoadingDialog && isIgnoreCache() && context != null) {
			
			
			loaderDialog.hideLoader((FragmentActivity) context);
		}
		
	}
	
	@Override
	protected Object doInBackground(Void... p) {
		
		// Without a network the handler gets dataReady(null) and then dataError(NOT_CONNECTION).
		if (!LIReachabilityManager.isNetworkAvailable()) {
			
			this.message = ErrorMessage.NOT_CONNECTION;
			return null;
		}
		
		Object data = downloadData(getEncoding());
		
		if (LIUtils.hasValue(data) && !isIgnoreCache()) {
			
			storeOnCache(data);
		}
		
		return data;
	}
	
	protected abstract Object getFromCache();
	
	protected abstract void storeOnCache(Object data);
	
	protected Object downloadData(String encoding) {
		
		Object data = null;
		
		try {
			
			// Starting at ERROR means an IOException that is not a timeout leaves ERROR in place.
			// Reaching OK only means nothing threw, so a null result, for example when no URL is
			// set, still counts as OK.
			message = ErrorMessage.ERROR;
			
			// A non-empty encoding wraps the stream in a Reader with that charset. Without one,
			// raw bytes go to the parser.
			if (LIUtils.hasValue(encoding)) {
				
				data = downloadEncodingData(encoding);
				
			} else {
				
				data = downloadData();
			}
			
			message = ErrorMessage.OK;
			
		} catch (ConnectTimeoutException cte) {
			
			message = ErrorMessage.TIMEOUT;
			
		} catch (SocketTimeoutException ste) {
			
			message = ErrorMessage.TIMEOUT;
			
		} catch (UnsupportedEncodingException e) {
			
			Log.e(CLASSTAG, e.getMessage(), e);
			
		} catch (IOException e) {
			
			Log.e(CLASSTAG, e.getMessage(), e);
			
		} finally {

			// Shuts down the connection manager of the client that getInputStream created or that
			// was injected through setHttpClient.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		
		return data;
	}
	
	protected Object downloadData() throws IOException {
		
		Object data = null;
		
		if (checkAuthConnection() && getUrl() != null) {
			
			// Returns null without downloading when no URL is set; an auth check that fails throws.
			BufferedInputStream in = new BufferedInputStream(getInputStream(), LIConstants.IO_BUFFER_SIZE);
			data = process(new InputSource(in));
		}
		
		return data;
	}
	
	protected Object downloadEncodingData(String encoding) throws UnsupportedEncodingException, IOException {
		
		Object data = null;
		
		if (checkAuthConnection() && getUrl() != null) {
			
			BufferedReader br = new BufferedReader(new InputStreamReader(
					getInputStream(), encoding), LIConstants.IO_BUFFER_SIZE);
			data = process(new InputSource(br));
		}
		
		return data;
	}
	
	protected abstract Object process(InputSource is);
	
	/**
	 * Builds the HttpClient lazily on first use, configures its timeouts and retry handler, and
	 * issues a GET for the current url. That url may already have been rewritten by
	 * checkAuthConnection.
	 */
	protected InputStream getInputStream() throws SocketTimeoutException, IOException {
	
		if (this.httpClient == null) {
			
			this.httpClient = new DefaultHttpClient();
			HttpParams httpParameters = this.httpClient.getParams();
			
			if (getTimeoutConnection() > 0) {
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			}
			
			if (getTimeoutSocket() > 0) {
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			}
			
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			
			if (timeoutRetries > 0) {
				
				// Retry on timeouts and missing responses, up to timeoutRetries attempts
				((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
					
	                @Override
	                public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
	                    boolean retry = false;
	                    Log.d(CLASSTAG, "Reintento de conexion por timeout: " + executionCount + " - " + exception.toString());
	                    // executionCount counts attempts made so far. With timeoutRetries = 3,
	                    // failures at counts 1 and 2 are retried and the failure at count 3 stops,
	                    // so there are three attempts in total. Exceptions other than these three
	                    // types are never retried.
	                    if (executionCount >= LIDataProvider.this.timeoutRetries) {
	                    	Log.d(CLASSTAG, "... Do not retry if over max retry count: " + executionCount);
	                    } else if (exception instanceof SocketTimeoutException) {
	                    	Log.d(CLASSTAG, "... SocketTimeoutException: " + executionCount + " - " + LIDataProvider.this.timeoutRetries);
	                        retry = true;
	                    } else if (exception instanceof ConnectTimeoutException) {
	                    	Log.d(CLASSTAG, "... ConnectTimeoutException: " + executionCount + " - " + LIDataProvider.this.timeoutRetries);
	                        retry = true;
	                    } else if (exception instanceof NoHttpResponseException) {
	                    	Log.d(CLASSTAG, "... NoHttpResponseException: " + executionCount + " - " + LIDataProvider.this.timeoutRetries);
	                        retry = true;
	                    }
	                    return retry;
	                }
	            });
			}
		}

		HttpUriRequest requestGet= new HttpGet(this.url.toString());

		// Add the Basic Authorization header when credentials are set
		if (LIUtils.hasValue(getHttpAuthUser())) {

			// The credentials are joined as user:pass, and any newline in the encoded text is
			// stripped so the header value stays on one line.
			byte[] loginBytes = (getHttpAuthUser() + ":" + getHttpAuthPass()).getBytes();
			StringBuilder loginBuilder = new StringBuilder()
				.append("Basic ")
				.append(Base64.encodeToString(loginBytes, 0));
			requestGet.addHeader("Authorization", loginBuilder.toString().replaceAll("\n", ""));

		}
		
		// The status code is not inspected here, so the response body is returned for any status.
		HttpResponse responseGet = httpClient.execute(requestGet);
	    HttpEntity resEntityGet = responseGet.getEntity();
	    return resEntityGet.getContent();
	}

    protected boolean checkAuthConnection() throws IOException {
        // Only LIFeedProvider instances perform the probe. Every other subclass goes straight to
        // the download.
        if (!(this instanceof LIFeedProvider)) return true;
	    if (checkAuthConnection) {
            int responseCode;
			int retry = 0;
			boolean normalExecution = true;
			do {

                // Each pass opens a separate connection only to read the status code, and
                // disconnects it immediately.
                URLConnection connection = url.openConnection();
                connection.connect();

                HttpURLConnection urlConnection = (HttpURLConnection) connection;
				try {
					responseCode = urlConnection.getResponseCode();
				} finally {
					urlConnection.disconnect();
				}
				// Trace with AUT_MAX_RETRIES = 5: if every probe answers 401, there are five
				// probes and five refreshes, then the exception. A 200 or any other non-401
				// status, such as 500, ends the loop with normalExecution true, and the download
				// proceeds.
				retry++;

				// On 401 the token is refreshed and the value of key= in the URL is replaced, up to
				// the next parameter.
				if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					// Change the current token
					LIAuthManager.getInstance().refreshAuth();
					String newToken = LIAuthManager.getInstance().getAuthToken();
					// Only the first "key=" occurrence is replaced. If the URL has none, it stays
					// the same and the next probe repeats the same request.
					url = new URL(url.toString().replaceFirst("key=[^&]*", "key=" + newToken));

					normalExecution = false;

				} else if (responseCode == HttpURLConnection.HTTP_OK) {
					normalExecution = true;
				} else {
					normalExecution =  true;
				}

			} while (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && retry < AUT_MAX_RETRIES && !normalExecution);

			// Still unauthorized after every refresh: reported as an error, not as an empty success.
			if (!normalExecution)
				throw new IOException("HTTP 401 after " + retry + " tries");
			// Always true here, because the false case threw just above.
			return normalExecution;
		}
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
		// Lets a cancelled dialog stop the task. The true argument allows the background thread to
		// be interrupted.
		this.cancel(true);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}
	
	public String getCacheName() {
		// An explicit cacheName such as "app.xml" wins. Otherwise the URL's full string is the
		// key, and with neither set the key is null.
		return LIUtils.hasValue(cacheName) ? cacheName : (LIUtils.hasValue(url) ? url.toString() : null);
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}
	
	protected ILIDataProvider getDataHandler() {
		return dataHandler;
	}

	/**
	 * define la implementacion de la interface {@link ILIDataProvider} donde se manejaran las respuestas
	 * del AsynTask
	 * 
	 * @param dataHandler
	 */
	public void setDataHandler(ILIDataProvider dataHandler) {
		// LIConfigProvider passes itself here, so the callbacks stay inside that subclass.
		this.dataHandler = dataHandler;
	}

	public boolean isIgnoreCache() {
		return ignoreCache;
	}

	public void setIgnoreCache(boolean ignoreCache) {
		this.ignoreCache = ignoreCache;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public LIResourceManager.LIResourceCacheType getCacheType() {
		return cacheType;
	}

	public void setCacheType(LIResourceManager.LIResourceCacheType cacheType) {
		this.cacheType = cacheType;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public int getTimeoutConnection() {
		return timeoutConnection;
	}

	public void setTimeoutConnection(int timeoutConnection) {
		this.timeoutConnection = timeoutConnection;
	}

	public int getTimeoutSocket() {
		return timeoutSocket;
	}

	public void setTimeoutSocket(int timeoutSocket) {
		this.timeoutSocket = timeoutSocket;
	}

	public int getTimeoutRetries() {
		return timeoutRetries;
	}

	public void setTimeoutRetries(int timeoutRetries) {
		this.timeoutRetries = timeoutRetries;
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

	public Typeface getDialogFont() {
		return dialogFont;
	}

	public void setDialogFont(Typeface dialogFont) {
		this.dialogFont = dialogFont;
	}

	public boolean isShowLoadingDialog() {
		return showLoadingDialog;
	}

	public void setShowLoadingDialog(boolean showLoadingDialog) {
		this.showLoadingDialog = showLoadingDialog;
	}

	public boolean isCheckAuthConnection() {
		return checkAuthConnection;
	}

	public void setCheckAuthConnection(boolean checkAuthConnection) {
		this.checkAuthConnection = checkAuthConnection;
	}
}
