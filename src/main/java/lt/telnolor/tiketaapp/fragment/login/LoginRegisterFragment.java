/*
 * Shows the account registration form, checks its input locally and sends it as a register
 * request. buildGui, run from onActivityCreated, finds the form views and records the email, first
 * name, last name and password fields in inputFields in that order. It also turns part of the
 * terms sentence into a clickable policy link and wires the submit image's touch handler. A press
 * runs validateAllFields, which throws on the first failing rule, and only then loadRegister,
 * which starts a NetworkAsyncTask that reports back to this fragment. On success the fragment pops
 * itself off the back stack, and waits until onResume to do so when the state has already been
 * saved.
 */
package lt.telnolor.tiketaapp.fragment.login;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.OnTouchHandler;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.LocaleSettings;
import lt.telnolor.daldatro.ui.widgets.InfoDialog;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.daldatro.app.R;

/**
 * ========================================================================
 *
 * @class LoginRegisterFragment
 * @description Fragment which displays user register form.
 * ========================================================================
 */
public class LoginRegisterFragment extends BaseFragment {

    /**
     * User data fields
     */
    private EditText emailText;
    private EditText firstNameText;
    private EditText lastNameText;
    private EditText passwordText;
    private EditText repeatPasswordText;
    private CheckBox termsCheck;
    /**
     * Request started by the last submit; loadRegister cancels any previous one before starting a
     * new one.
     */
    private NetworkAsyncTask registerTask;
    /**
     * Set when a success arrives after onSaveInstanceState; onResume then does the pending
     * back-stack pop and clears it.
     */
    private boolean goBackOnResume;
    /**
     * True from onSaveInstanceState until the next onResume, the window in which popping the back
     * stack would throw IllegalStateException, so onRequestSuccess checks it.
     */
    private boolean saveInstanceStateCalled;

    /**
     * Fields checked by validateAllFields, in the order email, first name, last name, password;
     * the repeat-password field is not in this list and is compared separately.
     */
    private ArrayList<EditText> inputFields;
    /**
     * Empty-field messages indexed in step with inputFields: the field at index i reports
     * emptyErrorStringIds[i], so reordering one list means reordering the other.
     */
    private int[] emptyErrorStringIds;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate view and return it.
        View view = inflater.inflate(R.layout.login_register_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // buildGui looks views up through the activity, so it runs here, once the fragment's
        // inflated layout is attached, rather than in onCreateView.
        super.onActivityCreated(savedInstanceState);
        buildGui();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that a success arriving from now on pops at once instead of waiting.
        saveInstanceStateCalled = false;
        if (goBackOnResume){
            // Completes a pop that onRequestSuccess put off while the state was saved.
            getFragmentManager().popBackStack();
            goBackOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard on leaving; relies on emailText having been set by buildGui
        // during onActivityCreated.
        imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);

    }

