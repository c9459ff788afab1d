/*
 * Shows a simple addition problem inside an inflated layout and checks the user's typed answer
 * against it. onFinishInflate binds the child views, installs a focus listener that hides the soft
 * keyboard, and generates the problem, which stores the expected sum in result. validate reads
 * inputResult, so it can only be called after inflation has finished.
 */
package lt.telnolor.tiketaapp.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import lt.daldatro.app.R;

public class CaptchaDialog extends LinearLayout {

    private TextView textTitle;
    private TextView textMathProblem;
    public EditText inputResult;

    private int result = 0;

    public CaptchaDialog(Context context) {
        super(context);
    }

    public CaptchaDialog(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CaptchaDialog(Context context, AttributeSet attributeSet, int defStyle) { super(context, attributeSet, defStyle); }

    /**
     * Returning true reports this layout as a text editor, so the input method may show a soft
     * keyboard for it.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    public boolean validate() {
        // Clearing focus first fires the focus listener below, so the keyboard is hidden whatever
        // the outcome.
        inputResult.clearFocus();
        if (inputResult.getText() != null) {
            try {
                // parseInt accepts leading zeros or a sign, so "08" matches a sum of 8; empty or
                // non-numeric text throws and yields false.
                int resultValue = Integer.parseInt(inputResult.getText().toString());
                return (resultValue == result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textTitle = (TextView)findViewById(R.id.text_title);
        textMathProblem = (TextView)findViewById(R.id.text_math_problem);
        inputResult = (EditText)findViewById(R.id.input_result);
        inputResult.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        textMathProblem.setText(makeMathProblem());
    }

    private String makeMathProblem() {
        Random random = new Random();
        // nextInt(9) gives 0 to 8, so each operand is 1 to 9 and the sum is 2 to 18; for a=3 and
        // b=5 the label reads "3 + 5" and result becomes 8.
        int a = random.nextInt(9) + 1;
        int b = random.nextInt(9) + 1;
        result = a + b;
        return a + " + " + b;
    }
}
