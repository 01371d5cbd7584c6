/*
 * Holds the choice of Twitter connection type: web or API.
 */
package com.dormedor.aam.services.manager;

public class LITwitterManager {

	
	public enum LITwitterConnectionType {
		WEB,
		API
	}
	
}
