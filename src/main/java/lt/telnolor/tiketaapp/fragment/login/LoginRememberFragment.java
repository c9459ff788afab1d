/*
 * Shows the password reset form: a single email field is checked locally before a reset request is
 * sent. buildGui, run from onActivityCreated, finds the email field and the submit button. A tap
 * runs validateAllFields and, if nothing is thrown, loadRemember, which starts a NetworkAsyncTask
 * that reports back to this fragment. On success the fragment leaves through the back stack, and
 * waits until onResume to pop when the state has already been saved.
 */
package lt.telnolor.tiketaapp.fragment.login;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.daldatro.app.R;

/**
 * ========================================================================
 *
 * @class LoginRememberFragment
 * @description Fragment which displays remember password form.
 * ========================================================================
 */
public class LoginRememberFragment extends BaseFragment {

    /**
     * Views
     */
    private EditText emailText;
    /**
     * Request started by the last submit; cancelled and replaced on each new submit.
     */
    private NetworkAsyncTask rememberTask;
    private TextView submitButton;
    private ImageView submitImg;
    /**
     * Works as a pair with saveInstanceStateCalled: a success after onSaveInstanceState sets it,
     * and onResume pops and clears it.
     */
    private boolean goBackOnResume;
    /**
     * True from onSaveInstanceState until the next onResume.
     */
    private boolean saveInstanceStateCalled;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buildGui();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate view and return it.
        View view = inflater.inflate(R.layout.login_rememer_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        saveInstanceStateCalled = false;
        if (goBackOnResume){
            getFragmentManager().popBackStack();
            goBackOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard; depends on emailText having been set by buildGui.
        imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);

    }
    @Override
    protected void buildGui() {
        super.buildGui();
        setupKeyboardListener(R.id.container);
        showMenuButton();
        setTitle(R.string.login_daldatro_remember, true);
        // Email input field
        emailText = (EditText) getActivity().findViewById(R.id.login_remember_txt_2);

        // Submit button
        submitButton = (TextView) getActivity().findViewById(R.id.submit_button);
        submitButton.setTypeface(oswaldRegular);
        submitImg = (ImageView) getActivity().findViewById(R.id.submit_button_img);
        // The click listener goes on this view, which is found through the fragment's own root
        // view.
        submitButton = (TextView) getView().findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Validation errors are shown in a dialog
             * */
            @Override
            public void onClick(View v) {
                try {
                    // Throws a user-facing message that becomes the dialog text, so loadRemember
                    // is reached only with a non-empty email that matches the pattern.
                    validateAllFields();
                    String email = emailText.getText().toString();
                    loadRemember(email);
                } catch (Exception e) {
                    showDialog(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Launch the password reset request with the given email.
     *
     * @param email the users email address.
     */
    private void loadRemember(String email) {
        if (rememberTask != null) {
            rememberTask.cancel(true);
            rememberTask = null;
        }
        // Posts to the Login/Password/Reset endpoint.
        rememberTask = new NetworkAsyncTask("Login/Password/Reset");
        // On the button path validation has already rejected an empty email, so the Email
        // parameter is added there.
        if (!email.equals(""))
            rememberTask.addParameter("Email", email);
        rememberTask.setLoadingStateListener(this);
        rememberTask.setRequestListener(this);
        rememberTask.execute();
    }

    /**
     * Validates all input fields and throws new Exception with message if at least one fails.
     *
     * @throws Exception
     */
    private void validateAllFields() throws Exception {

        if (emailText.getText().toString().equals("")) {
            throw new Exception(Utils.getString(getActivity(),R.string.login_remember_error_input));
        } else {
            String email = emailText.getText().toString();
            if (!emailText.getText().toString().equals(""))
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                    throw new Exception(Utils.getString(getActivity(),R.string.login_remember_txt_2_error));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceStateCalled = true;
    }

    @Override
    public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
        super.onRequestSuccess(task, response);
        // Popping after the state is saved throws IllegalStateException, so in that case the pop
        // waits for onResume.
        if (!saveInstanceStateCalled)
        getFragmentManager().popBackStack();
        else goBackOnResume = true;
    }
}
