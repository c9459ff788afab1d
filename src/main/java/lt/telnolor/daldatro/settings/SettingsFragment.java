/*
 * Builds the settings menu, whose visible buttons depend on how the user is logged in.
 * onActivityCreated gives every direct LocaleButton child, plus the two account entries, the same
 * font and this fragment as click listener. It then sets the title, menu button and keyboard
 * listener. onResume recomputes which children are visible from app.getUserLoginType(). onClick
 * routes each button ID to a pushed fragment or to the logout dialog.
 */
package lt.telnolor.daldatro.settings;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.daldatro.settings.account.SettingsAccountDaldatroFragment;
import lt.telnolor.daldatro.settings.messages.SettingsMessagesFragment;
import lt.telnolor.daldatro.ui.widgets.LocaleButton;
import lt.telnolor.daldatro.utils.Enum.SliderPos;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.daldatro.app.R;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.settings_fragment, container, false);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Buttons are wired here because getView() is only non-null once onCreateView has
        // returned.
        super.onActivityCreated(savedInstanceState);
        setupSettingsButtons();
        buildGui();
    }

    @Override
    protected void buildGui() {
        super.buildGui();
        setupKeyboardListener(R.id.container);
        setTitle(R.string.settings_title, true);
        showMenuButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so after a login or logout in a pushed fragment the visible
        // buttons match the new state when the user returns.
        configureLayoutByLoginState(app.getUserLoginType());
    }

    /**
     * Hides every direct child first, then shows only the set for the given type. For example,
     * NO_LOGIN shows three buttons (both logins and rules). LOGIN_FB shows five: connect daldatro,
     * fb account, rules, messages and logout. A null type makes the enum switch throw
     * NullPointerException.
     */
    private void configureLayoutByLoginState(UserLoginType loginType) {
        ViewGroup contentView = (ViewGroup) getView().findViewById(R.id.settings_content_view);
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            contentView.getChildAt(i).setVisibility(View.GONE);
        }

        // Both name labels are found once and filled only in the cases that show the matching
        // account.
        TextView daldatroNameView = (TextView) contentView.findViewById(R.id.settings_label_daldatro_account_name);
        TextView fbNameView = (TextView) contentView.findViewById(R.id.settings_label_fb_account_name);

        // A constant with no case leaves every child hidden.
        switch (loginType) {
            case NO_LOGIN:
                contentView.findViewById(R.id.settings_button_login_daldatro).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_login_fb).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_rules).setVisibility(View.VISIBLE);
                break;
            case LOGIN_DALDATRO:
                daldatroNameView.setText(app.getUserInfo().getUserDaldatroEmail());
                contentView.findViewById(R.id.settings_button_account_daldatro).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_connect_fb).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_rules).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_messages).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_logout).setVisibility(View.VISIBLE);
                break;
            case LOGIN_FB:
                fbNameView.setText(app.getUserInfo().getUserFacebookEmail());
                contentView.findViewById(R.id.settings_button_connect_daldatro).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_account_fb).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_rules).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_messages).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_logout).setVisibility(View.VISIBLE);
                break;
            // Both accounts are linked, so both names are filled and neither connect button is
            // shown.
            case LOGIN_BOTH:
                daldatroNameView.setText(app.getUserInfo().getUserDaldatroEmail());
                fbNameView.setText(app.getUserInfo().getUserFacebookEmail());
                contentView.findViewById(R.id.settings_button_account_daldatro).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_account_fb).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_rules).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_messages).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.settings_button_logout).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Visits every direct child of the content view and wires only those whose class is exactly
     * LocaleButton. The == check on getClass() skips subclasses and plain Buttons.
     */
    private void setupSettingsButtons() {
        ViewGroup contentView = (ViewGroup) getView().findViewById(R.id.settings_content_view);
        for (int i = 0; i < contentView.getChildCount(); i++) {
            if (contentView.getChildAt(i).getClass() == LocaleButton.class) {
                setupSettingsButton((LocaleButton) contentView.getChildAt(i));
            }
        }

        ((TextView) contentView.findViewById(R.id.settings_label_daldatro_account_name)).setTypeface(TFLoader.getAkzidenzGroteskRoman());
        ((TextView) contentView.findViewById(R.id.settings_label_daldatro_account)).setTypeface(TFLoader.getOswaldRegular());
        ((TextView) contentView.findViewById(R.id.settings_label_fb_account_name)).setTypeface(TFLoader.getAkzidenzGroteskRoman());
        ((TextView) contentView.findViewById(R.id.settings_label_fb_account)).setTypeface(TFLoader.getOswaldRegular());

        // The two account entries get this listener directly, whatever their class.
        contentView.findViewById(R.id.settings_button_account_daldatro).setOnClickListener(this);
        contentView.findViewById(R.id.settings_button_account_fb).setOnClickListener(this);
    }

    private void setupSettingsButton(Button button) {
        button.setTypeface(TFLoader.getOswaldRegular());
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Routes by view ID. An ID with no case, or the fb account entry, does nothing.
        switch (view.getId()) {
            case R.id.settings_button_account_daldatro:
                // The account fragment is not pushed on click. Its model is loaded, and the push
                // happens only when the model calls onEntitySet. Loading state and failures are
                // reported back to this fragment.
                final SettingsAccountDaldatroFragment accountDaldatroFragment = new SettingsAccountDaldatroFragment();
                accountDaldatroFragment.getModel().setLoadingStateListener(this);
                accountDaldatroFragment.getModel().load();
                accountDaldatroFragment.getModel().setFailureObserver(this);
                accountDaldatroFragment.getModel().setEntityObserver(new BaseEntityModel.EntityObserver() {
                    @Override
                    public void onEntitySet(BaseEntityModel entityModel) {
                        pushFragment(accountDaldatroFragment, "settingsAccountTag", true);
                    }
                });
                break;
            // Both connect buttons open the login fragment with its default slider position.
            case R.id.settings_button_connect_daldatro:
            case R.id.settings_button_connect_fb:
                pushFragment(new LoginFragment(), "loginTag", true);
                break;
            // The login buttons preselect the slider, DALDATRO here and FACEBOOK below, before
            // pushing.
            case R.id.settings_button_login_daldatro:
                LoginFragment loginDaldatroFragment = new LoginFragment();
                loginDaldatroFragment.setSliderPos(SliderPos.DALDATRO);
                pushFragment(loginDaldatroFragment, "loginTag", true);
                break;
            case R.id.settings_button_login_fb:
                LoginFragment loginFbFragment = new LoginFragment();
                loginFbFragment.setSliderPos(SliderPos.FACEBOOK);
                pushFragment(loginFbFragment, "loginTag", true);
                break;
            case R.id.settings_button_rules:
                RulesFragment rulesFragment = new RulesFragment();
                pushFragment(rulesFragment, "rulesTag", true);
                break;
            case R.id.settings_button_messages:
                pushFragment(new SettingsMessagesFragment(), "settingsMessages", true);
                break;
            case R.id.settings_button_logout:
                // Logout needs confirmation. On confirm the user is logged out, then popBackStack
                // with a null name and POP_BACK_STACK_INCLUSIVE clears every back stack entry.
                // After that the default fragment is pushed. Cancelling, or the confirm overload
                // that takes a parameter, changes nothing.
                showDialogConfirm(null, getString(R.string.logout_confirm), new IDialogConfirmListener() {
                    @Override
                    public void dialogConfirmed() {
                        app.logoutUser();
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        pushDefaultFragment();
                    }

                    @Override
                    public void dialogConfirmed(int parameter) {

                    }

                    @Override
                    public void dialogCanceled() {

                    }
                }, 0);
                break;
            // This ID has its click listener set, but the click has no action.
            case R.id.settings_button_account_fb:
                break;
        }

    }
}
