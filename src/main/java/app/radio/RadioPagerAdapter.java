/*
 * Supplies the four pages of a fragment pager, creating a new fragment for each position and
 * passing the shared StationListener to all four. Because every page is reported as changed, the
 * pager rebuilds its fragments whenever the adapter is notified.
 */
package app.radio;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import listener.StationListener;
import ui.fragments.AboutFragment;
import ui.fragments.FavoritesFragment;
import ui.fragments.HistoryFragment;
import ui.fragments.RecordingsFragment;
import ui.fragments.StationsFragment;

/**
 * Keeps the listener so each page can be created with it.
 */
public class RadioPagerAdapter extends FragmentStatePagerAdapter {
    private final StationListener listener;

    public RadioPagerAdapter(final FragmentManager fragmentManager, final StationListener listener) {
        super(fragmentManager);
        this.listener = listener;

    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getItemPosition(@NonNull final Object object) {
        // POSITION_NONE tells the pager that no existing fragment is still valid, so
        // notifyDataSetChanged destroys and re-creates every visible page.
        return PagerAdapter.POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        // The pages in order are stations, favorites, recordings and history.
        if (position == 0) {
            return StationsFragment.newInstance(listener);
        } else if (position == 1) {
            return FavoritesFragment.newInstance(listener);
        } else if (position == 2) {
            return RecordingsFragment.newInstance(listener);
        } else if (position == 3) {
            return HistoryFragment.newInstance(listener);
        }

        // Positions outside 0–3 fall through to the about page.
        return AboutFragment.newInstance();
    }
}
