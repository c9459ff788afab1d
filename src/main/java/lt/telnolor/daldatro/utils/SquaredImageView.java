/*
 * An image view held to a square whose side is one third of the screen width. onMeasure forces
 * both dimensions to that size with EXACTLY specs. setImageBitmap also sets the frame to the same
 * square as soon as a bitmap is assigned, anchored at the current left and top. onLayout and
 * onDraw only defer to the parent class.
 */
package lt.telnolor.daldatro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import lt.telnolor.daldatro.general.Utils;

/**
 * 
 * SquaredImageView.java
 * 
 * SquaredImageView class sizes images to a square a third of the screen width
 * 
 * @see FillToSquareImageView
 */
public class SquaredImageView extends FillToSquareImageView {

	private Context context;
	
	public SquaredImageView(Context context) {
		super(context);
		this.context = context;
		
	}

	public SquaredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
    public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The division is integer, so a 1000 px wide screen gives 333.
		int width = Utils.getScreenWidth(context)/3;
		// This keeps the current top-left corner and resizes the frame to width by width without
		// waiting for a layout pass.
		setFrame(getLeft(), getTop(), getLeft() + width, getTop() + width);
	}
	
    @Override 
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	
    }
    
    @Override 
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    }
    
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
    	
    	  // The width uses the same one-third division as setImageBitmap, so the measured size and
    	  // the frame set there agree.
    	  int width = Utils.getScreenWidth(context)/3; 
    	  // Height copies width to keep the view square, whatever specs the parent passed in.
    	  int height = width;
    	  super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
    	                  MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)); 
    	
    }
	
}
