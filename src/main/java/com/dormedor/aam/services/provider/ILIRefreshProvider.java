package com.dormedor.aam.services.provider;

/**
 * Interface que se debe implementar para que el fragment pueda ser refrescado
 * desde la actividad que lo llama 
 */
public interface ILIRefreshProvider {

	/** Metodo a ser llamado cuando se requiera refrescar el fragment manualmente
	 */
	public void refresh();
	
}
