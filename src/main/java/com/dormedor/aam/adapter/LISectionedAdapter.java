package com.dormedor.aam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIListViewActivity;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.util.LIUtils;

import java.util.ArrayList;
import java.util.List;

public class LISectionedAdapter extends LIAdapter<Object>  implements SectionIndexer{
	
	/**
	 * Type 0 is reserved for headers, so child view types are shifted up by one plus earlier
	 * sections' type counts.
	 */
	private static int TYPE_SECTION_HEADER = 0;

	
	protected List<LISection> sections = new ArrayList<LISection>();
	
	private boolean showSectionHeader = false;
	private boolean showFeaturedHeader = false;
	
	protected int antSection = -1;
	protected RelativeLayout itemHeader = null;
	
	/**
	 * Constructor
	 */
	public LISectionedAdapter(Object obj) {
		super(obj);
	}
	
	/**
	 * Constructor
	 */
	public LISectionedAdapter(Object obj, int defaultCellResource) {
		super(obj, defaultCellResource);
	}
	
	/**
	 * Agregar una sección con la lista asociada
	 * @param caption el nombre de la sección
	 * @param adapter el listado
	 */
	public void addSection(String caption, LIListAdapter adapter) {
		sections.add(new LISection(caption, adapter));
	}
	
	/**
	 * Limpia el adaptador y sus secciones
	 */
	public void clear() {
		super.clear();
		this.sections.clear();
	}
	
	/**
	 * Obtiene un item según el index
	 */
	public Object getItem(int position) {
		Object result = null;
		
		// With headers on, each section takes its item count plus one slot; e.g. sizes 3 and 2
		// give header at 0, items 1-3, header at 4, items 5-6.
		for(LISection section : this.sections) {
			
			// Cabecera de la sección
			if(isShowSectionHeader()) {
				if(position == 0) {
					result = section;
					break;
				}
				// Si el indice es mayor falta mirar otras secciones
				int adapterCount = section.getAdapter().getCount() + 1;
				if(position >= adapterCount) {
					position -= adapterCount;
					continue;
				}else{
					result = section.getAdapter().getItem(position - 1);
					break;	
				}
			}else{
				// Si el indice es mayor falta mirar otras secciones
				int adapterCount = section.getAdapter().getCount();
				if(position >= adapterCount) {
					position -= adapterCount;
					continue;
				}
				result = section.getAdapter().getItem(position);
				break;
			}
			
			
		}
		// Null for a position past the last section.
		return result;
	}
	
