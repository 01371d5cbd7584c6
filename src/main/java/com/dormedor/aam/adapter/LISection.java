package com.dormedor.aam.adapter;

/**
 * The Class LISection.
 */
public class LISection {
	private String _caption;
	private LIListAdapter _adapter; 

	/**
	 * Instantiates a new LI section.
	 */
	LISection() { }
	
	/**
	 * Instantiates a new LI section.
	 *
	 * @param caption the caption
	 * @param adapter the adapter
	 */
	public LISection(String caption, LIListAdapter adapter) {
		this._caption = caption;
		this._adapter = adapter; 
	}
	
	/**
	 * Gets the caption.
	 *
	 * @return the caption
	 */
	public String getCaption() {
		return this._caption;
	}
	
	/**
	 * Gets the adapter.
	 *
	 * @return the adapter
	 */
	public LIListAdapter getAdapter() {
		return this._adapter;
	}
}
