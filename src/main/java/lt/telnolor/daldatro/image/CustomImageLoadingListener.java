/*
 * Shows a finished image-loader bitmap in an ImageView that is held only weakly. It sets the
 * chosen scale type just before setting the bitmap, and the one-argument constructor picks
 * CENTER_CROP.
 */
package lt.telnolor.daldatro.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

public class CustomImageLoadingListener extends SimpleImageLoadingListener {
	/**
	 * Held weakly so a pending load does not stop the view from being garbage collected; get()
	 * then returns null, and the load result is dropped.
	 */
	WeakReference<ImageView> weakWidget;
	ImageView.ScaleType scaleType;

	public CustomImageLoadingListener(ImageView widget) {
		this(widget, ImageView.ScaleType.CENTER_CROP);
	}

	public CustomImageLoadingListener(ImageView widget, ImageView.ScaleType defaultScaleType) {
		weakWidget = new WeakReference<ImageView>(widget);
		scaleType = defaultScaleType;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if(weakWidget.get() != null && loadedImage != null) {
			weakWidget.get().setScaleType(scaleType);
			weakWidget.get().setImageBitmap(loadedImage);
		}
	}
}
