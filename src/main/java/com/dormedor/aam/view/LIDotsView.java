package com.dormedor.aam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.util.LIUtils;

/**
 * Row of page-indicator dots, each with a centered number on the selected one; at most MAX_DOTS
 * are drawn, so long pagers use a sliding window.
 */
public class LIDotsView extends LinearLayout {
	
	private int dotsBackground;
	private int dotsTextColor;
	
	private final Drawable dotSelected = getResources().getDrawable(R.drawable.dot_selected);
	private final Drawable dot = getResources().getDrawable(R.drawable.dot);
	
	/**
	 * The window is centered at MAX_DOTS/2, which is 5 for 11 dots.
	 */
	public static final int MAX_DOTS = 11;
	
	public LIDotsView(Context context) {
		super(context);
	} 
	
	public LIDotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Rebuilds all child dots and shows the view; with fewer than two pages the view is hidden and
	 * existing children are left as they are.
	 */
	public void initDots(int size, int position){
		if(size < 2){ // One or zero element in the pager: are not necessary the dots
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			removeAllViews();
			if(size > MAX_DOTS){ // We need to show only an amount of dots (MAX_DOTS)
				for(int index= 0; index < MAX_DOTS; index++){
					MyDot dotView = new MyDot(getContext(), position);
					dotView.setTag(Integer.toString(index));
					if(position == index){
						dotView.getImageView().setBackgroundDrawable(dotSelected);
						dotView.getTextView().setText(Integer.toString(position+1));
					} else{
						dotView.getImageView().setBackgroundDrawable(dot);
					}
					addView(dotView);
				}
			} else{ // We need to show all the dots
				for(int index=0; index < size; index++){
					MyDot dotView = new MyDot(getContext(), position);
					dotView.setTag(Integer.toString(index));
					if(position == index){
						dotView.getImageView().setBackgroundDrawable(dotSelected);
						dotView.getTextView().setText(Integer.toString(position+1));
					} else{
						dotView.getImageView().setBackgroundDrawable(dot);
					}
					addView(dotView);
				}
			}
			// Re-runs the selection so long pagers get the windowed dot and number rather than the
			// raw index.
			changeDot(position, size);
		}
	}
	
	public void next(int position, int length){
		changeDot(position+1,length);
	}
	
	public void previous(int position, int length){
		changeDot(position-1,length);
	}
	
	/**
	 * Assumes every child is an ImageView; children added by initDots are MyDot layouts, so this
	 * overload is for plain ImageView children only.
	 */
	public void changeDot(int position){
		if(position > 0){
			((ImageView)getChildAt(position-1)).setBackgroundDrawable(dot);
		}
		((ImageView)getChildAt(position)).setBackgroundDrawable(dotSelected);
		if(position < getChildCount()-1){
			((ImageView)getChildAt(position+1)).setBackgroundDrawable(dot);
		}
		for(int index = 0; index < getChildCount(); index++){
			if(position != index && ((ImageView)getChildAt(index)).getBackground() != dot){
				((ImageView)getChildAt(index)).setBackgroundDrawable(dot);
			}
		}
	}
	
