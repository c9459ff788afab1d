// Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.slidingmenu.lib.app),
// written from the calls this project makes; no registry serves that library.
package com.slidingmenu.lib.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window content is a SlidingMenu: setContentView puts the layout in
 * front and setBehindContentView puts the menu layout behind it, so both are found through
 * findViewById and can hold fragments.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;
    private boolean mMenuInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The support-library fragments the app was written for take a replaced fragment's view out
        // of the container at once (it fades out as a disappearing child), so the next screen's
        // getActivity().findViewById finds its own views only.
        FragmentManager.enableNewStateManager(false);
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    /**
     * The menu view becomes the window's content only here, so window features can still be
     * requested between setBehindContentView and setContentView.
     */
    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu.getContentFrame(), false));
        if (!mMenuInstalled) {
            mMenuInstalled = true;
            super.setContentView(mSlidingMenu);
        }
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu.getMenuFrame(), false));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    /**
     * The menu is installed as the window's content, below any action bar, so an action bar never
     * slides with the content here; the app shows none (FEATURE_NO_TITLE).
     */
    public void setSlidingActionBarEnabled(boolean enabled) {
    }
}
