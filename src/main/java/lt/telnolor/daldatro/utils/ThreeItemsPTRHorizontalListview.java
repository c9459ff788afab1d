/*
 * A horizontal list view, built on PTRHorizontalListView, whose height is forced to the full
 * screen width while its width spec is passed on unchanged.
 */
package lt.telnolor.daldatro.utils;

import android.content.Context;
import android.util.AttributeSet;

import lt.telnolor.daldatro.general.Utils;

/**
 * 
 * ThreeItemsPTRHorizontalListview.java
 * 
 * Resizes the ListView to fit three items in screen
 */
public class ThreeItemsPTRHorizontalListview extends PTRHorizontalListView{

	private Context context;
	
	public ThreeItemsPTRHorizontalListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int newHeightMeasureSpec;
		
	  	int width = Utils.getScreenWidth(context); 
	  	// The screen width becomes an exact height, so on a 1080 px wide screen the list is 1080
	  	// px tall whatever the parent requested.
	  	newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY); 
	  	super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
		
    }
	
}
