/*
 * Serves a fixed list of prebuilt BestOfferFragment pages to a ViewPager, handing each page the
 * shared listener whenever the pager asks for it.
 */
package lt.telnolor.daldatro.main;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import lt.telnolor.daldatro.interfaces.BestOfferListener;

public class BestOfferPagerAdapter extends FragmentPagerAdapter {

    private List<BestOfferFragment> fragments;
    private BestOfferListener mListener;

    public BestOfferPagerAdapter(FragmentManager fm, List<BestOfferFragment> fList, BestOfferListener listener) {
        super(fm);
        this.fragments = fList;
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie within the list. The callback is attached on every call because
        // the fragments do not keep it in their arguments.
        BestOfferFragment f = fragments.get(position);
        f.setCallback(mListener);
        return f;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved for restoring pages.
        return null;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of an exception.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no page keeps its position, so notifyDataSetChanged
        // makes it rebuild every page.
        return POSITION_NONE;
    }
}
