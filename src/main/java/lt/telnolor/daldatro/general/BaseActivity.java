/*
 * Adds a sliding side menu to every activity that extends this class. onCreate places a new
 * MenuFragment in the menu frame and sets the menu's shadow and behind offset. Swipe sliding is
 * switched on when the menu opens and off when it closes. toggle calls menuAppear on the menu
 * fragment before each open or close.
 */
package lt.telnolor.daldatro.general;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import lt.daldatro.app.R;

public class BaseActivity extends SlidingFragmentActivity {
    protected SlidingMenu sm;

    protected MenuFragment mFrag;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBehindContentView(R.layout.menu_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mFrag = new MenuFragment();
        transaction.replace(R.id.menu_frame, mFrag);
        // Allowing state loss means the commit does not throw if the activity state has already
        // been saved, but the transaction may then be lost.
        transaction.commitAllowingStateLoss();

        sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
        // While the menu is closed, swiping is disabled, so only toggle can open it.
        sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                sm.setSlidingEnabled(true);
            }
        });
        sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                sm.setSlidingEnabled(false);
            }
        });

    }

    @Override
    public void toggle() {
        // mFrag is assigned in onCreate, so toggle must not be called before onCreate.
        mFrag.menuAppear();
        super.toggle();
    }
}
