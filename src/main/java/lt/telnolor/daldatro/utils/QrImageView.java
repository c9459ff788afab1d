/*
 * Widens the frame of a QR image view on every side by 15% of seven-eighths of the smaller screen
 * dimension, so the image extends past the bounds its layout assigns. The screen size is read from
 * Utils on each setFrame call, and measuring is left to ImageView.
 */
package lt.telnolor.daldatro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import lt.telnolor.daldatro.general.Utils;

/**
* 
* QrImageView.java
* 
* Class QrImageView resizes the QR image to proper layout on screen
*/
@SuppressLint("NewApi") 
public class QrImageView extends ImageView{

	private Context context;
	
	public QrImageView(Context context) {
		super(context);
		this.context = context;
	}

	public QrImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public QrImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
    	// The smaller of the two screen dimensions sets the margin, so it does not depend on which
    	// side is longer.
    	int width = Utils.getScreenWidth(context);
  	  	int height = Utils.getScreenHeight(context);
	  	double minSize;
	  	if (width < height)
	  		minSize = width;
	  	else
	  		minSize = height;
  	  	int availableHeight = (int) (minSize * 7.0 / 8.0);
    	
  	  	// Example: on a 1080 by 1920 screen minSize is 1080, availableHeight is 945 and overlay is
  	  	// 141.75, which the casts below truncate to 141 px.
  	  	double overlay = availableHeight * 0.15;
  	  	
    	// Subtracting from left and top and adding to right and bottom grows the frame by twice
    	// the overlay in each direction.
    	return super.setFrame(l-(int)overlay, t-(int)overlay, r+(int)overlay, b+(int)overlay);
	}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
