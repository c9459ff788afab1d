/*
 * Sets a view's background to the footer pattern. It builds a bitmap with the pattern's width and
 * the taller of the view's height and the pattern's height, then repeats it across the view. The
 * view height is read when run() executes, so a view not yet laid out reports 0 and the pattern's
 * own height is used.
 */
package lt.telnolor.daldatro.club;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import lt.telnolor.daldatro.general.Utils;
import lt.daldatro.app.R;

public class ViewBackgroundRunnable implements Runnable {

    private View view;
    private Context context;
    private float dp;

    public ViewBackgroundRunnable(View rootView, Context context) {
        this.view = rootView;
        this.context = context;
        this.dp = context.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        int parentHeight = view.getHeight();

        // Only read the pattern's dimensions, without decoding the bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.footer_pattern3, options);

        // Keeps the bitmap at least as tall as the pattern: a 40 px view with a 120 px pattern
        // gives 120.
        if (parentHeight < options.outHeight) {
            parentHeight = options.outHeight;
        }

        Bitmap repeatBackground = Utils
                .getNinepatch(R.drawable.footer_pattern3, options.outWidth,
                        parentHeight, context);

        BitmapDrawable bd = new BitmapDrawable(context.getResources(),
                repeatBackground);
        // Tiles only across; the height already fits the view.
        bd.setTileModeX(Shader.TileMode.REPEAT);
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(bd);
        } else if (Build.VERSION.SDK_INT < 16) {
            // noinspection deprecation
            view.setBackgroundDrawable(bd);
        } else {
            view.setBackground(bd);
        }
    }
}
