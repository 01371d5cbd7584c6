/*
 * Contract for a handler that produces a new authentication token string whenever LIAuthManager
 * asks for one.
 */
package com.dormedor.aam.security;

public interface ILIAuthManager {
		
     public String generateAuthToken();

}