    @Override
    protected void buildGui() {
        super.buildGui();
        setupKeyboardListener(R.id.container);
        showMenuButton();
        // Rebuilt on every buildGui so a repeated build does not append the same fields twice.
        inputFields = new ArrayList<>();
        setTitle(R.string.login_daldatro_register_header, true);
        //get input fields
        emailText = (EditText) getActivity().findViewById(R.id.login_register_txt_2);
        inputFields.add(emailText);

        firstNameText = (EditText) getActivity().findViewById(R.id.login_register_txt_3);
        inputFields.add(firstNameText);

        lastNameText = (EditText) getActivity().findViewById(R.id.login_register_txt_4);
        inputFields.add(lastNameText);

        passwordText = (EditText) getActivity().findViewById(R.id.login_register_txt_5);
        inputFields.add(passwordText);
        passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        repeatPasswordText = (EditText) getActivity().findViewById(R.id.login_register_txt_6);
        // The repeat field is masked too but is not added to inputFields; validateAllFields
        // compares it with passwordText after the loop.
        repeatPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        emptyErrorStringIds = new int[]
                {R.string.login_register_txt_1_error, R.string.login_register_txt_2_error, R.string.login_register_txt_3_error, R.string.login_register_txt_4_error, R.string.login_register_txt_5_error};
        //set spannable
        TextView termsText = (TextView) getActivity().findViewById(R.id.login_register_txt_7);
        setSpannableInTerms(termsText);

        termsCheck = (CheckBox) getActivity().findViewById(R.id.agree_with_terms_check);

        //register button
        final TextView submitButton = (TextView) getActivity().findViewById(R.id.submit_button);
        final ImageView submitButtonImg = (ImageView) getActivity().findViewById(R.id.submit_button_img);
        // The handler drives the button: downAction and upAction swap the pressed look, and
        // pressedAction submits.
        submitButtonImg.setOnTouchListener(new OnTouchHandler() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return super.onTouch(v, event);
            }

            @Override
            public void downAction() {
                super.downAction();
                submitButtonImg.setImageResource(R.drawable.button_red_pressed);
                submitButton.setTextColor(blackColor);
            }

            /**
             * Return button to its normal state.
             * */
            @Override
            public void upAction() {
                // Restores the normal image and white text that downAction replaced.
                submitButtonImg.setImageResource(R.drawable.button_red_daldatro);
                super.upAction();
                submitButton.setTextColor(whiteColor);
            }

            /**
             * Validate all fields and send a register request.
             * */
            @Override
            public void pressedAction() {
                try {
                    // Throws with a user-facing message on the first failing rule, so the reads
                    // below and loadRegister run only for fully valid input.
                    validateAllFields();
                    String email = emailText.getText().toString();
                    String firstName = firstNameText.getText().toString();
                    String lastname = lastNameText.getText().toString();
                    String password = passwordText.getText().toString();
                    loadRegister(email, firstName, lastname, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every validation failure lands here, and its message becomes the dialog
                    // text.
                    showDialog(e.getMessage());
                }
            }
        });
        //set button typeface
        submitButton.setTypeface(oswaldRegular);
    }

    /**
     * Validates all input fields and throws new Exception with message if at least one fails.
     *
     * @throws Exception
     */
    private void validateAllFields() throws Exception {
        // Checks field by field and stops at the first failure, so the user sees one message at a
        // time. For example, with the email filled and the first name empty, the loop throws the
        // index 1 empty message and never looks at the password.
        for (int i = 0; i < inputFields.size(); i++) {
            // Validate if empty
            EditText field = inputFields.get(i);
            // Emptiness is checked before any format rule, so an empty email reports the empty
            // message rather than the pattern one.
            if (field.getText() == null || field.getText().toString().equals("")) {
                throw new Exception(Utils.getString(getActivity(),emptyErrorStringIds[i]));
            } else {
                // Index 0 is the email field; its text must fully match Android's
                // Patterns.EMAIL_ADDRESS.
                if (i == 0){
                    String email = inputFields.get(i).getText().toString();
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                        throw new Exception(Utils.getString(getActivity(),R.string.login_register_txt_2_error2));
                }
            }
            // Index 3 is the password: fewer than 6 characters fails, so "abc12" (5) throws and
            // "abc123" (6) passes. An empty password never reaches this check, because the empty
            // check above throws first.
            if (i == 3) {
                if (inputFields.get(i).getText().toString().length() < 6) {
                    // password can not be less than 6 symbols
                    throw new Exception(Utils.getString(getActivity(),R.string.login_register_txt_5_error2));
                }
            }
        }
        // Runs only after every listed field has passed; it compares exact strings, so a trailing
        // space in only one field counts as a mismatch.
        if (!passwordText.getText().toString().equals(repeatPasswordText.getText().toString())) {
            // password and repeated password can not be different
            throw new Exception(Utils.getString(getActivity(),R.string.login_register_txt_5_error3));
        }
        // Terms acceptance is checked last, so it is reported only once all text input is valid.
        if (!termsCheck.isChecked()) {
            // user should agree with terms
            throw new Exception(Utils.getString(getActivity(),R.string.login_register_error_terms));
        }
    }

    /**
     * Sends a register request with the given parameters.
     *
     * @param email     the users email
     * @param firstName the users first name
     * @param lastName  the users last name
     * @param password  the users password
     */
    private void loadRegister(String email, String firstName, String lastName, String password) {
        // Cancels a request still running so that a second press does not leave two requests
        // reporting back to this fragment.
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }
        // Posts the form values to the Login/Register endpoint, with GetNews sent as "0".
        registerTask = new NetworkAsyncTask("Login/Register");
        registerTask.addParameter("Email", email);
        registerTask.addParameter("FirstName", firstName);
        registerTask.addParameter("LastName", lastName);
        registerTask.addParameter("Password", password);
        registerTask.addParameter("GetNews", "0");
        // This fragment receives the loading state and the result; success arrives in
        // onRequestSuccess.
        registerTask.setLoadingStateListener(this);
        registerTask.setRequestListener(this);
        registerTask.execute();
    }


    /**
     * Sets up a bold, clickable span in the terms text which opens the policy dialog
     *
     * @param textView the text view where spannable should be set
     */
    private void setSpannableInTerms(TextView textView) {
        // Styling is applied to a copy of the view's text, which is set back on the view at the
        // end.
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        int start, end;
        // Start and end are character offsets into the localized terms sentence, picked per
        // locale; they must lie within that string or setSpan throws, so editing the string means
        // checking these offsets again.
        if (LocaleSettings.getInstance(getContext()).getLocale().equals("LT")) {
            start = 23;
            end = 34;
        } else {
            start = 25;
            end = 45;
        }
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same range becomes clickable and opens the policy InfoDialog, with a new dialog
        // built on each click.
        spannableString.setSpan(new InternalURLSpan(new View.OnClickListener() {

            private InfoDialog dialog;

            @Override
            public void onClick(View v) {
                dialog = new InfoDialog(getActivity(), InfoDialog.TermsWindowType.POLICY);
                dialog.show();
            }
        }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan, so the
        // link would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Colors the linked range black.
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    @Override
    public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
        super.onRequestSuccess(task, response);
        // Shows the server's message before leaving the form.
        showInfoDialog(response.getMessage());
        // Popping the back stack after the state is saved throws IllegalStateException, so in that
        // window the pop is recorded and done in onResume.
        if (saveInstanceStateCalled) {
            goBackOnResume = true;
        } else {
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Opens the window in which onRequestSuccess waits to pop; onResume closes it.
        saveInstanceStateCalled = true;
    }

    /**
     * Wraps a plain View.OnClickListener in a ClickableSpan so that a tap on the span runs it.
     */
    private class InternalURLSpan extends ClickableSpan {
        View.OnClickListener mListener;

        public InternalURLSpan(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }
    }
}
