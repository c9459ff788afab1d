/*
 * Image-loader bitmap processor that passes each bitmap to ImageHelper.getRoundedCornerBitmap with
 * a radius fixed at construction, and returns whatever that call gives back.
 */
package lt.telnolor.daldatro.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import lt.telnolor.tiketaapp.util.image.ImageHelper;

public class RoundedBitmapProcessor implements BitmapProcessor {

	private float roundPixels;

	public RoundedBitmapProcessor(float roundPixels) {
		this.roundPixels = roundPixels;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		return ImageHelper.getRoundedCornerBitmap(bitmap, roundPixels);
	}

}
