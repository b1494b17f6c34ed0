/*
 * Lists courses already downloaded to the device, read synchronously through
 * AppUtils.getDownloadedCourses with no network or EventBus involved. The adapter is created and
 * the first load is done in onAttach, before any view exists. initializer later attaches that
 * adapter to the list view, or to the grid view when there is no list. Pull-to-refresh reads the
 * local list again. Tapping a course replaces the container with a DownloadFragment for that
 * course and records the change on the back stack.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.adapters.downloads.DownloadedCoursesAdapter;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedCourse;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

public class DownloadCoursesFragment extends ListFragment implements  AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener {

    ListView coursesListView;

    GridView coursesGridView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Declares its own adapter field, which hides the inherited currentAdapter: code in this class
     * uses this DownloadedCoursesAdapter, while superclass methods keep using their own field.
     */
    private DownloadedCoursesAdapter currentAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        resourceId = R.layout.fragment_courses;
        // resourceId is assigned above before delegating, so the superclass call works with
        // fragment_courses.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    // region INITIALIZERS
    @Override
    protected void inflateViews(View rootView) {
        super.inflateViews(rootView);

        // The same layout as the course list is used, so each of the two views is null-checked;
        // swipe_refresh_layout must be present.
        coursesListView = (ListView)rootView.findViewById(R.id.coursesListView);
        if(coursesListView!=null){
            coursesListView.setOnItemClickListener(this);
            coursesListView.setOnScrollListener(this);

        }

        coursesGridView = (GridView)rootView.findViewById(R.id.coursesGridView);
        if(coursesGridView!=null){
            coursesGridView.setOnItemClickListener(this);
            coursesGridView.setNumColumns(3);
        }

        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

    }

    private void loadData(List<DownloadedCourse> dataVals) {
        currentAdapter.setCurrentData(dataVals);
        currentAdapter.notifyDataSetChanged();

        // The first call comes from onAttach, before inflateViews has found the refresh layout, so
        // this null check avoids a crash there.
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void requestData() {
        forceUpdate = false;
        // Read synchronously, so the list is in the adapter as soon as this returns.
        List<DownloadedCourse> downloadedCoursesList = AppUtils.getDownloadedCourses();
        loadData(downloadedCoursesList);
    }

    @Override
    protected void initializer() {
        super.initializer();

        // The adapter goes to the list view when the layout has one, otherwise to the grid view,
        // never to both.
        if(coursesListView!=null) {
            coursesListView.setAdapter(currentAdapter);
        }else if(coursesGridView!=null) {
            if (coursesGridView != null) {
                coursesGridView.setAdapter(currentAdapter);
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The adapter must exist before requestData, which fills it right away even though no view
        // is attached yet.
        currentAdapter = new DownloadedCoursesAdapter(getActivity(), new ArrayList<DownloadedCourse>());
        requestData();
    }

    // endregion

    private void loadCourse(DownloadedCourse course){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        DownloadFragment fragment = new DownloadFragment();
        // The syllabus list is handed over directly, before the fragment is attached.
        fragment.setSyllabusList(course.getSyllabusList());
        // The course id also travels in the arguments, so a recreated fragment finds its list.
        Bundle args = new Bundle();
        args.putInt(getString(R.string.param_1), course.id);
        fragment.setArguments(args);

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.container, fragment,DownloadFragment.class.getSimpleName());
        // With a null back-stack name, Back pops this transaction and shows the course list again.
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
    }

    // region AbsListView events

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes this fragment's own adapter data, the same adapter used by the list
        // or the grid.
        List<DownloadedCourse> courses  = currentAdapter.getCurrentData();
        DownloadedCourse selectedCourse= courses.get(position);
        loadCourse(selectedCourse);
    }

    // endregion


    // region SwipeRefreshLayout.OnRefreshListener
        @Override
        public void onRefresh() {
            // The local list is reread at once, and loadData stops the spinner.
            forceUpdate = true;
            requestData();
    }
    // endregion

}
