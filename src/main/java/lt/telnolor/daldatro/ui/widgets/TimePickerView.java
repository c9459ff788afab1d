/*
 * A single numeric text field with increment and decrement buttons, inflated from number_picker
 * into this vertical layout. The buttons do not change the text themselves. Each press reports the
 * type given at construction to the listener, which is expected to compute the new value and push
 * it back through setValue. Holding a button repeats the calls through RepeatListener.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import lt.daldatro.app.R;
import lt.telnolor.daldatro.utils.RepeatListener;

public class TimePickerView extends LinearLayout {

	private EditText textViewValue;
	
	private final TimePickerControlListener timePickerControlListener;
	/**
	 * An opaque int handed back to the listener unchanged; TimePickerWidget passes a Calendar
	 * field constant here.
	 */
	private final int type;
	
	public TimePickerView(Context context, int type, TimePickerControlListener timePickerControlListener) {
		super(context);
		this.type = type;
		this.timePickerControlListener = timePickerControlListener;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		View v = inflate(getContext(), R.layout.number_picker, this);
		textViewValue = (EditText) v.findViewById(R.id.numberpicker_input);
		ImageButton incrementButton = (ImageButton) v.findViewById(R.id.increment);
		incrementButton.setOnTouchListener(new RepeatListener(400, 150, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	timePickerControlListener.onIncrease(type);
            }
        }));
		
		ImageButton decrementButton = (ImageButton) v.findViewById(R.id.decrement);
		decrementButton.setOnTouchListener(new RepeatListener(400, 150, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	timePickerControlListener.onDecrease(type);
            }
        }));
	}
	
	/**
	 * Setting the text fires any added TextWatchers. The cursor is moved to the end only while the
	 * field has focus, so typing can continue after the new value.
	 */
	public void setValue(String value) {
		textViewValue.setText(value);
		if (textViewValue.isFocused()) {
			textViewValue.setSelection(textViewValue.getText().length());
		}
	}
	
	/**
	 * Returns the raw text, which may be empty or non-numeric while the user is typing.
	 */
	public String getValue() {
		return textViewValue.getEditableText().toString();
	}
	
	public void addTextWatcher(TextWatcher textWatcher) {
		textViewValue.addTextChangedListener(textWatcher);
	}
	
	public interface TimePickerControlListener {
		
		public void onIncrease(int type);
		
		public void onDecrease(int type);
	}
}
