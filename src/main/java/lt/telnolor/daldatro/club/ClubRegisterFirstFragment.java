/*
 * Shows the first club-registration step: six benefit lines with their fonts, a rules sentence
 * with a red clickable range that opens the rules dialog, and a Continue button. Continue goes
 * ahead only when the agree checkbox is ticked; otherwise an error dialog appears. When ticked, it
 * creates the form fragment, starts loading that fragment's model, and pushes the form only once
 * the model reports its entity. Load failures are routed to the form fragment.
 */
package lt.telnolor.daldatro.club;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.ui.widgets.InfoDialog;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

/**
 * First step of the club registration.
 * 
 * Shows the club benefits, the rules and a 'Continue' button for the full registration.
 */
public class ClubRegisterFirstFragment extends SimpleBaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are found through the activity, so the GUI is built here, once the content
        // view is attached.
        buildGui();
    }

    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.club_new_member, container, false); 
        
        return view;
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        showScaledFooter();
        setTitle(R.string.club_register_header_title, true);

        TextView tvBenefits = (TextView) getActivity().findViewById(R.id.club_benefits);
        TextView tvBenefit1 = (TextView) getActivity().findViewById(R.id.club_benefit_1);
        TextView tvBenefit2 = (TextView) getActivity().findViewById(R.id.club_benefit_2);
        TextView tvBenefit3 = (TextView) getActivity().findViewById(R.id.club_benefit_3);
        TextView tvBenefit4 = (TextView) getActivity().findViewById(R.id.club_benefit_4);
        TextView tvBenefit5 = (TextView) getActivity().findViewById(R.id.club_benefit_5);
        TextView tvBenefit6 = (TextView) getActivity().findViewById(R.id.club_benefit_6);

        TextView tvRules = (TextView) getActivity().findViewById(R.id.club_rules);
        // The span is built from the layout's current text, so it must run before anything
        // replaces that text.
        setSpannableInTerms(tvRules); 

        tvBenefits.setTypeface(TFLoader.getOswaldRegular());

        tvBenefit1.setTypeface(TFLoader.getOswaldLight());
        tvBenefit2.setTypeface(TFLoader.getOswaldLight());
        tvBenefit3.setTypeface(TFLoader.getOswaldLight());
        tvBenefit4.setTypeface(TFLoader.getOswaldLight());
        tvBenefit5.setTypeface(TFLoader.getOswaldLight());
        tvBenefit6.setTypeface(TFLoader.getOswaldLight());

        tvBenefit1.setText(Utils.getString(getActivity(), R.string.club_benefit_1));
        tvBenefit2.setText(Utils.getString(getActivity(), R.string.club_benefit_2));
        tvBenefit3.setText(Utils.getString(getActivity(), R.string.club_benefit_3));
        tvBenefit4.setText(Utils.getString(getActivity(), R.string.club_benefit_4));
        tvBenefit5.setText(Utils.getString(getActivity(), R.string.club_benefit_5));
        tvBenefit6.setText(Utils.getString(getActivity(), R.string.club_benefit_6));

        tvRules.setTypeface(TFLoader.getOswaldLight());

        // Setup the continue button click event
        TextView tvContinue = (TextView) getActivity().findViewById(R.id.club_btn_register_continue);
        tvContinue.setText(Utils.getString(getActivity(), R.string.continue_text));
        tvContinue.setTypeface(TFLoader.getOswaldRegular());

        tvContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox checkAgree = (CheckBox) getActivity().findViewById(R.id.check_read_rules);
                // A missing checkbox counts as not ticked.
                if (checkAgree != null && checkAgree.isChecked()) {
                    final ClubRegisterFormFragment registerFormFragment = new ClubRegisterFormFragment();
                    // This fragment shows the loading state while the form's model loads.
                    registerFormFragment.getModel().setLoadingStateListener(ClubRegisterFirstFragment.this);
                    registerFormFragment.getModel().load();
                    registerFormFragment.getModel().setEntityObserver(new BaseEntityModel.EntityObserver() {

                        @Override
                        public void onEntitySet(BaseEntityModel model) {

                            // The form fragment is pushed only here, so it never appears before
                            // its model has data.
                            pushFragment(registerFormFragment, "clubRegisterFormTag", true);
                        }
                    });
                    registerFormFragment.getModel().setFailureObserver(registerFormFragment);
                } else {
                    showDialog(Utils.getString(getActivity(), R.string.login_register_error_terms));
                }

            }
        });

    }

    private void setSpannableInTerms(TextView termTv) {
        // The plain text is copied into a SpannableString so spans can be attached.
        SpannableString spTerm = new SpannableString(termTv.getText().toString());
        // Characters 16..28 of the rules text become a red link that opens the rules dialog
        spTerm.setSpan(new InternalURLSpan(new View.OnClickListener(){
            private InfoDialog termsDialog;

            @Override
            public void onClick(View v) {
                // A new dialog is created on every tap.
                termsDialog = new InfoDialog(getActivity(), InfoDialog.TermsWindowType.TC_RULE);
                termsDialog.show();
            }

        }), 16, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, the TextView would not forward taps to the ClickableSpan.
        termTv.setMovementMethod(LinkMovementMethod.getInstance());
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
        // Colors the same range as the clickable span.
        spTerm.setSpan(fcsRed, 16, 28, 0);
        termTv.setText(spTerm);
    }
    
    /**
     * Adapts a View.OnClickListener to a ClickableSpan, passing the tapped TextView as the view.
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
