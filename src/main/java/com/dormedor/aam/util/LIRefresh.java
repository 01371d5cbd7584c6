package com.dormedor.aam.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LIListFragment;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.services.provider.ILIRefreshProvider;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LIRefresh
{
	// Log
	private static final String CLASSTAG = LIRefresh.class.getSimpleName();

	// Intervals
	private static final int TIMER							= 100;
	private static final int MARGIN_TO_REFRESH				= 70; 
	private static final int TIMER_ROTATE_ROW 				= 400; // Duración de la animación de la flecha
	private static final int TIMER_SCROLL					= 4000;

	// Controles de estado de refresco
	private boolean refreshing								= false;
	private boolean refreshingByTouch						= false;
	private boolean autoRefreshOnMoveUp						= false; 

	// Controles de refresco por scroll
	private int firstVisibleItem;
	private boolean ready									= false;
	private Object lock										= new Object();
	private float oriY										= 0;
	private float margin									= 0;
	private boolean actionDown								= false; 

	private View refreshContentView;

	private TextView lTitleView;
	private TextView lSubView;
	private ImageView lImage;
	private ImageView lRowImage;

	private Fragment fragment;
	private ILIRefreshProvider refreshHandler;

	private int titleViewBackgroundColor;

	private static final DateFormat	dateFormat			= new SimpleDateFormat("HH:mm | dd.MM.yy");

	@SuppressWarnings("rawtypes")
	private static Method smoothScrollToPosition;
	private int listViewHeight;
	private int listCellViewHeight;
	private int height;

	static {
		initCompatibility();
	};

	public LIRefresh(Object object) {
		// The object must be a support Fragment, or this cast throws ClassCastException; later
		// code also casts it to LIListFragment.
		this.fragment = (Fragment)object;

		// Calculo el margen para activar la actualización por scroll
		margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_TO_REFRESH, this.fragment.getResources().getDisplayMetrics());
	}

	/**
	 * Inicializamos el método cuando el objeto se crea.
	 */
	@SuppressWarnings("rawtypes")
	private static void initCompatibility() {
		try {
			// Looked up by reflection so that on platforms without smoothScrollToPosition the list
			// jumps with setSelection instead.
			smoothScrollToPosition = ListView.class.getMethod("smoothScrollToPosition", int.class);
		} catch (SecurityException e) {
			Log.e(CLASSTAG, e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e(CLASSTAG, e.getMessage());
		}
	}

	/**
	 * Inicializamos la vista de refresco.
	 * @param context
	 */
	public void initRefreshContentView(Context context) {
		// Rescatamos la vista que sera la que se muestre mientras carga la lista
		refreshContentView = ((Activity)context).getLayoutInflater().inflate(R.layout.li_loading_header_item, null);

		// The inflated header is not attached to a parent here; it only appears once added to the
		// list.
		setRefreshContentView(refreshContentView);
		
		// Rescatamos todos los items de la vista
		lTitleView = (TextView)refreshContentView.findViewById(R.id.loading_item_title);
		lSubView = (TextView)refreshContentView.findViewById(R.id.loading_item_subtitle);
		lImage = (ImageView)refreshContentView.findViewById(R.id.loading_item_image); 
		lRowImage = (ImageView)refreshContentView.findViewById(R.id.loading_row_image);

		// Escondemos la vista
		LIUtils.hideView(refreshContentView);
	}

	/**
	 * Comprobamos si se está haciendo refresh de la página.
	 * @return
	 */
	public boolean isRefreshing() {
		synchronized (lock) {
			return refreshing;
		}
	}

	/**
	 * Indicamos si se está haciendo refresh de la página.
	 * @param refreshing
	 */

	public void setRefreshing(boolean refreshing) {
		synchronized (lock) {
			Log.d(CLASSTAG, "setRefreshing(boolean) "+refreshing);
			this.refreshing = refreshing;

			// The four branches cover start and end of a refresh, each with or without a pull
			// gesture; only the last also needs the auto-refresh mode and the list at its top.
			if(refreshing && refreshingByTouch) {
				// Estamos refrescando el contenido y se ha activado la bandera de actualización por scroll

				Log.d(CLASSTAG, "Refresco de la página iniciado, mostramos la vista de carga.");
				
				showRefreshContentView();
			} else if (refreshing && !refreshingByTouch) {
				// Estamos refrescando el contenido, el usuario no ha activado el refrescar desplzando el contenido

				Log.d(CLASSTAG, "Se está haciendo refresh, el listado se esconde, por lo que debemos esconder la vista de carga.");
				
				// Hacemos invisible la vista de carga
				LIUtils.hideView(refreshContentView);
				
				// Ocultamos la linea de carga por encima del listado
				hideRefreshContentView();
			} else if (!refreshing && refreshingByTouch) {
				// Ha finalizado la actualización y el refrescar se había iniciado por el usuario desplzando el listado

				Log.d(CLASSTAG, "Refresco de la página finalizado, escondemos la vista de carga.");
				
				hideRefreshContentView();
			} else if (!refreshing && !refreshingByTouch && isAutoRefreshOnMoveUp() && firstVisibleItem == 0) {
				// No estamos refrescando pero hay activada una bandera para refrescar cuando el usuario haga scroll hacia arriba
				// y estamos en la primera posición.

				((LIListFragment)fragment).getListView().setVerticalFadingEdgeEnabled(false);
				
				Log.d(CLASSTAG, "Carga inicial de la página, hacemos visible la celda de carga pero la ocultamos en la parte " +
						"superior del listado mediante setSelection(1)");

				// Cargamos la celda pero la ocultamos
				final Handler handler = new Handler();
				// Posted rather than run inline so the list has been laid out and its adapter
				// count and height are current when measured.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (hasEnoughElements()) {
							LIUtils.showView(refreshContentView);
							((LIListFragment)fragment).getListView().setSelection(1);
						} else {
							// Lists too short to hide the header under the first row lose the
							// pull-to-refresh mode for good, since nothing here turns it back on.
							autoRefreshOnMoveUp = false;
						}
					}
				});
			}

			// Añado la fecha de última actualización
			String date = LIUtils.stringFromDate(new Date(), dateFormat);

			// The lastUpdate string resource holds ${FONT}, ${HOUR}, ${FONT_CLOSE} and ${DAY}
			// placeholders; they are turned into markup here so Html.fromHtml can style the hour
			// part.
			String lastUpdate = fragment.getResources().getString(R.string.lastUpdate).replace("${FONT}", "<font");
			// The date pattern "HH:mm | dd.MM.yy" yields e.g. "14:05 | 03.02.15", so splitting on
			// the pipe gives "14:05 " as the hour and " 03.02.15" as the day, spaces included.
			lastUpdate = lastUpdate.replace("${HOUR}", ""+date.split("\\|")[0]).replace("${FONT_CLOSE}", "</font>");
			lastUpdate = lastUpdate.replace("${DAY}", ""+date.split("\\|")[1]);

			lSubView.setText(Html.fromHtml(lastUpdate));
		}
	}

	protected boolean hasEnoughElements() {
		ListView listView = null;
		boolean hasEnoughElements = false;
		
		if (fragment instanceof LIFeedViewActivity) {
			listView = ((LIFeedViewActivity)fragment).getListView();
			
			// Both heights are cached on first use, so a list laid out later with a different
			// height keeps the first value; a zero height is measured again next time.
			if (this.listViewHeight == 0) {
				this.listViewHeight = listView.getHeight();
			}
			
			if (listCellViewHeight == 0) {
				listCellViewHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((LIFeedViewActivity)fragment).getCellHeight(), ((LIFeedViewActivity)fragment).getResources().getDisplayMetrics());
			}

			int cellViews = 0;
			if (listView.getAdapter() != null) {
				// One adapter entry is taken as the footer and not counted; an empty adapter gives
				// -1, which makes the check fail.
				cellViews = listView.getAdapter().getCount() - 1;  // Remove footer
			}
			
			// Pull-to-refresh is only offered when the cells fill the list; e.g. a 800 px list
			// with 100 px cells needs at least 8 rows besides the footer. A list that is not a
			// LIFeedViewActivity always reports false.
			hasEnoughElements = listViewHeight <= listCellViewHeight * cellViews;
		}
		
		return hasEnoughElements;
	}

	/**
	 * Mostramos la vista de carga.
	 */
	private void showRefreshContentView() {
		synchronized (lock) {
			fixListView();
			
			// Hacer visible la imagen que anima la vista mientras se refresca el contenido
			lImage.setVisibility(View.VISIBLE);
			
			// Animamos la imagen
			lImage.startAnimation(LIAnimationUtils.getRotateAnimation());
			
			// Indicamos que estas UPDATING
			lTitleView.setText(R.string.update);
		}
	}

	/**
	 * Ocultamos la vista de carga.
	 */
	private void hideRefreshContentView() {
		synchronized (lock) {
			unfixListView();
			
			// Limpiamos la animación para evitar que siga haciendo despues de ocultar la vista.
			lImage.clearAnimation();

			// Hacemos invisible la imagen de animación
			lImage.setVisibility(View.GONE);
			
			// Mostramos el texto indicando que hemos actualizado el contenido
			lTitleView.setText(R.string.updated);
			
		}
	}

	@SuppressLint("NewApi")
	private void fixListView() {
		Log.d(CLASSTAG, "fixListView");
		if(smoothScrollToPosition != null) {
			((LIListFragment)fragment).getListView().smoothScrollToPosition(0);
		} else {
			((LIListFragment)fragment).getListView().setSelection(0);
		}
	}

	@SuppressLint("NewApi")
	private void unfixListView() {
		Log.d(CLASSTAG, "unfixListView");
		// The fragment's view may already be gone when a refresh finishes; without this check
		// getListView would be called on a missing list.
		if(existsListView()) {
			final ListView listView = ((LIListFragment)fragment).getListView();
		
			if(smoothScrollToPosition != null && refreshingByTouch) {
				
				// After a pulled refresh the header is scrolled away smoothly, and the selection
				// is forced to row 1 after 2000 ms (TIMER * 20), before the 4000 ms scroll has
				// ended.
				listView.smoothScrollBy(getRefreshHeight(), TIMER_SCROLL);
				listView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listView.setSelection(1);
						// Cleared only once the list is back on row 1, so touches keep being
						// swallowed by the touch listener until then.
						refreshingByTouch = false;
					}
				}, TIMER * 20);
			}
			else {
				listView.setSelection(1);
				refreshingByTouch = false;
			}
		}
	}

	private boolean existsListView() {
		if(fragment instanceof LIListFragment) {
			if(((LIListFragment)fragment).getView() != null) {
				return ((LIListFragment)fragment).getView().findViewById(android.R.id.list) != null;
			}
		}
		return false;
	}

	/**
	 * Comprobamos si el sistema de refresco por desplazamiento del listado está activado.
	 * @return
	 */
	public boolean isAutoRefreshOnMoveUp() {
		return autoRefreshOnMoveUp;
	}

	/**
	 * Indicamos si se activa el refresco del listado mediante el desplazamiento del listado.
	 * @param autoRefreshOnMoveUp
	 */
	public void setAutoRefreshOnMoveUp(boolean autoRefreshOnMoveUp) {
		// The pull mode can only be turned on for LIFeedViewActivity fragments, the only kind
		// hasEnoughElements can measure.
		if(this.fragment instanceof LIFeedViewActivity) {
			this.autoRefreshOnMoveUp = autoRefreshOnMoveUp;
		} else {
			this.autoRefreshOnMoveUp = false;
		}
	}

	/**
	 * Comprobamos si hemos activado el refresco mediante el desplazamiento del listado.
	 * @return
	 */
	public boolean isRefreshingByTouch() {
		return refreshingByTouch;
	}

	/**
	 * Indicamos la altura de la celda de refresco.
	 * 
	 * @param height
	 */
	public void setRefreshHeight(int height) {
		// The height is given in dp and stored in pixels, so getRefreshHeight returns pixels.
		int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, fragment.getResources().getDisplayMetrics());

		RelativeLayout relativeLayout = (RelativeLayout)refreshContentView.findViewById(R.id.loading_item_content);
		ViewGroup.LayoutParams lp = relativeLayout.getLayoutParams();
		// Only the layout params object is changed; the new height shows after the next layout
		// pass.
		lp.height = h;
	}

	/**
	 * Recuperamos la altura de la celda de refresco.
	 * @return
	 */
	public int getRefreshHeight() {
		RelativeLayout relativeLayout = (RelativeLayout)refreshContentView.findViewById(R.id.loading_item_content);
		ViewGroup.LayoutParams lp = relativeLayout.getLayoutParams();
		return lp.height;
	}

	public View getRefreshContentView() {
		return refreshContentView;
	}

	public void setRefreshContentView(View refreshContentView) {
		this.refreshContentView = refreshContentView;
	}

	/**
	 * Definimos el color del texto de la vista de refresco del listado.
	 * @param titleViewTextColor
	 */
	public void setRefreshContentTitleViewTextColor(int titleViewTextColor) {
		if(refreshContentView != null) {
			((TextView)getRefreshContentView().findViewById(R.id.loading_item_title)).setTextColor(titleViewTextColor);
			((TextView)getRefreshContentView().findViewById(R.id.loading_item_subtitle)).setTextColor(titleViewTextColor);
		}
	}

	/**
	 * Definimos el tamaño del texto de la vista de refresco del listado.
	 * @param titleViewTextSize
	 */
	public void setRefreshContentTitleViewTextSize(int titleViewTextSize) {
		if(refreshContentView != null && titleViewTextSize > 0) {
			((TextView)getRefreshContentView().findViewById(R.id.loading_item_title)).setTextSize(titleViewTextSize);
			((TextView)getRefreshContentView().findViewById(R.id.loading_item_subtitle)).setTextSize(titleViewTextSize);
		}
	}

	/**
	 * Definimos el color de fondo de la vista de refresco del listado.
	 * @param titleViewBackgroundColor
	 */
	public void setRefreshContentTitleViewBackgroundColor(int titleViewBackgroundColor) {
		if(refreshContentView != null) {
			// Stored only while a header view exists, so a color set before initRefreshContentView
			// is lost.
			this.titleViewBackgroundColor = titleViewBackgroundColor;
			getRefreshContentView().setBackgroundColor(titleViewBackgroundColor);
		}
	}

	/**
	 * Aplicamos un degradado basado en el color de fondo a la vista de refresco del listado.
	 * @param titleViewBackgroundGradientColor
	 */
	public void setRefreshContentTitleViewBackgroundGradientColor(boolean titleViewBackgroundGradientColor) {
		if(refreshContentView != null && titleViewBackgroundGradientColor) {
			// Uses whatever background color was last set; set the background color first, or the
			// gradient is built from 0.
			getRefreshContentView().setBackgroundDrawable(LIUtils.getGradient(titleViewBackgroundColor));
		}
	}

	/**
	 * Actualmente no tiene efecto.
	 * @param autoRefreshOnMoveUpHeight
	 */
	public void setAutoRefreshOnMoveUpHeight(int autoRefreshOnMoveUpHeight) {
	}

	/**
	 * Recuperamos el objeto OnScrollListener para el listado de la actividad implementada.
	 * 
	 * @return
	 */
	public AbsListView.OnScrollListener getOnScrollListener() {
		return new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int fVisibleItem, int visibleItemCount, int totalItemCount) {
				synchronized (lock) {
					firstVisibleItem = fVisibleItem;

					// While auto-refresh is on and no finger is down, the list is kept from
					// resting on the header row at position 0; during a touch it may reach the
					// header so the pull can be measured.
					if(autoRefreshOnMoveUp && !actionDown && !refreshingByTouch) {
						if(firstVisibleItem == 0) {
							// MANTENEMOS AL USUARIO EN EL PRIMER ELEMENTO
							Log.d(CLASSTAG, "Cancelamos el scroll.");

							((LIListFragment)fragment).getListView().setSelection(1);
						}
					}
				}
			}
		};
	}

	/**
	 * Recuperamos el listener del toque sobre la pantalla.
	 * 
	 * @return
	 */
	public View.OnTouchListener getOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(autoRefreshOnMoveUp) {
					if(refreshingByTouch) {
						Log.d(CLASSTAG, "Listado actualizandose mediante 'autoRefreshOnMoveUp', cancelamos scroll");
						// Returning true consumes every touch while a pulled refresh is under way,
						// so the list cannot be scrolled until unfixListView resets the flag.
						return true;
					}

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						synchronized (lock) {
							actionDown = true;
							Log.d(CLASSTAG, "DOWN - oriY: " + oriY+"  El usuario presiona sobre la lista.");
							oriY = event.getY();
						}
						break;

					case MotionEvent.ACTION_MOVE:
						synchronized (lock) {
							Log.d(CLASSTAG, "MOVE - El usuario está haciendo scroll sobre la lista");

							// isRefreshing takes the same lock already held here; Java locks are
							// reentrant, so this does not deadlock.
							if(firstVisibleItem == 0 && !isRefreshing()) {
								Log.d(CLASSTAG, "Nos encontramos en el primer elemento, no se está actualizando. "+oriY+" "+event.getY()+" "+(event.getY() - oriY > margin));
								// Pulling the finger down past the margin arms the refresh;
								// dropping back under it (or moving up) disarms it, flipping the
								// arrow each time.
								if(!ready && event.getY() - oriY > margin) {

									Log.d(CLASSTAG, "READY TRUE - Se activa el sistema de actualización por scroll.");

									lTitleView.setText(R.string.dropDownLoading);
									lRowImage.startAnimation(getRotateRowToUpAnimation());
									ready = true;

								} else if(ready && event.getY() - oriY < margin) {

									Log.d(CLASSTAG, "READY FALSE - Se desactiva el sistema de actualización por scroll.");

									lTitleView.setText(R.string.pullDownLoading);
									lRowImage.clearAnimation();
									lRowImage.startAnimation(getRotateRowToDownAnimation());
									ready = false;

								}
							}
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						synchronized (lock) {
							// A gesture taken over by a parent ends as a release that did not
							// arm the refresh.
							ready = false;
							lTitleView.setText(R.string.pullDownLoading);
							lRowImage.clearAnimation();
						}
						// falls through

					case MotionEvent.ACTION_UP:
						synchronized (lock) {
							actionDown = false;
							Log.d(CLASSTAG, "UP - El usuario suelta la lista");

							if(firstVisibleItem == 0 && !isRefreshing()) {
								if(ready == true) {
									Log.d(CLASSTAG, "REFRESH!");
									ready = false;
									// Set before refresh() so that the setRefreshing(true) it may
									// call takes the branch that shows the loading view.
									refreshingByTouch = true;
									
									// Needs setRefreshHandler to have been called first, otherwise
									// this is a null dereference.
									refreshHandler.refresh();
								} else {
									Log.d(CLASSTAG, "REFRESH NOT ACTIVATED!");

									((LIListFragment)fragment).getListView().setSelection(1);
								}
							}
						}
						break;
					}
				}
				// Returning false lets the list handle the touch itself, so normal scrolling keeps
				// working.
				return false;
			}
		};
	}

	/**
	 * Devolvemos el manejador de refresco.
	 * @return
	 */
	public ILIRefreshProvider getRefreshHandler() {
		return refreshHandler;
	}

	/**
	 * Definimos el manejador de refresco.
	 * @param refreshHandler
	 */
	public void setRefreshHandler(ILIRefreshProvider refreshHandler) {
		this.refreshHandler = refreshHandler;
	}

	private RotateAnimation getRotateRowToDownAnimation() {
		// Turns the arrow from -180 back to 0 degrees about its centre; fillAfter keeps the final
		// angle after the 400 ms animation.
		RotateAnimation animation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(0);
		animation.setFillAfter(true);
		animation.setDuration(TIMER_ROTATE_ROW);

		return animation;
	}

	private RotateAnimation getRotateRowToUpAnimation() {
		RotateAnimation animation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(0);
		animation.setFillAfter(true);
		animation.setDuration(TIMER_ROTATE_ROW);

		return animation;
	}

	private TranslateAnimation getTranslateAnimation() {
		// Slides the header up by its own height in pixels, decelerating over 3000 ms.
		float toYDelta = -1 * getRefreshHeight();
		TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, toYDelta);
		transAnim.setInterpolator(new DecelerateInterpolator(4));
		transAnim.setDuration(3000);
		
		// Listener que resetea el item una vez que la actualización ha finalizado.
		transAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lRowImage.clearAnimation();
				lTitleView.setText(R.string.pullDownLoading);
				((LIListFragment)fragment).getListView().setSelection(1);
				((RelativeLayout)((LIViewActivity)fragment.getActivity()).getRootView()).clearAnimation();
				
			}
		});

		return transAnim;
	}
}
