/*
 * Fragment pager with two gallery tabs: documents at position 0 and business cards at 1, each a
 * GalleryFragment given its position as its type. It keeps its own list of live fragments. The
 * list is filled both when getItem creates a fragment and when the fragment manager hands back a
 * kept one, and trimmed in destroyItem. getFragments lets callers reach the fragment behind each
 * tab.
 */
package de.lanlanix.steinbook.adapters;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import de.lanlanix.steinbook.APP;
import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.fragments.GalleryFragment;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private List<GalleryFragment> fragments = new ArrayList<>();

    public GalleryPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        GalleryFragment fragment = new GalleryFragment();
        // The page position doubles as the gallery type, matching GalleryAdapter's 0 for documents
        // and 1 for business cards.
        fragment.setType(i);

        // The fragment is listed at its page index, so getFragments().get(position) finds the
        // fragment for that tab.
        fragments.add(i, fragment);
        return fragments.get(i);
    }

    /**
     * After a rotation the fragment manager hands back the fragments it kept, without getItem, so
     * they are listed here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryFragment fragment = (GalleryFragment) super.instantiateItem(container, position);
        // When super.instantiateItem created a new fragment, getItem has already listed it, and
        // the contains check keeps it from being added twice.
        if (!fragments.contains(fragment)) fragments.add(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // Removes by page index, matching how entries were inserted.
        fragments.remove( position );
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the application's resources, since this adapter is given no context of
        // its own.
        Resources resources = APP.getInstance().getResources();
        if (position == 0)
            return resources.getString( R.string.my_documents );
        else
            return resources.getString( R.string.business_cards );
    }

    public List<GalleryFragment> getFragments() {
        return fragments;
    }
}
