/*
 * Abstract base for the app's screen fragments: it wires up the shared header bar, the reusable
 * dialogs, a single loading spinner and the network callbacks that subclasses get for free.
 * onAttach creates the task collections, handler and keyboard service; onActivityCreated creates
 * the dialogs and the progress fragment; buildGui must then be called with a view holding the
 * header ids before any title, close, reload or menu-button method. Loading is tracked by a
 * counter plus a set of attached tasks, and every show or dismiss call ends in
 * handleSpinnerShowing, which shows the spinner while the counter is above zero and dismisses it
 * otherwise. Failures from NetworkAsyncTask callbacks go to the info dialog, to an FBManager or to
 * an error log, and navigation casts the host activity to MainActivity, so the fragment must live
 * inside it.
 */
package lt.telnolor.daldatro.general;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookSdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lt.telnolor.daldatro.asynctasks.BaseAsyncTask;
import lt.telnolor.daldatro.asynctasks.EventShareEmailAsync;
import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.daldatro.interfaces.IEventShareEmailListener;
import lt.telnolor.daldatro.interfaces.IRequestListener;
import lt.telnolor.daldatro.main.MainFragment;
import lt.telnolor.daldatro.models.ShareEventEmailResponse;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.LocaleTextView;
import lt.telnolor.daldatro.ui.widgets.ProgressDialogFragment;
import lt.telnolor.daldatro.ui.widgets.DaldatroDialog;
import lt.telnolor.daldatro.ui.widgets.DaldatroDialogConfirm;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.FBManager;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.model.logger.ErrorLoggingModel;
import lt.telnolor.tiketaapp.model.social.SocialAction;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.telnolor.tiketaapp.network.user.UpdateTokenAsyncTask;
import lt.daldatro.app.R;

/**
 * Abstract because subclasses supply the layout and call buildGui themselves; the many listener
 * interfaces let a subclass pass this as the callback for dialogs, network tasks, Facebook and
 * social actions.
 */
