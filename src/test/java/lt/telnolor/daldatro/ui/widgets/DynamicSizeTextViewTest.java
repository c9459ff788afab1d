/*
 * Lays DynamicSizeTextView out at 120×40 px with native graphics and records each drawText call
 * through an overriding Canvas, together with its Paint's text scale. A caption that overflows is
 * first squeezed horizontally; one too long even at scale 0.7 is cut and ends with an ellipsis.
 * The view must also redraw when its text changes to empty.
 */
package lt.telnolor.daldatro.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The sector captions of the purchase wheel (wheel_row_item.xml), measured with real fonts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicSizeTextViewTest {
	private final DynamicSizeTextView view = new DynamicSizeTextView(RuntimeEnvironment.getApplication());
	private final List<String> drawn = new ArrayList<>();
	private final List<Float> scales = new ArrayList<>();

	/** A wheel row 120 px wide, as laid out on screen. */
	private void layOut() {
		// EXACTLY specs fix the size at 120 by 40 whatever the text.
		view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 120, 40);
	}

	/** Draws the view and returns the caption it drew. */
	private String draw() {
		drawn.clear();
		scales.clear();
		view.draw(new Canvas(Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
				scales.add(paint.getTextScaleX());
				super.drawText(text, x, y, paint);
			}
		});
		// Exactly one drawText call per draw; the lists are cleared first so only this draw
		// counts.
		assertEquals(1, drawn.size());
		return drawn.get(0);
	}

	@Test
	public void aCaptionIsSqueezedBeforeItIsCut() {
		layOut();
		view.setCustomText("Parteris A, kairė pusė");
		assertEquals("Parteris A, kairė pusė", draw());
		assertTrue(scales.get(0) < 1f);

		view.setCustomText("Parteris A, kairė pusė, 3 eilė, 12 vieta");
		assertTrue(draw().endsWith("..."));
		// The long caption is drawn at scale 0.7, within 0.001, and also cut.
		assertEquals(0.7f, scales.get(0), 0.001f);
	}

	@Test
	public void aNewCaptionOnAShownRowIsDrawnEvenWhenEmpty() {
		layOut();
		view.setCustomText("Parteris A, kairė pusė, 3 eilė, 12 vieta");
		assertTrue(draw().endsWith("..."));
		// Clearing the invalidation flag first makes the check below see only what setCustomText
		// did.
		shadowOf(view).clearWasInvalidated();

		view.setCustomText("");
		assertTrue(shadowOf(view).wasInvalidated());
		assertEquals("", draw());
	}
}
