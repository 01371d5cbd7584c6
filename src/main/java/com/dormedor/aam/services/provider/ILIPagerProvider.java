package com.dormedor.aam.services.provider;

/**
 * Interface que se debe implementar para que el fragment pueda proveer
 * la actividad de las paginas 
 */
public interface ILIPagerProvider {

	/**
	 * Metodo a ser llamado cuando se requiera cargar mas paginas
	 * Cada vez que se requiere cargar mas paginas se debe notificar cuando
	 * llamando al metodo {@link #loadedNextPage(boolean)}
	 */
	public void loadNextPage();
	
	/**
	 * Metodo que debe llamarse cuando se termine de cargar una página nueva.
	 * Se debe setear el parametro a true si se pudo cargar la pagina o false
	 * si se intento cargar pero no se encontraron mas paginas 
	 */
	public void loadedNextPage(boolean val);
	
}
