/*
 * Base screen for the app's activities. Subclasses set activityId, containerViewId and
 * navigationActivity before calling super.onCreate. onCreate then inflates the layout, wires
 * either an up button or the navigation drawer, and finally calls initializer. The class also
 * provides shared helpers for a modal progress dialog, alert dialogs and toasts, and swaps
 * fragments into containerViewId on drawer selection. While resumed it listens on the default
 * EventBus for auth errors (which call logout), library degree results and the welcome popup.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.WelcomePopupResponse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.events.GetDegreesErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetDegreesEvent;
import tv.classroom.app.capacitacionmovil.modules.events.NotAuthorizedError;
import tv.classroom.app.capacitacionmovil.modules.events.SSLErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.WelcomePopupOkEvent;
import tv.classroom.app.capacitacionmovil.modules.fragments.CoursesFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.DegressFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.DownloadCoursesFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.NavigationDrawerFragment;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

public class BaseActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Layout resource inflated in onCreate; the value -1 means no layout is set by this class.
     */
    protected int activityId = -1;
    /**
     * View id that drawer selections and library degree results place their fragments in; screens
     * using those paths must set it before super.onCreate.
     */
    protected int containerViewId = -1;
    private NavigationDrawerFragment mNavigationDrawerFragment;

    private CharSequence mTitle;

    /**
     * Framework ActionBar used for titles. This class never assigns it, so the setTitle calls
     * below run only when a subclass sets it.
     */
    protected ActionBar actionBar ;
    /**
     * True for screens that use an up arrow instead of the drawer; on those screens the home
     * button acts as back.
     */
    protected boolean navigationActivity;
    protected DrawerLayout navDrawerLayout;

    /**
     * Data last passed to updateData, which shouldRequestData inspects.
     */
    protected List<? extends BaseModel> currentDataList;
    protected DataManager currentDataManager;
    protected ProgressDialog progress;
    protected Context context;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is requested before the layout is inflated.
        setupOrientation();
        if(activityId != -1){
            setContentView(activityId);
        }

        if ( navigationActivity ) {

            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if ( actionBar != null ) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled( true );
            }

        }
        else {

            // The drawer path expects the layout to contain navigation_drawer, toolbar,
            // titleToolbar and drawer_layout.
            mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            final TextView title = (TextView) findViewById(R.id.titleToolbar);


            // Set up the drawer.
            if ( mNavigationDrawerFragment != null )
                mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout),toolbar, title);

            // The drawer's logout button runs the same logout as drawer position 3.
            mNavigationDrawerFragment.getLogoutButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logout();
                }
            });
        }

        // context is set before initializer, so subclass initializers and later dialogs such as
        // showWelcomePopup can use it.
        context = this;
        // initializer runs last, after the layout and drawer exist, so subclasses can look up
        // views and fragments there.
        initializer( savedInstanceState );
    }

    protected void setupOrientation(){
        // landscape_only is a boolean resource, so resource qualifiers can give it different
        // values per device configuration.
        if(getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    /**
     * readBundle is called from initializer; requestData is not called anywhere in this class.
     */
    protected void readBundle() {}
    protected void requestData () { }


    /**
     * Clears the DataManager session, then the stored preferences, then opens LoginActivity and
     * finishes this screen. The welcome-popup flag is set back to true after the preferences are
     * cleared, so the next login shows the popup again.
     */
    public void logout(){
        currentDataManager.logout();
        AppUtils.clearPreferences(this);
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
        AppUtils.setShowWelcomePopup(this, true);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment;

        // Positions: 0 shows degrees, 1 shows all courses, 2 shows downloaded courses, 3 logs out.
        // Positions 4 and 5 change nothing, not even the title. Any other value falls back to
        // degrees.
        switch (position){
            case 0:
                mTitle = getString(R.string.title_section1);
                fragment = new DegressFragment();
                fragmentManager.beginTransaction()
                        .replace(containerViewId, fragment)
                        .commit();
                break;
            case 1:
                mTitle = getString(R.string.title_section2);

                fragment = new CoursesFragment();
                ((CoursesFragment)fragment).setLoadAllCourses(true);
                fragmentManager.beginTransaction()
                        .replace(containerViewId, fragment)
                        .commit();
                break;
            case 2:
                mTitle = getString(R.string.title_section3);

                fragment = new DownloadCoursesFragment();
                fragmentManager.beginTransaction()
                        .replace(containerViewId, fragment)
                        .commit();
                break;
            case 3:
                mTitle = getString(R.string.title_section5);
                logout();
                break;
            case 4:
            case 5:
                break;
            default:
                mTitle = getString(R.string.title_section1);
                fragment = new DegressFragment();
                fragmentManager.beginTransaction()
                        .replace(containerViewId, fragment)
                        .commit();
                break;
        }

        if ( actionBar != null )
            actionBar.setTitle(mTitle);
    }


    public void restoreActionBar() {
        // Uses the framework getActionBar, not the support action bar configured in onCreate.
        ActionBar actionBar = getActionBar();
        if ( actionBar != null ) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is inflated only when a drawer exists and is closed; screens without a
        // drawer fall through to the default menu.
        if ( mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.base, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home acts as back only on navigationActivity screens; on drawer screens the item goes to
        // the superclass.
        if ( id == android.R.id.home && navigationActivity ) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    protected void initializer ( Bundle savedInstanceState ) {
        // currentDataManager is assigned here, and logout and subclasses rely on it being set.
        currentDataManager = DataManager.currentDataManager();
        readBundle();
    }

    protected boolean shouldRequestData () {
        // Returns true when nothing has been loaded or the last list was empty. For example, null
        // or a size of 0 gives true, and one item gives false.
        return currentDataList == null || currentDataList.size() <= 0;
    }

    protected void updateData ( List<? extends BaseModel> p_list ) {
        currentDataList = p_list;
    }

    /**
     * Wraps a single model in a one-element list so shouldRequestData sees it as loaded, then uses
     * its title. A null model is ignored and keeps the previous data.
     */
    protected void updateData ( BaseModel p_model ) {
        if (p_model != null) {
            List<BaseModel> list = new ArrayList<>();
            list.add(p_model);
            updateData(list);

            if ( actionBar != null )
                actionBar.setTitle(p_model.getTitle());
        }
    }

    /**
     * Here showData only records the data through updateData and draws nothing.
     */
    protected void showData ( List<? extends BaseModel> p_list ) {
        updateData ( p_list );
    }

    protected void showData ( BaseModel p_model ) {
        updateData ( p_model );
    }


    public void showLoading ( String title, String message ) {

        // Any open progress dialog is dismissed first, so progress always refers to the one dialog
        // on screen.
        hideLoading();

        progress = new ProgressDialog( this );

        if ( title != null )
            progress.setTitle(title);

        if ( message != null )
            progress.setMessage(message);

        progress.show();

        // Back presses and outside touches cannot close the dialog; only hideLoading does.
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
    }

    public void showLoading () {
        showLoading(getString(R.string.LOADING), null);
    }


    public void hideLoading () {

        // With no dialog open this does nothing. Nulling progress makes a second call a no-op too.
        if ( progress != null ) {
            progress.dismiss();
            progress = null;
        }

    }

    public void showError ( int error ) {
        showMessage(R.string.error, error);
    }

    public void showError ( String error ) {
        showMessage( getString(R.string.error), error);
    }

    public void showMessage ( String title, String message ) {

        // Null title or message become empty strings before being passed to the builder.
        if ( message == null )
            message = "";

        if ( title == null )
            title = "";

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage ( int title, int message ) {

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showToast ( int message ){
        Toast.makeText(this, message, Toast.LENGTH_SHORT ).show();
    }

    public void showToast ( String message ){
        Toast.makeText(this, message, Toast.LENGTH_SHORT ).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts from resume to pause, and the subscribers are not sticky, so events
        // posted while this screen is paused do not reach it.
        EventBus.getDefault().register(this);
        // The popup is requested only for a logged-in user whose flag is still set. The flag is
        // cleared only in onGetWelcomePopup, so the request repeats on each resume until a
        // response arrives.
        if(DataManager.currentDataManager().isUserLogued() && AppUtils.getShowWelcomePopup(this)) {
            ApiHelper.getWelcomePopup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSLError(SSLErrorEvent event) {
        logout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotAuthorizedError(NotAuthorizedError event) {
        logout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDegreeDetailsOk(GetDegreesEvent event) {
        hideLoading();
        if(!event.isLibrary) return;
        CoursesFragment fragment = new CoursesFragment();
        if(event.degreesList.size() > 0) {
            fragment.setCurrentDegree(event.degreesList.get(0));

            getFragmentManager().beginTransaction()
                    .replace(containerViewId, fragment)
                    .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDegreeDetailsError(GetDegreesErrorEvent event) {
        // Only a toast is shown; the current screen stays as it is.
        Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT ).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWelcomePopup(WelcomePopupOkEvent event) {
        showWelcomePopup(event.response);
        AppUtils.setShowWelcomePopup(this, false);
    }



    public void showWelcomePopup(WelcomePopupResponse response) {
        // Built with the context field that onCreate sets.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_welcome, null);

        TextView title = view.findViewById(R.id.welcome_title);
        ImageView close = view.findViewById(R.id.welcome_close);
        ImageView image = view.findViewById(R.id.welcome_image);
        TextView description = view.findViewById(R.id.welcome_description);
        Button okbutton = view.findViewById(R.id.welcome_ok_button);

        title.setText(response.title);
        description.setText(response.description);
        Picasso.with(this).load(response.urlImage).into(image);
        // OK and close share one listener that only dismisses the dialog; because it is
        // cancelable, the back key also closes it.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        okbutton.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);

        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.show();
    }
}
