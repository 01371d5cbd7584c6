/*
 * Callback receiving any number of result objects, or a detail-free error signal.
 */
package com.dormedor.aam.services.provider;

public interface ILIDownloadProvider {

	public void dataReady(Object ... data);
	
	public void dataError();
	
}