public abstract class BaseFragment extends Fragment implements
        IDialogConfirmListener,
        IEventShareEmailListener,
        IRequestListener,
        NetworkAsyncTask.CancelListener,
        LoadingStateListener,
        NetworkAsyncTask.RequestListener,
        FBManager.FBBaseCallback,
        SocialAction.ISocialListener,
        BaseEntityModel.FailureObserver,
        ProgressDialogFragment.ProgressDialogListener {

    /**
     * Tag given to the confirm dialog by showLoginDialog; dialogConfirmed(int) maps it to pushing
     * LoginFragment.
     */
    public static final int DIALOG_LOGIN_TAG = 11112;
    /**
     * Tag used by showConnectFacebookDialog; on confirm it also leads to LoginFragment.
     */
    public static final int DIALOG_CONNECT_FACEBOOK_TAG = 11114;

    /**
     * Subclasses add their loaders here; onStop cancels each non-null entry. Recreated empty on
     * every onAttach.
     */
    protected ArrayList<BaseAsyncTask> usedLoaders;
    /**
     * Created on the first server error and reused for later ones.
     */
    private ErrorLoggingModel mErrorLoggingModel;

    protected DaldatroApplication app;

    /**
     * Filled in buildGui from the colour resources; zero until then.
     */
    protected int whiteColor, blackColor;
    /**
     * Loaded from the asset fonts in buildGui; the header itself takes its fonts from TFLoader
     * instead.
     */
    protected Typeface oswaldRegular, oswaldBold, oswaldLight;

    //Menu
    protected LocaleTextView menuHeader;
    /**
     * Header views are looked up in buildGui; the methods that use them dereference them directly,
     * so buildGui has to run first.
     */
    protected CustomGradientButton menuTextRight;
    protected Button menuButtonLeft;
    protected Button menuButtonRight;
    protected Button menuButtonClose, menuButtonReload;
    protected ImageView menuLogo;

    /**
     * Created in onAttach without a Looper argument, so it posts to the thread that ran onAttach;
     * buildGui uses it for the delayed icon choice.
     */
    protected Handler handler;

    /**
     * Created lazily in onRequestFail for Facebook errors; onActivityResult forwards results only
     * once it exists.
     */
    protected FBManager fbManager;

    /**
     * One dialog reused for all info and error messages; each showDialog call overwrites its
     * fields before showing.
     */
    protected DaldatroDialog dialog;
    /**
     * Shared confirm dialog; every showDialogConfirm overload dismisses it first if it is already
     * visible.
     */
    private DaldatroDialogConfirm dialogConfirm;
    /**
     * Kept so the completion callback can remove the same task from the spinner's task set.
     */
    private EventShareEmailAsync emailShareAsync;

    /**
     * Used to hide the soft keyboard on touches outside inputs and before going back.
     */
    protected InputMethodManager imm;

    /**
     * Set true on the first fresh view creation; nothing in this class resets it.
     */
    protected boolean mAlreadyLoaded;
    /**
     * Number of outstanding loading operations; the spinner shows while it is above zero, and each
     * decrement is guarded so it never drops below zero.
     */
    private int loadingOperations = 0;

    //Whether the fragment was restored from a saved state
    protected boolean isFromInstance = false;

    /**
     * Tasks that the user can cancel through the progress dialog; onProgressCancel cancels and
     * clears them.
     */
    private Set<AsyncTask> mAttachedNetworkTasks;
    /**
     * Single spinner fragment, created in onActivityCreated and shown under the tag "DialogTAG".
     */
    private ProgressDialogFragment progressDialogFragment;

    /**
     * Both collections are rebuilt here, so tasks registered during an earlier attachment are
     * forgotten. The application must be a DaldatroApplication or the cast throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        usedLoaders = new ArrayList<>();
        mAttachedNetworkTasks = new HashSet<>();
        app = (DaldatroApplication) getActivity().getApplication();

        // Initialises the Facebook SDK only once per process; later attaches skip it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(app);
        }

        handler = new Handler();
        //TAP, kad keyboardas nusileistu
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag only changes on a creation without saved state; a restored fragment keeps
        // whatever value it already had.
        if (savedInstanceState == null && !mAlreadyLoaded) {
            mAlreadyLoaded = true;
        }
    }

    /**
     * Looks the id up inside this fragment's root view, so it must run after the view exists; an
     * id that is not found is ignored.
     */
    public void setupKeyboardListener(int layoutId) {
        View view = getView().findViewById(layoutId);
        if (view != null) {
            setupKeyboardListener(view);
        }
    }

    /**
     * Walks the view tree depth first and attaches a touch listener to every view that is not an
     * EditText, so touching anywhere outside an input field hides the keyboard. Any touch listener
     * those views already had is replaced.
     */
    public void setupKeyboardListener(View layout) {
        //Setup keyboard hiding on touch
        if (!(layout instanceof EditText)) {
            layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both checks guard against touches arriving after the fragment lost its view
                    // or before onAttach set imm.
                    if (imm != null && getView() != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    // Returning false leaves the event unconsumed, so clicks and scrolling on the
                    // touched view still work.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (layout instanceof ViewGroup) {

            // Children are visited even when the group itself got the listener, so nested layouts
            // are covered too.
            for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {

                View innerView = ((ViewGroup) layout).getChildAt(i);

                setupKeyboardListener(innerView);
            }
        }
    }

    /**
     * The dialogs and the spinner fragment are built here rather than in onAttach, and each call
     * replaces them with new instances. isFromInstance is true only when the activity was
     * recreated from saved state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isFromInstance = savedInstanceState != null;
        Utils.print(getClass().getName() + " fragment loaded");
        dialog = new DaldatroDialog(getActivity(), this);
        dialogConfirm = new DaldatroDialogConfirm(getActivity(), this);
        progressDialogFragment = ProgressDialogFragment.newInstance();
        progressDialogFragment.setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to the analytics tracker every time it becomes visible.
        trackView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the spinner, so operations still counted after onPause dismissed it are
        // shown again.
        handleSpinnerShowing();
    }

    /**
     * Only the dialog is dismissed; loadingOperations is kept, which is what lets onResume bring
     * the spinner back.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialogFragment != null && progressDialogFragment.isAdded()) {
            progressDialogFragment.dismiss();
        }
    }

    public interface IFacebookListener {
        void logFacebookAccount();
    }

    /**
     * Uses the fragment's own root view, so this overload needs onCreateView to have returned a
     * view.
     */
    protected void buildGui() {
        buildGui(getView());
    }

    /**
     * The view must contain menu_header, since its typeface is set without a null check; the other
     * header views may be missing until a method touches them.
     */
    protected void buildGui(View view) {
        whiteColor = getResources().getColor(R.color.going_white);
        blackColor = getResources().getColor(R.color.going_black);

        //Initialize typefaces
        oswaldRegular = Typeface.createFromAsset(getActivity().getAssets(), "OswaldRegular.ttf");
        oswaldBold = Typeface.createFromAsset(getActivity().getAssets(), "OswaldBold.ttf");
        oswaldLight = Typeface.createFromAsset(getActivity().getAssets(), "OswaldLight.ttf");

        menuHeader = (LocaleTextView) view.findViewById(R.id.menu_header);
        menuHeader.setTypeface(TFLoader.getOswaldLight());
        menuLogo = (ImageView) view.findViewById(R.id.daldatro_header_logo);
        menuButtonRight = (Button) view.findViewById(R.id.navigate_button_right);
        menuTextRight = (CustomGradientButton) view.findViewById(R.id.menu_right_button);

        menuButtonClose = (Button) view.findViewById(R.id.close_button);
        menuButtonReload = (Button) view.findViewById(R.id.reload_button);

        menuButtonLeft = (Button) view.findViewById(R.id.menu_button);

        // The icon is picked 20 ms later on the handler, so it reads the back stack count at that
        // moment rather than during buildGui. With an empty stack the menu icon is used; with any
        // entry, or with no fragment manager, the back icon is used.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getFragmentManager();
                if (fm != null &&  fm.getBackStackEntryCount() <= 0) {
                    menuButtonLeft.setBackgroundResource(R.drawable.button_menu);
                } else {
                    menuButtonLeft.setBackgroundResource(R.drawable.button_back_states);
                }
            }
        }, 20);
        showMenuButton();

    }

    /**
     * Same rule as the icon: an empty back stack calls MainActivity.toggle(), any entry goes back
     * one step.
     */
    private View.OnClickListener menuButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (getFragmentManager().getBackStackEntryCount() <= 0)
                ((MainActivity) getActivity()).toggle();
            else goBack();
        }
    };

    //GUI METODAI

    protected void showRightMenuButton(int stringId, View.OnClickListener listener) {
        // Passing 0 as the left drawable means no icon next to the text.
        showRightMenuButton(stringId, 0, listener);
    }

    /**
     * Sets font, click listener, upper-case localized text and an optional left icon on the right
     * header button, and makes it visible.
     */
    protected void showRightMenuButton(int stringId, int resLeft, View.OnClickListener listener) {
        menuTextRight.setTypeface(Typeface.create(TFLoader.getOswaldRegular(), Typeface.NORMAL));
        menuTextRight.setOnClickListener(listener);
        menuTextRight.setVisibility(View.VISIBLE);
        menuTextRight.setUpperCase(true);
        menuTextRight.setLocaleText(stringId);
        menuTextRight.setCompoundDrawablesWithIntrinsicBounds(resLeft, 0, 0, 0);

    }

    //LOGIC/EVENTS METODAI

    public void showDialog(String text) {
        // Dismisses any visible message first, then returns when the activity is gone or finishing
        // so no dialog is shown on a dead window. Subject, info text and custom content are
        // cleared so leftovers from an earlier call do not appear; OK text and dismiss listener
        // are left as they were.
        Utils.print("Showing error dialog");
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (getActivity() == null || getActivity().isFinishing()) return;
        dialog.resetSubject();
        dialog.setInfoText(null);
        dialog.setCustomContent(null);
        dialog.setPlainText(text);
        dialog.show();
    }

    /**
     * Shows only the custom view, with no text, subject or info line.
     */
    public void showDialog(ViewGroup custom) {
        showDialog(null, null, null, null, custom, null);
    }

    /**
     * Passing info text also disables the submit button, as handled in the six-argument overload.
     */
    public void showDialog(ViewGroup custom, String infoText) {
        showDialog(null, null, null, null, custom, infoText);
    }

    public void showDialog(String text, String subject) {
        showDialog(text, subject, null, null, null, null);
    }

    /**
     * General form used by the shorter overloads. A null ok keeps the previous OK label. A
     * non-null infoText shows the info line and disables the submit button; null removes the info
     * line. Unlike showDialog(String) it does not check whether the activity is finishing.
     */
    public void showDialog(String text, String subject, String ok, DialogInterface.OnDismissListener listener,
                           ViewGroup custom, String infoText) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (ok != null)
            dialog.setOkButtonText(ok);
        dialog.setPlainText(text);
        dialog.setSubject(subject);
        dialog.setOnDismissListener(listener);
        dialog.setCustomContent(custom);
        if (infoText != null) {
            dialog.setInfoText(infoText);
            dialog.enableSubmitButton(false);
        } else {
            dialog.setInfoText(null);
        }
        dialog.show();
    }

    /**
     * Uses the default info subject string as the heading.
     */
    protected void showInfoDialog(String text) {
        showDialog(text, Utils.getString(getActivity(), R.string.custom_dialog_default_subject_info));
    }


    /**
     * Counts one more operation and registers the task so cancelling the spinner cancels it.
     * Example: two calls give a count of 2; the spinner stays until both are dismissed.
     */
    protected void showProgressDialog(AsyncTask asyncTask) {
        loadingOperations++;
        mAttachedNetworkTasks.add(asyncTask);
        handleSpinnerShowing();
    }

    /**
     * Used for work without a task: the spinner becomes non-cancelable, since there is nothing the
     * cancel action could stop.
     */
    protected void showProgressDialog() {
        loadingOperations++;
        progressDialogFragment.setCancelable(false);
        handleSpinnerShowing();
    }

    /**
     * Decrement is clamped at zero, so an extra dismiss is harmless. Cancelability is restored for
     * later task-based loads.
     */
    protected void dismissProgressDialog() {
        if (loadingOperations > 0) {
            loadingOperations--;
        }
        progressDialogFragment.setCancelable(true);
        handleSpinnerShowing();
    }

    /**
     * Called by a NetworkAsyncTask when it is cancelled: releases its count and drops it from the
     * cancelable set.
     */
    @Override
    public void onCancelled(NetworkAsyncTask task) {
        if (loadingOperations > 0) {
            loadingOperations--;
        }
        mAttachedNetworkTasks.remove(task);
        handleSpinnerShowing();
    }

    /**
     * A null task is accepted; it lowers the count but removes nothing from the set.
     */
    protected void dismissSpinner(AsyncTask asyncTask) {
        if (loadingOperations > 0) {
            loadingOperations--;
        }
        mAttachedNetworkTasks.remove(asyncTask);
        handleSpinnerShowing();
    }

    /**
     * Shows the spinner only if it is neither shown nor added, so repeated calls with a positive
     * count do not stack dialogs. Any exception from show or dismiss, such as the fragment manager
     * refusing a commit, is printed and swallowed so a spinner problem never crashes the screen.
     */
    private void handleSpinnerShowing() {
        try {
            if (loadingOperations > 0) {
                if (!progressDialogFragment.isDialogShown() && !progressDialogFragment.isAdded()) {
                    progressDialogFragment.show(getFragmentManager(), "DialogTAG");
                }
            } else {
                progressDialogFragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant with a custom view and an info line: the default buttons are disabled and the tag is
     * 0. show() runs before the text, listener, subject and button titles are set, so those
     * setters apply to the already visible dialog.
     */
    protected void showDialogConfirm(ViewGroup customLayoutView, String infoText, IDialogConfirmListener listener) {
        if (dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
        dialogConfirm.setDisableDefaultButtons(true);
        dialogConfirm.setInfoText(infoText);
        dialogConfirm.setTag(0);
        dialogConfirm.setCancelable(true);
        dialogConfirm.setCustomContentView(customLayoutView);
        dialogConfirm.show();
        dialogConfirm.setPlainText(null);
        dialogConfirm.setListener(listener);
        dialogConfirm.setSubject(null);
        dialogConfirm.setOkTitle(null);
        dialogConfirm.setCancelTitle(null);
    }

    /**
     * Full form behind the text-based overloads; null ok or cancel titles are passed through to
     * the dialog as they are, and the tag comes back in the listener's dialogConfirmed(int).
     */
    public void showDialogConfirm(String text, String subject, String ok, String cancel, IDialogConfirmListener listener, int tag, ViewGroup customLayoutView) {
        if (dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
        dialogConfirm.setInfoText(null);
        dialogConfirm.setDisableDefaultButtons(false);
        dialogConfirm.setTag(tag);
        dialogConfirm.setCancelable(true);
        dialogConfirm.setCustomContentView(customLayoutView);
        dialogConfirm.show();
        dialogConfirm.setPlainText(text);
        dialogConfirm.setListener(listener);
        dialogConfirm.setSubject(subject);
        dialogConfirm.setOkTitle(ok);
        dialogConfirm.setCancelTitle(cancel);
    }

    /**
     * No custom view and no button titles; the listener and tag are passed through.
     */
    public void showDialogConfirm(String text, String subject, IDialogConfirmListener listener, int tag) {
        showDialogConfirm(text, subject, null, null, listener, tag, null);
    }

    /**
     * Custom view only, with the default buttons enabled.
     */
    public void showDialogConfirm(ViewGroup customView, IDialogConfirmListener listener, int tag) {
        showDialogConfirm(null, null, null, null, listener, tag, customView);
    }

    /**
     * Same as the custom-view overload but lets the caller make the dialog non-cancelable.
     */
    public void showDialogConfirm(ViewGroup customView, IDialogConfirmListener listener, int tag, boolean cancelableDialog) {
        if (dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
        dialogConfirm.setInfoText(null);
        dialogConfirm.setDisableDefaultButtons(false);
        dialogConfirm.setTag(tag);
        dialogConfirm.setCancelable(cancelableDialog);
        dialogConfirm.setCustomContentView(customView);
        dialogConfirm.show();
        dialogConfirm.setPlainText(null);
        dialogConfirm.setListener(listener);
        dialogConfirm.setSubject(null);
        dialogConfirm.setOkTitle(null);
        dialogConfirm.setCancelTitle(null);
    }

    /**
     * Uses this fragment as listener with tag 0, so confirming reaches the default branch of
     * dialogConfirmed(int) unless a subclass overrides it.
     */
    public void showDialogConfirm(String text, String subject) {
        showDialogConfirm(text, subject, null, null, this, 0, null);
    }

    /**
     * Same, but with a caller-chosen tag for dialogConfirmed(int) to switch on.
     */
    public void showDialogConfirm(String text, String subject, int tag) {
        showDialogConfirm(text, subject, null, null, this, tag, null);
    }

    /**
     * Confirming this dialog pushes LoginFragment through dialogConfirmed(int).
     */
    public void showLoginDialog() {
        showDialogConfirm(getString(R.string.login_question), getString(R.string.share_not_logged_in), null, null, this, DIALOG_LOGIN_TAG, null);
    }

    /**
     * The Facebook-connect prompt uses its own tag, which also resolves to LoginFragment.
     */
    public void showConnectFacebookDialog() {
        showDialogConfirm(getString(R.string.login_connect_daldatro), getString(R.string.not_connected_to_facebook), null, null, this, DIALOG_CONNECT_FACEBOOK_TAG, null);
    }

    /**
     * Returns false and shows the login prompt only for NO_LOGIN; the dialog is a side effect of
     * the check.
     */
    public boolean checkUserLogin() {
        if (app.getUserLoginType() == lt.telnolor.daldatro.utils.Enum.UserLoginType.NO_LOGIN) {
            showLoginDialog();
            return false;
        }
        return true;
    }

    /**
     * Only LOGIN_DALDATRO is blocked here. Every other login type, including NO_LOGIN, passes.
     */
    public boolean checkUserFacebook() {
        if (app.getUserLoginType() == lt.telnolor.daldatro.utils.Enum.UserLoginType.LOGIN_DALDATRO) {
            showConnectFacebookDialog();
            return false;
        }
        return true;
    }

    /**
     * Order matters: the login check runs first, so a user with no login sees only the login
     * prompt. Example: a LOGIN_DALDATRO user passes the first check, fails the second, sees the
     * Facebook-connect prompt and gets false.
     */
    @Override
    public boolean isSocialActionAllowed() {
        if (!checkUserLogin()) {
            return false;
        }

        if (!checkUserFacebook()) {
            return false;
        }

        return true;
    }

    /**
     * getClass() reports the concrete subclass, so each screen is tracked under its own class.
     */
    private void trackView() {
        app.getGaInfo().trackView(getClass());
    }


    /**
     * Both built-in tags push LoginFragment under "loginTag" with back stack, so back returns
     * here; other tags only log and are meant for subclasses.
     */
    @Override
    public void dialogConfirmed(int tag) {
        // A confirmation arriving after detach is ignored, since the MainActivity cast would fail.
        if (getActivity() == null) return;
        switch (tag) {
            case DIALOG_CONNECT_FACEBOOK_TAG:
                ((MainActivity) getActivity()).pushFragment(new LoginFragment(), "loginTag", true);
                break;
            case DIALOG_LOGIN_TAG:
                ((MainActivity) getActivity()).pushFragment(new LoginFragment(), "loginTag", true);
                break;
            default:
                Utils.print("Dialog confirmed. Please override this.");
                break;
        }
    }

    /**
     * Default no-op callbacks from the confirm listener; subclasses override the ones they need.
     */
    @Override
    public void dialogConfirmed() {
        Utils.print("Dialog confimed. Please override this!");
    }

    @Override
    public void dialogCanceled() {
        Utils.print("Dialog cancelled. Please override this!");
    }


    /**
     * Goes back only when the fragment in content_frame has the same tag as this one, so a
     * fragment that is no longer on top does not pop another screen. A null tag never pops.
     */
    public void popMeOut() {
        String tag = getFragmentManager().findFragmentById(R.id.content_frame).getTag();
        if (tag != null) {
            if (tag.equals(getTag())) {
                ((MainActivity) getActivity()).goBack();
            }
        }
    }

    /**
     * Same top-of-stack check, with the transition animation chosen by the caller.
     */
    public void popMeOut(boolean animated) {
        String tag = getFragmentManager().findFragmentById(R.id.content_frame).getTag();
        if (tag != null) {
            if (tag.equals(getTag())) {
                ((MainActivity) getActivity()).goBack(animated);
            }
        }
    }


    /**
     * Does nothing when detached, otherwise delegates to MainActivity.
     */
    public void pushFragment(Fragment frag, String tag, boolean addToBackStack) {
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).pushFragment(frag, tag, addToBackStack);
    }

    /**
     * Shorthand that never adds the transaction to the back stack.
     */
    public void pushFragment(Fragment frag, String tag) {
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).pushFragment(frag, tag, false);
    }

    /**
     * Uses the given activity instead of getActivity(), so it works while this fragment is
     * detached; act must be a MainActivity.
     */
    public void pushFragment(FragmentActivity act, Fragment frag, String tag, boolean addToBackStack) {
        ((MainActivity) act).pushFragment(frag, tag, addToBackStack);
    }


    /**
     * Builds the "Event/ShowEmailShare" request with SID and ShareType, adding UID only when a
     * user id exists. The task is registered with the spinner before execute, so cancelling the
     * spinner can stop it.
     */
    public void shareEventOnEmail(String eventId, String shareMethod) {
        ApiRequestWrapper wrapper = new ApiRequestWrapper();
        Log.d("USER ID", String.valueOf(app.getUserId_2()));
        if (app.getUserId_2() != null)
            wrapper.addParameter("UID", String.valueOf(app.getUserId_2()));
        wrapper.setRequest("Event/ShowEmailShare");
        wrapper.addParameter("SID", String.valueOf(eventId));
        wrapper.addParameter("ShareType", shareMethod);

        emailShareAsync = new EventShareEmailAsync(this, wrapper);
        showProgressDialog(emailShareAsync);
        emailShareAsync.execute();
    }

    /**
     * The spinner is released first, so it closes even when the mail intent fails. Subject and
     * HTML body from the response go into an ACTION_SEND chooser; with no mail app a toast is
     * shown. A NullPointerException anywhere in the block is caught and the response's error
     * message is printed instead.
     */
    @Override
    public void eventEmailShareCompleted(ShareEventEmailResponse response) {

        try {
            dismissSpinner(emailShareAsync);

            Intent sendMail = new Intent(Intent.ACTION_SEND);
            sendMail.setType("message/html");
            sendMail.putExtra(Intent.EXTRA_SUBJECT, response.getSubject());

            sendMail.putExtra(Intent.EXTRA_TEXT  , Html.fromHtml(response.getBody()));
            try {
                startActivity(Intent.createChooser(sendMail, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "There are no email clients installed.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException e) {
            Utils.print(response.getErrorMessage());
        }
    }

    /**
     * Looks the title view up in the activity's layout, not the fragment's.
     */
    protected void setBlackTitle(String titleText) {
        setBlackTitle(titleText, (TextView) getActivity().findViewById(R.id.event_title_text));
    }

    /**
     * The view is made visible even when the text is null. The shader is a vertical gradient from
     * white at the top to buy_title_gradient_end at the text size: with 40 px text it spans y 0 to
     * 40, and CLAMP keeps the end colour below that.
     */
    protected void setBlackTitle(String titleText, TextView titleView) {

        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleText == null || titleView == null) return;
        LinearGradient test = new LinearGradient(0.0F, 0.0F, 0.0F, titleView.getTextSize(), new int[]{
                getActivity().getResources().getColor(android.R.color.white),
                getActivity().getResources().getColor(R.color.buy_title_gradient_end)},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        titleView.getPaint().setShader(test);
        titleView.setTypeface(TFLoader.getOswaldBold());
        titleView.setText(titleText);
    }

    /**
     * Resource-id form; fitText false keeps the header's layout width.
     */
    public void setTitle(int resId) {
        setTitle(resId, false);
    }

    /**
     * A resId of 0 makes the private overload use the string.
     */
    public void setTitle(String title) {
        setTitle(title, 0, false);
    }

    public void setTitle(int resId, boolean fitText) {
        setTitle(null, resId, fitText);
    }

    /**
     * A positive resId wins over title; with neither, the previous text stays but is still forced
     * upper case and shown. With fitText the width becomes wrap-content and the RIGHT_OF and
     * LEFT_OF rules are cleared by passing 0 as anchor, so the title is no longer stretched
     * between neighbours.
     */
    private void setTitle(String title, int resId, boolean fitText) {
        if (resId > 0) {
            menuHeader.setLocaleText(resId);
        } else if (title != null) {
            menuHeader.setText(title);
        }
        menuHeader.setUpperCase(true);
        menuHeader.setVisibility(View.VISIBLE);

        if (fitText) {
            //Make title width wrap content
            RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) menuHeader.getLayoutParams();
            titleLp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleLp.addRule(RelativeLayout.RIGHT_OF, 0);
            titleLp.addRule(RelativeLayout.LEFT_OF, 0);
        }
    }


    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the header.
     */
    protected void setClose(boolean visible) {
        if (visible) {
            menuButtonClose.setVisibility(View.VISIBLE);
        } else {
            menuButtonClose.setVisibility(View.GONE);
        }
    }

    protected void setReload(boolean visible) {
        if (visible) {
            menuButtonReload.setVisibility(View.VISIBLE);
        } else {
            menuButtonReload.setVisibility(View.GONE);
        }
    }


    /**
     * Attaches the shared listener that either toggles the menu or goes back, depending on the
     * back stack.
     */
    public void showMenuButton() {
        menuButtonLeft.setVisibility(View.VISIBLE);

        //Click back
        menuButtonLeft.setOnClickListener(menuButtonListener);
    }
    /**
     * The listener is cleared as well, so the hidden button cannot fire.
     */
    public void hideMenuButton() {
        menuButtonLeft.setVisibility(View.GONE);
        menuButtonLeft.setOnClickListener(null);
    }

    /**
     * Hides the keyboard before leaving; this overload needs an attached MainActivity.
     */
    public void goBack() {
        if( imm != null && getView() != null )
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        ((MainActivity) getActivity()).goBack();
    }

    /**
     * Skips the navigation when detached.
     */
    public void goBack(boolean animated) {
        if( imm != null && getView() != null )
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).goBack(animated);
        }
    }

    /**
     * Cancels each registered loader with interruption before the fragment stops. The list is not
     * cleared, and null entries are skipped.
     */
    @Override
    public void onStop() {
        for (BaseAsyncTask asyncLoader : usedLoaders)
            if (asyncLoader != null)
                asyncLoader.cancel(true);

        super.onStop();
    }

    /**
     * Bridges task start into the spinner counter; each started load needs a matching onLoadEnded
     * to bring the count back.
     */
    @Override
    public void onLoadStarted(NetworkAsyncTask networkAsyncTask) {
        showProgressDialog(networkAsyncTask);
    }

    @Override
    public void onLoadEnded(NetworkAsyncTask networkAsyncTask) {
        dismissSpinner(networkAsyncTask);
    }

    /**
     * A null message falls back to the general error text. dismissSpinner(null) lowers the count
     * without removing any task.
     */
    @Override
    public void onRequestExceptionFail(String message) {
        showDialog(message == null ? getString(R.string.custom_dialog_error_general) : message);
        dismissSpinner(null);
    }

    /**
     * A detached fragment ignores the failure and returns before dismissSpinner, so the count is
     * left unchanged in that case.
     */
    @Override
    public void onRequestFail(NetworkAsyncTask task, NetworkError error) {
        if (!isAdded()) return;

        // FACEBOOK errors go to a lazily created FBManager by code; USER errors show the server's
        // message; SERVER errors show a generic text and log path and parameters; INTERNAL and
        // NO_NETWORK show fixed strings. Any other type shows nothing.
        switch (error.getType()) {
            case FACEBOOK:
                if (fbManager == null) {
                    fbManager = new FBManager(this);
                }
                fbManager.handleError(error.getCode());
                break;
            case USER:
                showDialog(error.getMessage());
                break;
            case SERVER:
                showDialog(getString(R.string.custom_dialog_error_general));
                publishErrorLog(error.getMessage(), task.getRequest().getPath(), task.getRequest().getRequestParameters().toString());
                break;
            case INTERNAL:
                showDialog(getString(R.string.custom_dialog_error_interal));
                break;
            case NO_NETWORK:
                showDialog(getString(R.string.custom_dialog_error_nointernet));
                break;
        }
        // Releases one count for the failed request; the task itself stays in the cancelable set.
        dismissSpinner(null);
    }

    //Log API error
    private void publishErrorLog(String errorMessage, String path, String params) {
        // Reuses one model: the message, path and parameters are formatted and then load() is
        // called on it.
        if (mErrorLoggingModel == null) {
            mErrorLoggingModel = new ErrorLoggingModel();
        }
        mErrorLoggingModel.formErrorMessage(errorMessage, path, params);
        mErrorLoggingModel.load();
    }

    /**
     * The base handling only shows an info dialog when the response carries a message; subclasses
     * override it to read their data.
     */
    @Override
    public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
        if (response.getMessage() != null)
            showInfoDialog(response.getMessage());
    }

    /**
     * Forwards results to FBManager only if one was created, such as after a Facebook error in
     * onRequestFail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fbManager != null) {
            fbManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets this fragment as the task's loading listener, so its start and end reach this
     * fragment's loading callbacks.
     */
    @Override
    public void refreshFacebookToken(String facebook_access_token) {
        UpdateTokenAsyncTask task = new UpdateTokenAsyncTask(facebook_access_token);
        task.setLoadingStateListener(this);
        task.execute();
    }

    /**
     * Called when the user cancels the spinner. Every attached task not already cancelled is
     * cancelled with interruption, then the set is emptied; loadingOperations is not changed here.
     */
    @Override
    public void onProgressCancel() {
        handleSpinnerShowing();
        for (AsyncTask asyncTask : mAttachedNetworkTasks) {
            if (asyncTask != null && !asyncTask.isCancelled()) {
                asyncTask.cancel(true);
            }
        }
        mAttachedNetworkTasks.clear();
    }

    /**
     * Sizes the buffer from available(), does a single read and decodes with the platform default
     * charset. Any exception is printed and the method returns null.
     */
    public String getRawStringFromResource(int resourceId) {
        try {
            InputStream raw = getResources().openRawResource(resourceId);
            byte[] raw_file = new byte[raw.available()];
            raw.read(raw_file);
            raw.close();
            return new String(raw_file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Standartinis fragmentas, kuris bus is karto atidarytas.
     */
    protected void pushDefaultFragment() {
        // Pushes MainFragment under "mainTag" without adding it to the back stack.
        pushFragment(new MainFragment(), "mainTag");
    }

    /**
     * Delegates to the host MainActivity; requires the fragment to be attached.
     */
    protected int getScreenOrientation() {
        return ((MainActivity) getActivity()).getScreenOrientation();
    }
}