	/**
	 * Remueve un item
	 */
	public void remove(Object object) {		
		for(LISection section : this.sections) {
			// The item is removed from every section, since its section is not looked up.
			section.getAdapter().remove((LIListItem)object);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Agrega un item
	 */
	public void add(Object object) {				
		LISection sec = new LISection();
		
		// Only feed items are added; anything else just triggers a refresh.
		if(object instanceof LIFeedItem) {
			// Si tiene categoría asignada
			if(LIUtils.hasValue(((LIFeedItem) object).getCategory())){
				// With no matching caption the item goes to the first section, like an item
				// without a category.
				sec = this.sections.get(0);
				for(LISection section : this.sections) {
					// The last section with a matching caption wins.
					if(section.getCaption().equals(((LIFeedItem) object).getCategory())) {
						sec = section;
					}
				}
			}else{ // Si no tiene categoría
				// Items without a category go to the first section, which must exist.
				sec = this.sections.get(0);
			}			
			sec.getAdapter().add((LIListItem)object);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Obtiene la cantidad de items
	 */
	public int getCount() {
		int total = 0;
		for(LISection section : this.sections) {
			if(isShowSectionHeader()) {
				total += (section.getAdapter().getCount() + 1); // Cantidad de items de las secciones
			}else{
				total += (section.getAdapter().getCount());
			}
		}
		return total;
	}
	
	/**
	 * Obtiene la cantidad de vistas de las secciones
	 */
	public int getViewTypeCount() {
		// One type for headers plus each child's type count, matching the offsets in
		// getItemViewType.
		int total = 1;
		for(LISection section : this.sections) {
			total += section.getAdapter().getViewTypeCount();
		}
		return total;
	}
	
	/**
	 * Obtiene el tipo de vista asociado al item según posición
	 */
	public int getItemViewType(int position) {
		int type = -1;
		int typeOffset = TYPE_SECTION_HEADER + 1;
		
		for(LISection section : this.sections) {
			if(isShowSectionHeader()) {
				if(position == 0) {
					type = TYPE_SECTION_HEADER;
					break;
				}
				// Si el indice es mayor falta mirar otras secciones
				int adapterCount = section.getAdapter().getCount() + 1;
				if(position >= adapterCount) {
					position -= adapterCount;
					typeOffset += section.getAdapter().getViewTypeCount();
					continue;
				}
				// E.g. with a first section of 2 types, the second section's type 0 becomes 1 + 2
				// = 3.
				type = section.getAdapter().getItemViewType(position - 1) + typeOffset;
				break;
			}else{
				// Si el indice es mayor falta mirar otras secciones
				int adapterCount = section.getAdapter().getCount();
				if(position >= adapterCount) {
					position -= adapterCount;
					typeOffset += section.getAdapter().getViewTypeCount();
					continue;
				}
				type = section.getAdapter().getItemViewType(position) + typeOffset;
				break;
			}
			
		}
		
		// -1 when the position lies past every section.
		return type;
	}
	
	/**
	 * Determina si todos los items son seleccionables
	 */
	public boolean areAllItemsSelectable() {
		return false;
	}

	/**
	 * Determina si el item es seleccionable
	 */
	public boolean isEnabled(int position) {
		// Headers return type 0 and so are not clickable.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}
	
	/**
	 * Obtiene la vista de cada item según el adaptador asociado y el listado
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View result = null;
		int sectionnum = 0;
		
		for(int sPosition = 0; sPosition < sections.size(); sPosition++) {
			LISection section = sections.get(sPosition);
			
			// Cabecera de la sección
			if(isShowSectionHeader()) {
				if(position == 0) {
					itemHeader = (RelativeLayout)getHeaderListView(sPosition,section.getCaption());

					// The first section's inline header is hidden while the featured header is
					// already showing it.
					if(getHeaderView()!= null && getHeaderView().getVisibility() == View.VISIBLE && sPosition == 0 && isShowFeaturedHeader()) {
						LIUtils.hideView(itemHeader);
					}
					result = itemHeader;
					break;	
				}
				
				// Solo si existe el header de featured items
				if (itemHeader != null && isShowFeaturedHeader()) {
					int[] array = new int[2];
					itemHeader.getLocationOnScreen(array);
					// Once the inline header scrolls above the given Y limit and the section
					// changed, the pinned featured header takes this section's caption.
					if (array[1] < getPosYView()[0]+getPosYView()[1] && antSection != sectionnum) {
						addFeaturedHeader(sPosition,section.getCaption());
						antSection = sectionnum;
					}
				}
				
				// Ciclo de vida del adaptador según la posición
				int adapterCount = section.getAdapter().getCount() + 1;
				if(position < adapterCount) {
					result = section.getAdapter().getView(position - 1, convertView, parent);	
					// Reaching the page end of a section requests more unless a refresh is
					// running; fragment must be an LIListViewActivity.
					if (endOfPage(section.getAdapter().getCount(), position-1) && !((LIListViewActivity)fragment).getRefresh().isRefreshing()) {
						loadNextPage();
					}
					break;
				}else{
					position -= adapterCount;  
				}
				
			}else{
				
				int adapterCount = section.getAdapter().getCount();
				
				if(position < adapterCount) {
					result = section.getAdapter().getView(position, convertView, parent);
					if (endOfPage(section.getAdapter().getCount(), position) && !((LIListViewActivity)fragment).getRefresh().isRefreshing()) {
						loadNextPage();
					}
					break;
				}else{
					position -= adapterCount; 
				}
				
			}
			
			sectionnum++;
		}
		return result;
	}
	
	protected void addFeaturedHeader(int sectionPosition,String titulo) {
		TextView head = (TextView)getHeaderView().findViewById(R.id.list_item_header_title);
		// Without a title view the header container gets a freshly inflated header; otherwise only
		// its text is replaced.
		if (head == null) {
			((ViewGroup)getHeaderView()).addView(getHeaderListView(sectionPosition,titulo));
		} else {
			head.setText(titulo);
		}
		getHeaderView().setVisibility(View.VISIBLE);
		LIUtils.hideView(itemHeader);
	}
	
	/**
	 * Obtiene la vista del Layout de la cabecera de sección
	 * @param caption texto a colocar en el header
	 * @return View
	 */
	protected View getHeaderListView(int sectionPosition, String caption) {
		
		RelativeLayout itemHeader = (RelativeLayout)getInflater().inflate(R.layout.li_list_item_header, null);
		
		TextView titulo = (TextView)itemHeader.findViewById(R.id.list_item_header_title);
		if(titulo != null) {
			titulo.setText(caption);
		}
		
		return itemHeader;
	}	
	
	/**
	 * Obtiene el id según la posición
	 */
	public long getItemId(int position) {
		return position;
	}

	public boolean isShowSectionHeader() {
		return showSectionHeader;
	}

	public void setShowSectionHeader(boolean showSectionHeader) {
		this.showSectionHeader = showSectionHeader;
	}
	
	public boolean isShowFeaturedHeader() {
		return showFeaturedHeader;
	}

	public void setShowFeaturedHeader(boolean showFeaturedHeader) {
		this.showFeaturedHeader = showFeaturedHeader;
	}
	
	/**
	 * getItemArray() devuelve un array con los objetos de cada posición
	 * 
	 * @return Object[] array
	 */
	public Object[] getItemArray() {
		Object[] listArray = new Object[getCount()];
		for(int i=0; i < getCount(); i++) {
			listArray[i] = getItem(i);
		}
		return listArray;
	}
	
	/**
	 * getListItemArray() devuelve un array de objetos LIListItem según las secciones
	 * 
	 * @return LIListItem[] array
	 */
	public LIListItem[] getListItemArray() {
		List<LIListItem> itemList = new ArrayList<LIListItem>();
		for(int i=0; i < (this.sections.size()); i++) {
			LISection section = this.sections.get(i);
			// Items are gathered section by section, so the order matches display order without
			// headers.
			for(LIListItem item : section.getAdapter().getItemArray()) {
				itemList.add(item);
			}
		}
		LIListItem[] array = new LIListItem[itemList.size()];
		array = itemList.toArray(array);
		return  array;
	}
	
	/**
	 * Busca la posición del item dentro de las secciones y devuelve la posición sin contar las cabeceras.
	 */
	public int getFixPosition(LIListItem item, int position){
		
		for(int i = 0; i < this.sections.size(); i++) { 
			LISection section = this.sections.get(i);
			// The search stops at the unknown-category section, so its items and later sections
			// are never adjusted.
			if(this.getContext().getString(R.string.unknown_category).equals(section.getCaption())) {
				break;
			}
			for(LIListItem itemListado : section.getAdapter().getItemArray()) { 
				if(item.equals(itemListado)){
					// Subtracts one header per section up to and including the item's; e.g. an
					// item in section 2 (i = 1) moves back by 2.
					position -= ( i + 1);
					return position;
				}
			}
		}
		return position;
	}
	
	/**
	 * Recupera la posición agregando las posiciones de las cabeceras
	 */
	public int getUnfixPosition(LIListItem item, int position){
		
		for(int i = 0; i < this.sections.size(); i++) { 
			LISection section = this.sections.get(i);
			if(this.getContext().getString(R.string.unknown_category).equals(section.getCaption())) {
				break;
			}
			for(LIListItem itemListado : section.getAdapter().getItemArray()) { 
				if(item.equals(itemListado)){
					// The reverse of getFixPosition: adds the same i + 1 headers.
					position += ( i + 1);
					return position;
				}
			}
		}
		return position;
	}

	public List<LISection> getLISections() {
		return sections;
	}

	public void setLISections(List<LISection> sections) {
		this.sections = sections;
	}
	
	/**
	 * Obtiene la posición de la seccion
	 */
	public int getPositionForSection(int section) {
		// Indexing is delegated to the first section only, which must exist.
		return getLISections().get(0).getAdapter().getPositionForSection(section);
	}

	/**
	 * Obtiene la sección de la posición dada
	 */
	public int getSectionForPosition(int position) {
		return getLISections().get(0).getAdapter().getSectionForPosition(position);
	}
	
	public Object[] getSections() {
		return getLISections().get(0).getAdapter().getSections();
	}
	

	public LISection getLISection(String titulo) {
	
		for(LISection secc : getLISections()) {
			if(secc.getCaption().equals(titulo)) {
				return secc;
			}
		}
		
		return null;
	}
	
	
}
