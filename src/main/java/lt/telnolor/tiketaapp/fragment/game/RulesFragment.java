/*
 * Shows the game rules with agree and decline buttons. Declining pushes MainFragment; agreeing
 * stores acceptance in the shared UserInfo and opens MainGameFragment. Once the rules have been
 * accepted, the agreement buttons are hidden, so the screen only shows the rules.
 */
package lt.telnolor.tiketaapp.fragment.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.main.MainFragment;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.daldatro.app.R;

public class RulesFragment extends BaseFragment
{
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		final ViewGroup contentView = (ViewGroup)inflater.inflate(R.layout.game_rules_fragment, container, false);
		
		// The content view is built before the buttons are looked up in it.
		buildGui(contentView);
		final CustomGradientButton noButton = (CustomGradientButton)contentView.findViewById(R.id.noButton);
        noButton.setTypeface(oswaldRegular);
		noButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pushFragment(new MainFragment(), "mainTag");
			}
		});

		final CustomGradientButton yesButton = (CustomGradientButton)contentView.findViewById(R.id.yesButton);
        yesButton.setTypeface(oswaldRegular);
		yesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserInfo.sharedUserInfo().setTkClubGameRulesAccepted(true);
				// The flag is set before pushing, so the game fragment and later rules screens see
				// the rules as accepted.
				pushFragment(new MainGameFragment(), "clubGameTag", false);
			}
		});
		setTitle(R.string.rules_menu_button, true);
        final TextView rulesTitle = (TextView) contentView.findViewById(R.id.textViewTitle);
        rulesTitle.setTypeface(oswaldRegular);
        final TextView rulesContent = (TextView) contentView.findViewById(R.id.textViewContent);
        rulesContent.setTypeface(oswaldRegular);
		if(UserInfo.sharedUserInfo().isTkClubGameRulesAccepted())
		{
			// Hiding the container removes both buttons together.
			contentView.findViewById(R.id.agreeContainer).setVisibility(View.GONE);
		}
		return contentView;
	}
	
	@Override
	protected void buildGui()
	{
		super.buildGui();
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
	    super.onActivityCreated(savedInstanceState);
        buildGui();
    }
}
