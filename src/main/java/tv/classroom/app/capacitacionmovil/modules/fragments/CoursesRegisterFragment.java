/*
 * Shows a list of courses fetched from the server, either the online or the presential set
 * depending on the flag passed to newInstance. Each onResume sends a request through ApiHelper and
 * shows a loading indicator. The reply comes back as a GetCoursesEvent or GetCoursesErrorEvent on
 * the main thread, and the handlers hide the indicator, stop the swipe spinner and, on success,
 * push the list into the adapter through showData. Pull-to-refresh repeats the request, and
 * tapping a row opens PresentialCourseActivity for that course. Registration events show a toast
 * and, on success, reload the list.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import tv.classroom.app.capacitacionmovil.modules.activities.PresentialCourseActivity;
import tv.classroom.app.capacitacionmovil.modules.adapters.CoursesAdapter;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.events.GetCoursesErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCoursesEvent;
import tv.classroom.app.capacitacionmovil.modules.events.RegisterCourseErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.RegisterCourseOkEvent;

/**
 * Use the {@link CoursesRegisterFragment#newInstance} factory method to
 * create an instance of this Fragment.
 */
public class CoursesRegisterFragment extends ListFragment implements  AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key under which newInstance stores the online flag and onCreate reads it back.
     */
    private static final String ARG_IS_ONLINE = "param_is_online";

    ListView coursesListView;

    GridView coursesGridView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private DegreeModel currentDegree;
    /**
     * Defaults to true, so a fragment created without arguments, for example through the empty
     * constructor, lists online courses.
     */
    private boolean isOnline = true;

    public CoursesRegisterFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.

     * @return A new instance of fragment CoursesRegisterFragment.
     */
    public static CoursesRegisterFragment newInstance(boolean isOnline) {
        // The flag goes into the arguments bundle rather than a field, so it survives when Android
        // recreates the fragment through the empty constructor.
        CoursesRegisterFragment fragment = new CoursesRegisterFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ONLINE, isOnline);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // requestData, called from onResume later in the lifecycle, and initAdapter both
            // branch on this value.
            isOnline = getArguments().getBoolean(ARG_IS_ONLINE);
        }
    }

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

        // Each view lookup is null-checked, so the layout may hold a list view, a grid view or
        // both without a crash here.
        coursesListView = (ListView)rootView.findViewById(R.id.coursesListView);
        if(coursesListView!=null){
            coursesListView.setOnItemClickListener(this);
            coursesListView.setOnScrollListener(this);

        }

        coursesGridView = (GridView)rootView.findViewById(R.id.coursesGridView);
        if(coursesGridView!=null){
            coursesGridView.setOnItemClickListener(this);
            // The grid shows three courses per row.
            coursesGridView.setNumColumns(3);
        }

        // The refresh layout is not null-checked, so fragment_courses must contain
        // swipe_refresh_layout.
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void showData(List<? extends BaseModel> dataVals) {
        super.showData(dataVals);
        // Keeps the list in currentDataList as well as handing it to the adapter, then
        // notifyDataSetChanged redraws the rows.
        currentDataList = dataVals;
        currentAdapter.setCurrentData(currentDataList);
        currentAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestData() {
        // Clears the refresh flag as the request goes out; the result arrives later through the
        // event handlers below.
        forceUpdate = false;
        if(isOnline){
            ApiHelper.getOnlineCourses();
        }else{
            ApiHelper.getPresentialCourses();
        }
        // The indicator stays up until onGetCoursesOk, onGetCoursesError or
        // onRegisterOnlineCourseError calls hideLoading.
        showLoading(getString(R.string.LOADING),null);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
        // Registered on every resume and unregistered on every pause, so results posted while the
        // fragment is paused are not delivered to it; the next resume requests the list again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    // endregion

    @Override
    protected void initializer() {
        super.initializer();

        if(coursesListView!=null) {
            // Only the list view gets the adapter here; the grid view, when present, has only its
            // click listener.
            coursesListView.setAdapter(currentAdapter);
        }
    }


    @Override
    protected void initAdapter() {
        // Starts with an empty course list that showData fills when the server replies; the
        // adapter also receives isOnline.
        currentAdapter= new CoursesAdapter(getActivity(), new ArrayList<CourseModel>(),true,isOnline);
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
        // The adapter is read from the clicked view, so the same handler serves both the list and
        // the grid.
        CoursesAdapter adapter = (CoursesAdapter)parent.getAdapter();
        CourseModel selectedCourse = (CourseModel) adapter.getItem(position);
        Intent myIntent = new Intent(getActivity(), PresentialCourseActivity.class);
        Bundle args = new Bundle();
        // The course travels as a Serializable under the key held in the param_1 string resource,
        // and the online flag as the extra_is_online boolean, so one activity handles both kinds
        // of course.
        args.putSerializable(getString(R.string.param_1),selectedCourse);
        myIntent.putExtras(args);
        myIntent.putExtra("extra_is_online",isOnline);
        startActivity(myIntent);
    }

    // endregion


    // region SwipeRefreshLayout.OnRefreshListener
    @Override
    public void onRefresh() {
        // Marks the request as user-forced before reloading; the swipe spinner is stopped by
        // whichever course event arrives.
        forceUpdate = true;
        requestData();
    }
    // endregion

    // region Cached Data

    public void setCurrentDegree(DegreeModel currentDegree) {
        // A null degree is ignored and leaves the previous degree and list untouched; otherwise
        // the cached courses of that degree become currentDataList.
        if(currentDegree!=null) {
            this.currentDegree = currentDegree;
            currentDataList = currentDegree.getCourses();
        }
    }

    // endregion


    //region Events from api

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCoursesOk(GetCoursesEvent event){
        hideLoading();
        // ThreadMode.MAIN delivers these handlers on the UI thread, so they can touch views
        // directly.
        swipeRefreshLayout.setRefreshing(false);
        showData(event.coursesList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  onGetCoursesError(GetCoursesErrorEvent event){
        Toast.makeText(getActivity(),R.string.error_message_generic, Toast.LENGTH_SHORT).show();
        // Keeps whatever list was showing and redraws it, then clears both progress indicators.
        currentAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterOnlineCourseOk(RegisterCourseOkEvent event){
        // A successful registration reloads the course list, which shows the loading indicator
        // again until the reply arrives.
        Toast.makeText(getActivity(),R.string.registration_sent, Toast.LENGTH_SHORT).show();
        // Call the webService for the list this fragment shows
        requestData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  onRegisterOnlineCourseError(RegisterCourseErrorEvent event){
        // Only the loading indicator is hidden; the list is left as it was.
        Toast.makeText(getActivity(),R.string.error_message_generic, Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    //endregion

}
