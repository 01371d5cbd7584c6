/*
 * Holds one process-wide authentication token, which a pluggable ILIAuthManager handler produces.
 * Callers install the handler with setAuthHandler. getAuthToken then fills the token lazily on its
 * first read, and refreshAuth replaces it on demand. With no handler set, the token stays null.
 */
package com.dormedor.aam.security;

public class LIAuthManager {
	
	private static LIAuthManager INSTANCE = null;

    private ILIAuthManager authHandler;	
    
    private String authToken;

	
	private static synchronized LIAuthManager createInstance() {
		return new LIAuthManager();
	}
	
	/**
	 * Lazy creation is synchronized, so two threads racing the first call share one instance.
	 */
	public static synchronized LIAuthManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = createInstance();
		}
		return INSTANCE;
	}
	

	public void refreshAuth() {
		if (authHandler != null) {
			// Without a handler the previous token is kept unchanged, not cleared.
			authToken = authHandler.generateAuthToken();
		}
	}
	
	
	public String getAuthToken() {		
		// A token, once obtained, is served until refreshAuth runs; installing a different handler
		// does not clear it.
		if (authToken == null && authHandler != null) {
			refreshAuth();
		}
		return authToken;
	}

	
	
	public ILIAuthManager getAuthHandler() {
		return authHandler;
	}

	public void setAuthHandler(ILIAuthManager authHandler) {
		this.authHandler = authHandler;
	}
	
}
