package com.dormedor.aam.services.provider;

import java.net.URL;

public interface ILIDataProvider {

	/**
	 * Este metodo es ejecutado al iniciar el proceso de datos
	 */
	public void onPreData();
	
	/**
	 * Este metodo se ejecuta cuando se termina de obtener toda la data del archivo
	 * 
	 * @param data data que se obtiene al procesar el archivo
	 * @param url la url donde se pudo encontrar el archivo para procesar
	 */
	public void dataReady(Object data, URL url);
	
	/**
	 * Este metodo se ejecuta si se encontro un error al procesar el archivo
	 * 
	 * @param msg El error que se produjo al obtener la data
	 */
	public void dataError(LIDataProvider.ErrorMessage msg);
}
