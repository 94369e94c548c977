/*
 * Builds the main screen as a ViewPager over three fixed pages: home, notes and settings. The page
 * fragments are created once with this MainFragment and handed to a FragmentPagerAdapter running
 * on the child fragment manager.
 */
package lib.countdown.app.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dream.era.countdown.R;

import java.util.Arrays;
import java.util.List;

import app.fragment.HomeFragment;
import app.fragment.NoteFragment;
import app.fragment.SettingsFragment;

/**
 * The main screen's pages: countdown list, to-do list and settings, swiped in a ViewPager. The
 * pager adapter drives BaseFragment.setUserVisibleHint.
 */
public class MainFragment extends Fragment {

    public ViewPager viewPager;
    /**
     * The list has a fixed size, and its order is the order of the pages.
     */
    public final List<Fragment> fragments = Arrays.<Fragment>asList(new HomeFragment(), new NoteFragment(), new SettingsFragment());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        viewPager = rootView.findViewById(R.id.main_view_pager);
        // A limit of size minus 1 (2 here) keeps all three pages alive while the user swipes.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same instance each time; the adapter asks for it only when no
                // fragment for that page is attached yet.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        return rootView;
    }
}
