/*
 * Shows a bitmap through a transform matrix and lets the user pan it with one finger and
 * pinch-zoom it with two. The touch listener installed by init edits the live matrix. At the start
 * of each gesture it copies that matrix into savedMatrix. Each move then rebuilds the transform
 * from that copy plus the total offset or pinch ratio, so small steps never add up. setImage
 * computes the cover scale mScale, centres the bitmap and keeps that transform in centeredMatrix,
 * which center() restores. When a finger lifts, the border correction slides the image back so it
 * leaves less empty space at the view edges.
 */
package lt.telnolor.daldatro.ui.widgets.TouchImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import lt.telnolor.daldatro.general.Utils;

public class TouchImageView extends ImageView
{
    private Context context;
    /**
     * Live transform, pushed to the view by setImageMatrix after every touch event; savedMatrix
     * holds its copy from the start of the current drag or pinch.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Cover-scaled, centred transform built by setImage and restored by center().
     */
    private Matrix centeredMatrix = new Matrix();

    /**
     * Bitmap size in pixels, set by setImage; multiplied by the matrix scale values to get the
     * on-screen size, and 0 until setImage runs.
     */
    protected int imgWidth;
    protected int imgHeight;
    protected float VISIBLE_AREA_CON = 1.4f;

    /**
     * Gesture state: DRAG after the first finger goes down, ZOOM once a second finger lands more
     * than 10px away, NONE after any finger lifts.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    /**
     * Where the first finger went down; used as the drag origin and for tap detection. mid is the
     * pinch pivot.
     */
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when ZOOM began; the pinch scale is the current spacing divided by this.
     */
    float oldDist = 1f;

    private static final String TAG = "Touch";
    /**
     * While true, every touch event is logged through dumpEvent.
     */
    boolean isDebug = true;

    private float MAX_SCALE = 2f;
    private float globalScale = 1f;
    /**
     * Cover scale from setImage, used as the lower zoom bound.
     */
    protected float mScale;

    /**
     * Half of the space left over after scaling, used as the centring offset; negative when the
     * scaled bitmap overflows the view.
     */
    protected float mRedundantXSpace;
    protected float mRedundantYSpace;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this. MATRIX scale type is required for setImageMatrix to drive the
     * drawing, and clickable lets a short tap reach performClick.
     */
    public void init(Context context) {
        super.setClickable(true);
        this.context = context;
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent rawEvent) {

                WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);

                if(isDebug) {
                    // Dump touch event to log
                    dumpEvent(event);
                }

                // Handle touch events here...
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Snapshot taken so each MOVE applies the full offset from the down point to a
                    // fixed base.
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        Log.d(TAG, "mode=DRAG");
                        mode = DRAG;
                        break;

                    // Counts as a tap only if the finger moved under 8px on both axes since
                    // ACTION_DOWN. For example, down at (100,100) and up at (105,97) gives 5 and
                    // 3, so performClick runs. The int cast truncates, so a 7.9px move still
                    // passes.
                    case MotionEvent.ACTION_UP: {
                        final int TOLERANCE = 8;
                        int xAbs = (int) Math.abs(event.getX() - start.x);
                        int yAbs = (int) Math.abs(event.getY() - start.y);
                        if(xAbs<TOLERANCE && yAbs<TOLERANCE) {
                            performClick();
                        }
                    }
                    // falls through: a lifted finger also ends the gesture

                    case MotionEvent.ACTION_POINTER_UP: {
                        mode = NONE;
                        Log.d(TAG, "mode=NONE");
                        // values[0] and values[4] are the x and y scales, values[2] and values[5]
                        // the translation; a 1000px-wide bitmap at scale 0.5 shows 500px wide.
                        float[] values = new float[9];
                        matrix.getValues(values);
                        float width = values[0]*imgWidth;
                        float height = values[4]*imgHeight;
                        float globalX = values[2];
                        float globalY = values[5];
                        // Both corrections use the values read before either ran; each adds a
                        // translation on its own axis only, so they combine without interfering.
                        controlBorderWidth(matrix, globalX,globalY,width,height);
                        controlBorderHeight(matrix, globalX,globalY,width,height);
                        break;
                    }

