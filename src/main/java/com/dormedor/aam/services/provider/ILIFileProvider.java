/*
 * Callback taking a File paired with the URL it belongs to.
 */
package com.dormedor.aam.services.provider;

import java.io.File;
import java.net.URL;

public interface ILIFileProvider {

	public void fileDataReady(File file, URL url);
	
}
