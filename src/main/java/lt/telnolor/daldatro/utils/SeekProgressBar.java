/*
 * A seek bar that shows progress but does not respond to touch input. Each constructor runs
 * initPrefs, which sets a 0 to 100 range and a thumb offset. setProgress then clamps any value to
 * minProg..maxProg instead of passing it straight through.
 */
package lt.telnolor.daldatro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import lt.telnolor.daldatro.general.Utils;

/**
 * 
 * SeekProgressBar.java
 * 
 * SeekProgressBar class disables the ability to change progress with clicks
 * 
 * @see Utils 
 */
public class SeekProgressBar extends SeekBar {

	Context context;
	
	/**
	 * These are the bounds setProgress clamps to. initPrefs sets them to match setMax(100).
	 */
	int minProg;
	int maxProg;
	 
	public SeekProgressBar(Context context) {
		super(context);
		this.context = context;
		initPrefs();
	}

    public SeekProgressBar(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;

        initPrefs();

    }
    
    public SeekProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
       	this.context = context;
        initPrefs();

    } 
    
	private void initPrefs() {
    	
    	setMax(100);
    	// The negative offset of 5 dp is converted to pixels with Utils.DpToPx for this view's
    	// context.
    	setThumbOffset(-Utils.DpToPx(getContext(), 5));
    	minProg = 0;
    	maxProg = 100;
	}

	@Override
	public synchronized void setProgress(int progress) {
        // Example: 150 is stored as 100, -5 is stored as 0, and 40 passes through unchanged.
        if (progress >= minProg && progress <= maxProg) {
            super.setProgress(progress);
        }else if (progress < minProg){
        	super.setProgress(minProg);
        }else if (progress > maxProg){
        	super.setProgress(maxProg);
        }
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Because super is never called, SeekBar never handles touches, so neither tapping nor
		// dragging moves the thumb.
		return false;
	}
	
}