                    // A second finger under 10px from the first is ignored and the mode stays
                    // DRAG, so a near-zero divisor never enters the pinch ratio.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        Log.d(TAG, "oldDist=" + oldDist);
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                            Log.d(TAG, "mode=ZOOM");
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Resetting to the snapshot before translating makes the offset absolute
                        // from the down point, not cumulative per event.
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        } else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            Log.d(TAG, "newDist=" + newDist);

                            // Spacing and midpoint use pointers 0 and 1 only.
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                float scale = newDist / oldDist;
                                Log.d(TAG, "Scale = "+scale);
                                float[] values = new float[9];
                                matrix.getValues(values);
                                float globalX = values[Matrix.MTRANS_X];
                                float globalY = values[Matrix.MTRANS_Y];
                                float width = values[0]*imgWidth;
                                float height = values[4]*imgHeight;

                                // Keep the zoom between the fitted scale and the original size
                                if(values[0]*scale > 1 && values[0] != 0) {
                                    scale = 1 / values[0];
                                } else if(values[0]*scale < mScale && values[0] != 0) {
                                    scale = mScale / values[0];
                                }

                                // Scaling about the pinch midpoint keeps the content between the
                                // fingers in place.
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;
                }

                setImageMatrix(matrix);
                // Consuming the event keeps the following MOVE and UP events coming to this
                // listener.
                return true; // Indicate event was handled
            }
        });
    }

    /** Moves the image back horizontally when it leaves a gap at the view border */
    private void controlBorderWidth(Matrix matrix, float globalX, float globalY, float width, float height) {
        Utils.print("globals: " + globalX + " | width: " + width);
        Utils.print("getWidth() " + getWidth());
        // If the image spills past both side edges it stays put. If it spills right with its left
        // edge inside, it shifts left to x=0. If it spills left with its right edge inside, its
        // right edge is aligned to the view. For example, view 480, width 600, x -200 gives a
        // right edge at 400, so it moves by 480-600+200 = 80.
        if(globalX+width > getWidth() && globalX < 0) {
            return;
        } else if(globalX+width > getWidth() && globalX > 0) {
            matrix.postTranslate(-globalX, 0.0f);
        } else if(globalX < 0) {
            matrix.postTranslate(getWidth()-width-globalX, 0.0f);
        }
    }

    /** Moves the image back vertically when it leaves a gap at the view border */
    private void controlBorderHeight(Matrix matrix, float globalX, float globalY, float width, float height) {
        // Same three cases vertically: spilling past both edges leaves it alone, top above with
        // bottom inside aligns the bottom edge, and bottom below with top inside moves the top to
        // y=0.
        if(globalY < 0 && globalY+height > getHeight()) {
            return;
        } else if(globalY < 0) {
            matrix.postTranslate(0.0f, getHeight()-height-globalY);
        } else if(height+globalY > getHeight()) {
            matrix.postTranslate(0.0f, -globalY);
        }
    }

    /** Sets the bitmap, scales it to the given view size and centers it */
    public void setImage(Bitmap bitmap, int viewWidth, int viewHeight) {
        super.setImageBitmap(bitmap);
        imgWidth  = bitmap.getWidth();
        imgHeight = bitmap.getHeight();

        // Takes the larger of the two view/bitmap ratios, so the bitmap covers the whole view and
        // overflows on one axis. For example, a 480x800 view and a 1000x1000 bitmap give 0.48 and
        // 0.8, so mScale = 0.8.
        if(((float) viewHeight / (float) bitmap.getHeight()) <= (float) viewWidth / (float) bitmap.getWidth()) {
            mScale = (float) viewWidth / (float) bitmap.getWidth();
        } else {
            mScale = (float) viewHeight / (float) bitmap.getHeight();
        }
        savedMatrix.set(matrix);
        matrix.set(savedMatrix);

        // postScale composes with whatever matrix already holds, and pivots on mid, which is (0,0)
        // until a pinch moves it or resetMatrix clears it.
        matrix.postScale(mScale, mScale, mid.x, mid.y);
        setImageMatrix(matrix);
        centeredMatrix.set(matrix);

        // Continuing the example, the 800x800 image gives (480-800)/2 = -160 horizontally and 0
        // vertically, cropping the overflow equally on both sides.
        mRedundantYSpace = viewHeight - mScale * bitmap.getHeight();
        mRedundantXSpace = viewWidth - mScale * bitmap.getWidth();
        mRedundantYSpace /= 2f;
        mRedundantXSpace /= 2f;
        savedMatrix.set(matrix);
        matrix.set(savedMatrix);

        matrix.postTranslate(mRedundantXSpace, mRedundantYSpace);

        centeredMatrix.set(matrix);
        setImageMatrix(matrix);
    }

    /**
     * Replaces the live transform with identity and zeroes the pivot without calling
     * setImageMatrix, so the screen keeps the old image until the next touch or setImage.
     */
    public void resetMatrix() {
        matrix = new Matrix();
        mid.x = 0.0f;
        mid.y = 0.0f;
    }

    public void center() {
        if(centeredMatrix != null) {
            this.setImageMatrix(centeredMatrix);
        }
        // Copying into the live matrix makes the next gesture snapshot start from the centred
        // state.
        matrix.set(centeredMatrix);
    }

    /** Show an event in the LogCat view, for debugging */
    private void dumpEvent(WrapMotionEvent event) {
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        // The masked action code indexes names. For pointer down or up, action shifted by
        // ACTION_POINTER_INDEX_SHIFT gives the index of the pointer that changed. Output looks
        // like event ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=120,340;#1(pid 1)=300,500].
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Log.d(TAG, sb.toString());
    }

    /** Determine the space between the first two fingers */
    private float spacing(WrapMotionEvent event) {
        // Euclidean distance between pointers 0 and 1, so at least two pointers are needed; (0,0)
        // and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, WrapMotionEvent event) {
        // Writes the average of the two pointer positions into the PointF passed in instead of
        // returning a new one.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
