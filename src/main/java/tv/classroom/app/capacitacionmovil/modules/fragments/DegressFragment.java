/*
 * Lists degrees fetched through ApiHelper.getDegrees and opens the one the user taps. requestData
 * first calls the inherited requestData. It then sends the request only when shouldRequestData
 * allows, setting isLoading and showing a loading indicator. The reply arrives as a
 * GetDegreesEvent or GetDegreesErrorEvent on the main thread; both clear isLoading, the indicator
 * and the swipe spinner, and a success pushes the list into the adapter. A tapped degree with no
 * redirect URL opens CoursesActivity; otherwise its URL is opened in another app.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.activities.CoursesActivity;
import tv.classroom.app.capacitacionmovil.modules.adapters.DegressAdapter;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.events.GetDegreesErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetDegreesEvent;

public class DegressFragment  extends ListFragment implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener {

    ListView degressListView;

    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * True from the moment getDegrees is called until either degree event arrives.
     */
    private boolean isLoading;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        resourceId = R.layout.fragment_degress;
        // resourceId is assigned above before delegating, so the superclass call works with
        // fragment_degress.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    // region INITIALIZERS
    @Override
    protected void inflateViews(View rootView) {
        super.inflateViews(rootView);

        // Neither the list nor the refresh layout is null-checked, so fragment_degress must
        // contain both.
        degressListView = (ListView)rootView.findViewById(R.id.degressListView);
        degressListView.setOnItemClickListener(this);
        degressListView.setOnScrollListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void showData(List<? extends BaseModel> dataVals) {
        super.showData(dataVals);
        // Stores the list, runs filterData, then hands currentDataList to the adapter and redraws.
        currentDataList = dataVals;

        filterData();

        currentAdapter.setCurrentData(currentDataList);
        currentAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestData() {
        // The inherited step runs first, then the degree request itself.
        super.requestData();
        requestDataParameters();
    }

    public void requestDataParameters(){
        // The inherited shouldRequestData decides whether to send the request; when it returns
        // false, no indicator is shown and no degree event follows.
        if(shouldRequestData()) {

            forceUpdate = false;
            showLoading(getString(R.string.LOADING), null);
            isLoading = true;
            ApiHelper.getDegrees();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests on each resume; EventBus registration lasts only from resume to pause, so
        // replies that arrive while paused are missed.
        requestData();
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
        // The adapter comes from initAdapter and starts empty.
        degressListView.setAdapter(currentAdapter);
    }


    @Override
    protected void initAdapter() {
        // Starts with an empty list until onGetDegreesOk supplies data.
        currentAdapter= new DegressAdapter(getActivity(), new ArrayList<DegreeModel>());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void loadDegree(DegreeModel degree){
        // TextUtils.isEmpty treats null and "" alike, so a degree without a URL opens
        // CoursesActivity. Any other URL is handed to an app that handles ACTION_VIEW; when none
        // does, an error toast is shown.
        if(TextUtils.isEmpty(degree.getRedirectUrl())){
            Bundle args = new Bundle();
            // The degree is passed as a Serializable under the key held in the param_1 string
            // resource.
            args.putSerializable(getString(R.string.param_1),degree);
            loadNewActivity(CoursesActivity.class,args);
        }else{
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(degree.getRedirectUrl()));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
            }
        }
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
        // The adapter comes from the clicked view, and the item at that position is cast to
        // DegreeModel.
        DegressAdapter adapter = (DegressAdapter)parent.getAdapter();
        DegreeModel degree = (DegreeModel) adapter.getItem(position);
        loadDegree(degree);
    }

    // endregion


    // region SwipeRefreshLayout.OnRefreshListener
    @Override
    public void onRefresh() {
        // Flags the reload as user-forced before requestData; the spinner is stopped by the degree
        // events.
        forceUpdate = true;
        requestData();
    }


    // endregion

    //region Events from api

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDegreesOk(GetDegreesEvent event){
        // ThreadMode.MAIN runs this on the UI thread; the flag and both indicators are cleared
        // before the list is shown.
        isLoading = false;
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        showData(event.degreesList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  onGetDegreesError(GetDegreesErrorEvent event){
        // The existing data stays and is redrawn, and a generic error toast follows.
        currentAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        isLoading = false;
        Toast.makeText(getActivity(),R.string.error_message_generic, Toast.LENGTH_SHORT).show();
    }

    private void filterData(){
    }

    //endregion

}
