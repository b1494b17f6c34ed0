/*
 * Lists courses in a list or in a three-column grid, whichever the layout contains, with
 * pull-to-refresh. setLoadAllCourses chooses the data source. With it set, requestData calls
 * ApiHelper.getCourses, and the GetCoursesEvent or GetCoursesErrorEvent subscriber either fills
 * the adapter or shows an error toast. Without it, the courses of the DegreeModel passed to
 * setCurrentDegree are shown. Both setters take effect at the next requestData, which onResume
 * triggers before registering with EventBus until onPause. A tapped course opens the syllabus
 * screen with the degree, the course and the whole list, or opens its redirect URL outside the
 * app.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.activities.SyllabusActivity;
import tv.classroom.app.capacitacionmovil.modules.adapters.CoursesAdapter;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.events.GetCoursesErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCoursesEvent;

public class CoursesFragment extends ListFragment implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Package-private; either view may be null, since the layout may hold only one of them.
     */
    ListView coursesListView;
    GridView coursesGridView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DegreeModel currentDegree;
    private boolean isLoading;
    /**
     * False by default, so the fragment shows only the degree's courses unless
     * setLoadAllCourses(true) is called.
     */
    private boolean loadAllCourses = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before super.onCreateView, which inflates resourceId.
        resourceId = R.layout.fragment_courses;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void inflateViews(View rootView) {
        super.inflateViews(rootView);

        coursesListView = (ListView) rootView.findViewById(R.id.coursesListView);
        // The null checks let the same class serve a layout that has only the list or only the
        // grid.
        if (coursesListView != null) {
            coursesListView.setOnItemClickListener(this);
            coursesListView.setOnScrollListener(this);
        }

        coursesGridView = (GridView) rootView.findViewById(R.id.coursesGridView);
        if (coursesGridView != null) {
            coursesGridView.setOnItemClickListener(this);
            // Fixed in code at three columns, which overrides any column count the layout
            // declares.
            coursesGridView.setNumColumns(3);
        }

        // Pull-to-refresh
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Unlike the list and the grid, this view is required: it has no null check, and
        // requestData and both event handlers call it.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void showData(List<? extends BaseModel> data) {
        super.showData(data);
        currentDataList = data;
        currentAdapter.setCurrentData((List<BaseModel>) currentDataList);
        currentAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestData() {
        // shouldRequestData is not consulted, so in load-all mode every call fetches again,
        // including each resume, not only when the list is empty.
        forceUpdate = false;
        // Without loadAllCourses no request is made, so pull-to-refresh only redisplays the
        // courses from setCurrentDegree and stops its spinner.
        if (loadAllCourses) {
            // The response reaches this fragment only through onGetCoursesOk or onGetCoursesError,
            // and only while it is registered between onResume and onPause.
            ApiHelper.getCourses();
            showLoading(getString(R.string.LOADING), null);
            isLoading = true;
        } else {
            showData(currentDataList);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
        // Registration follows requestData, and events posted while the fragment is paused are not
        // delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initializer() {
        super.initializer();
        // The list takes precedence: when both views are present, only the list receives the
        // adapter.
        if (coursesListView != null) {
            coursesListView.setAdapter(currentAdapter);
        } else if (coursesGridView != null) {
            coursesGridView.setAdapter(currentAdapter);
        }
    }

    @Override
    protected void initAdapter() {
        // Starts with an empty list; showData fills it from the degree or from the fetched
        // courses.
        currentAdapter =
                new CoursesAdapter(this.getActivity(), new ArrayList<BaseModel>());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void loadCourse(CourseModel course) {

        // A course with a redirect URL opens outside the app through ACTION_VIEW instead of the
        // syllabus screen, or an error toast when no app handles it.
        if (TextUtils.isEmpty(course.getRedirectUrl())) {
            Bundle bundle = new Bundle();
            // The degree is optional: without setCurrentDegree, the syllabus screen receives no
            // param_1 entry.
            if (currentDegree != null) {
                bundle.putSerializable(this.getString(R.string.param_1), currentDegree);
            }
            bundle.putSerializable(this.getString(R.string.param_2), course);
            // The cast holds only if the list from setCurrentDegree or GetCoursesEvent is an
            // ArrayList; any other List type throws ClassCastException here.
            bundle.putSerializable(this.getString(R.string.param_3), (ArrayList<BaseModel>) currentDataList);

            loadNewActivity(SyllabusActivity.class, bundle);
        } else {

            Intent i = new Intent(Intent.ACTION_VIEW);

            // Uri.parse accepts any string without validation, so an unhandled URL surfaces as the
            // ActivityNotFoundException caught below.
            i.setData(Uri.parse(course.getRedirectUrl()));

            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> objectAdapter, View view, int i, long l) {
        // The clicked view's adapter must be the CoursesAdapter set in initializer, and the item
        // at position i must be a CourseModel.
        CourseModel selectedCourse =
                (CourseModel) ((CoursesAdapter) objectAdapter.getAdapter()).getItem(i);

        loadCourse(selectedCourse);
    }

    // region - Refresh methods
    @Override
    public void onRefresh() {
        // requestData clears forceUpdate without reading it, so a pull behaves like a resume: a
        // refetch in load-all mode, otherwise a redisplay of the degree's courses.
        forceUpdate = true;
        requestData();
    }
    // endregion

    // region - Getters & Setters
    public void setLoadAllCourses(boolean loadAllCourses) {
        // Read by requestData; it must be set before the fragment resumes for the first load to
        // use it.
        this.loadAllCourses = loadAllCourses;
    }

    public void setCurrentDegree(DegreeModel degree) {
        // A null degree is ignored, which keeps any previous degree and list. A non-null degree
        // replaces currentDataList, which the next requestData displays when not in load-all mode.
        if (degree != null) {
            this.currentDegree = degree;
            currentDataList = degree.getCourses();
        }
    }
    // endregion

    // region - EventBus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCoursesOk(GetCoursesEvent event) {
        // Delivered on the main thread; the fetched courses replace whatever list setCurrentDegree
        // had set.
        isLoading = false;
        hideLoading();

        swipeRefreshLayout.setRefreshing(false);

        showData(event.coursesList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCoursesError(GetCoursesErrorEvent event) {
        // currentDataList stays as it was, so the previous courses remain visible and only a
        // redraw is requested.
        Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
        this.currentAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(false);

        hideLoading();
        isLoading = false;
    }

    // endregion

    /**
     * Scroll callbacks (unused)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
