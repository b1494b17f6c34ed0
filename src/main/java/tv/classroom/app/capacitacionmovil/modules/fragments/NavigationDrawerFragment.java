/*
 * Builds the drawer list from SECTION_TITLES, so list position i always shows SECTION_TITLES[i]. A
 * click goes to selectItem, which closes the drawer, sets the title and then either swaps the
 * container fragment or calls the host back. The host must implement NavigationDrawerCallbacks, or
 * onAttach fails. It must call setUp after this view exists and before any click, since selectItem
 * and isDrawerOpen use the drawer layout, container view and title view that setUp stores.
 * getLogoutButton only works after onCreateView.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import tv.classroom.app.capacitacionmovil.R;

/**
 * The drawer of the home screen: a list of sections and a logout button. Positions 0 to 3
 * (degrees, all courses, downloads, logout) call the activity back; from 4 on (campaigns,
 * profile, online and presential registration) the drawer opens the fragment in R.id.container
 * itself. Nothing is selected on creation, so the home keeps its own content.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activities that hold the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Section titles in list order.
     */
    private static final int[] SECTION_TITLES = {
            R.string.title_section1,
            R.string.title_section2,
            R.string.title_section3,
            R.string.title_section5,
            R.string.title_section4,
            R.string.title_section6,
            R.string.title_section7,
            R.string.title_section8
    };

    /**
     * Set in onAttach and cleared in onDetach, so a click after detaching is not forwarded.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer pane itself inside the DrawerLayout; both closing and the open check refer to it.
     */
    private View mFragmentContainerView;
    private TextView mTitleView;
    private Button mLogoutButton;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // Titles are resolved each time the view is made, in array order, so the rows follow the
        // current resources.
        String[] titles = new String[SECTION_TITLES.length];
        for (int i = 0; i < SECTION_TITLES.length; i++)
            titles[i] = getString(SECTION_TITLES[i]);

        ListView drawerListView = (ListView) view.findViewById(R.id.navigation_drawer_list);
        drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectItem(position);
            }
        });

        // getLogoutButton returns null until this line has run.
        mLogoutButton = (Button) view.findViewById(R.id.navigation_drawer_logout);
        return view;
    }

    /**
     * Makes the toolbar the support action bar and wires the drawer toggle to it. The title view
     * shows the title of the chosen section.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, TextView title) {
        // The lookup goes through the activity, so the activity's layout must already be set when
        // setUp runs.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mTitleView = title;

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the toggle icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    public Button getLogoutButton() {
        return mLogoutButton;
    }

    public boolean isDrawerOpen() {
        // False before setUp, while mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        // Closed first so the drawer does not stay over the section being opened.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        // Uses the same array as the list rows, so position 3 shows title_section5 and position 4
        // title_section4, matching what was tapped.
        mTitleView.setText(SECTION_TITLES[position]);

        Fragment fragment;
        // Positions 4 to 7 are handled here; 0 to 3 fall to default and go to the activity, with
        // no fragment change from this method.
        switch (position) {
            case 4:
                fragment = new CampaignsFragment();
                break;
            case 5:
                fragment = new ProfileFragment();
                break;
            case 6:
                // true is the online registration row and false the presential one, following the
                // list order.
                fragment = CoursesRegisterFragment.newInstance(true);
                break;
            case 7:
                fragment = CoursesRegisterFragment.newInstance(false);
                break;
            default:
                // After detaching, mCallbacks is null and the click is dropped, though the drawer
                // has already closed and the title has changed.
                if (mCallbacks != null)
                    mCallbacks.onNavigationDrawerItemSelected(position);
                return;
        }

        // replace removes whatever R.id.container held, and no back stack entry is added, so Back
        // does not return to the previous section.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