	/**
	 * Maps a page index onto a dot slot and writes the 1-based page number into that dot, clearing
	 * all others.
	 */
	public void changeDot(int position, int size){
		
		int positionToPaint;
		// Caso 1: Cuando tengo una cantidad de dots menor o igual a la maxima cantidad permitida
		if(size <= MAX_DOTS){
			positionToPaint = position;
		} 
		// Caso 2: Cuando tengo una cantidad de dots mayor a la maxima cantidad permitida
		else{
			// CASO 2.1: Cuando la posicion a la que voy a ir esta por encima la media
			if(position > MAX_DOTS/2){
				// Sub-Caso 2.1.1: Cuando me doy cuenta que no me puedo pegar a la derecha, entonces el punto
				// se va a quedar en el medio de esos 11 puntos.
				if(position + MAX_DOTS/2 < size){
					// Away from both ends the selected dot stays in the middle slot while pages
					// scroll under it, e.g. size 20, position 8 paints slot 5.
					positionToPaint = MAX_DOTS/2;
				}
				// Sub-Caso 2.1.2: Cuando el punto se puede pegar a la derecha.
				else{
					// Near the end the dot moves right: size 20, position 17 gives 11 - 3 = 8, and
					// the last page lands on slot 10.
					positionToPaint = MAX_DOTS - (size - position); 
				}
			}
			// CASO 2.2: Cuando la posicion a la que voy a ir esta por abajo de la media
			else{
				// Near the start the slot equals the page index, up to slot 5.
				positionToPaint = position;
			}
		}
		
		// Child count must match what initDots built for the same size, or getChildAt returns
		// null.
		if(size <= MAX_DOTS){
			for(int index=0; index < size; index++){
				if(index != positionToPaint){
					((MyDot) getChildAt(index)).getImageView().setBackgroundDrawable(dot);
					((MyDot) getChildAt(index)).getTextView().setText(""); 
				} else{
					((MyDot) getChildAt(index)).getImageView().setBackgroundDrawable(dotSelected);
					((MyDot) getChildAt(index)).getTextView().setText(Integer.toString(position+1));
				}
			}
		} else{
			for(int index= 0; index < MAX_DOTS; index++){
				if(index != positionToPaint){
					((MyDot) getChildAt(index)).getImageView().setBackgroundDrawable(dot);
					((MyDot) getChildAt(index)).getTextView().setText(""); 
				} else{
					((MyDot) getChildAt(index)).getImageView().setBackgroundDrawable(dotSelected);
					((MyDot) getChildAt(index)).getTextView().setText(Integer.toString(position+1));
				}
			}
		}
		
	}
	
	/**
	 * Fades between VISIBLE and GONE; INVISIBLE counts as hidden and fades in.
	 */
	public void toggleDotsVisibility(){
		Animation animation;
		if(getVisibility() != View.VISIBLE){
			animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
			setAnimation(animation);
			setVisibility(View.VISIBLE);
		}
		else{
			animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
			setAnimation(animation);
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * One dot: an image for the background drawable with a text label centered over it.
	 */
	class MyDot extends RelativeLayout{
		ImageView img;
		TextView txt;
		
		public MyDot(Context context, int position) {
			super(context);
			img = new ImageView(context);
			txt = new TextView(context);	
			// A text color of 0 is taken as unset and falls back to black, so fully transparent
			// black cannot be chosen.
			txt.setTextColor(getDotsTextColor()!=0?getDotsTextColor():Color.BLACK);
			
			addView(img);
			addView(txt);
			
			((LayoutParams)img.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			((LayoutParams)txt.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, img.getId());
		}
		
		/**
		 * Replaces the references after the default children are added, so the given views are
		 * returned by the getters but not shown.
		 */
		public MyDot(Context context, ImageView img, TextView txt, int position) {
			this(context,position);
			this.img = img;
			this.txt = txt; 
		}

		public ImageView getImageView() {
			return img;
		}

		public void setImageView(ImageView img) {
			this.img = img;
		}

		public TextView getTextView() {
			return txt;
		}
		
		public void setTextView(TextView txt) {
			this.txt = txt;
		}
		
	}

	public int getDotsBackground() {
		return dotsBackground;
	}

	public void setDotsBackground(int dotsBackground) {
		this.dotsBackground = dotsBackground;
		setBackgroundColor(dotsBackground);
	}
	
	/**
	 * Uses the stored background color, so setDotsBackground must be called first.
	 */
	public void setDotsGradientBackground(boolean isGradient) {
		if(isGradient)
			setBackgroundDrawable(LIUtils.getGradient(dotsBackground));
	}
	
	public int getDotsTextColor() {
		return dotsTextColor;
	}

	public void setDotsTextColor(int dotsTextColor) {
		this.dotsTextColor = dotsTextColor;
	}
	
}
