/*
 * A text view whose width is forced to one third of the screen width, the same side length
 * SquaredImageView uses. Its height is still decided by the incoming spec.
 */
package lt.telnolor.daldatro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import lt.telnolor.daldatro.general.Utils;

/**
 * 
 * TextViewForSIV.java
 * 
 * TextViewForSIV class handle TextViews for SquaredImageViews
 *
 * 
 * @see SquaredImageView
 */
public class TextViewForSIV extends TextView {

	private Context context; 
	
	public TextViewForSIV(Context context) {
		super(context);
		this.context = context;
	}

	public TextViewForSIV(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TextViewForSIV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

    @SuppressLint("NewApi")
	@Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
    	
	  	  // The integer division matches SquaredImageView, so both widths agree to the pixel. Only
	  	  // the width spec is replaced, and the parent's height spec passes through unchanged.
	  	  int width = Utils.getScreenWidth(context)/3; 
	  	  super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
	  				heightMeasureSpec); 
    	
    }
    
}
