package com.dormedor.aam.services.provider;

import android.view.View;

/**
 * Interface que se debe implementar para que el fragment pueda proveer
 * la actividad del pager headers
 */
public interface ILIPagerSlideshowProvider {

	/**
	 * Metodo a ser llamado para realizar cualquier cambio en la vista asignada
	 * al pager.
	 */
	public void initView(View view);
	
	/**
	 * Metodo a ser llamado para cargar la información en la vista asignada
	 * al pager.
	 */
	public void loadView(View convertView, int position);
	
	/**
	 * Metodo a ser llamado para generar la vista del pager.
	 */
	public View makeView();
}
