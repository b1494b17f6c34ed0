/*
 * Shows campaigns in a pull-to-refresh list. On each resume it calls requestData, which calls
 * ApiHelper.getCampaigns and shows a loading dialog only when shouldRequestData allows it, and
 * then it registers with EventBus. Results arrive on the main thread as GetCampaignsEvent or
 * GetCampaignsErrorEvent. Both handlers hide the loading dialog and stop the refresh spinner, then
 * either fill the adapter or show an error toast. The subscription is held only between onResume
 * and onPause, and tapping an item hands its CampaignModel to CampaignsHelper.showCampaign.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.adapters.CampaignsAdapter;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CampaignModel;
import tv.classroom.app.capacitacionmovil.modules.events.GetCampaignsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCampaignsEvent;
import tv.classroom.app.capacitacionmovil.modules.helpers.CampaignsHelper;

public class CampaignsFragment extends ListFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView campaignsListView;
    private TextView noCampaignsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before super.onCreateView, which inflates resourceId.
        resourceId = R.layout.fragment_campaigns;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void inflateViews(View rootView) {
        super.inflateViews(rootView);

        this.campaignsListView = (ListView) rootView.findViewById(R.id.campaignsListView);
        // The list reports clicks and scrolls to this fragment, and the swipe layout calls
        // onRefresh on a pull.
        this.campaignsListView.setOnItemClickListener(this);
        this.campaignsListView.setOnScrollListener(this);
        this.swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        // Shown by showData when there are no campaigns; this layout must contain it, because
        // showData uses it without a null check.
        this.noCampaignsText = (TextView) rootView.findViewById(R.id.no_campaigns_text);
    }

    @Override
    protected void showData(List<? extends BaseModel> data) {
        super.showData(data);

        // A text view mirrors the base no-data image. GONE is used rather than INVISIBLE, so the
        // text takes no layout space while campaigns are listed.
        if(data == null || data.size() == 0) {
            noCampaignsText.setVisibility(View.VISIBLE);
        } else {
            noCampaignsText.setVisibility(View.GONE);
        }

        this.currentDataList = data;
        // The unchecked cast lets the adapter take the list as List<BaseModel>;
        // notifyDataSetChanged then makes the list view redraw.
        this.currentAdapter.setCurrentData((List<BaseModel>) this.currentDataList);
        this.currentAdapter.notifyDataSetChanged();
    }

    /* Requests the campaigns when there is no data yet or a refresh was forced. */
    public void requestDataParameters() {
        // The network call is skipped when campaigns are already loaded and no refresh is forced.
        // For example, returning to the screen with 4 campaigns and forceUpdate false does
        // nothing.
        if(shouldRequestData()) {
            // Cleared before the request, so later resumes do not reload again unless onRefresh
            // sets it.
            forceUpdate = false;
            showLoading(getString(R.string.LOADING), null);
            // Nothing is returned here; this fragment reacts only through the GetCampaignsEvent
            // and GetCampaignsErrorEvent handlers below.
            ApiHelper.getCampaigns();
        }
    }

    @Override
    public void requestData() {
        super.requestData();
        requestDataParameters();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
        // Registered after requestData and unregistered in onPause, so events posted while the
        // fragment is paused are not delivered to it.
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

        // The list view already exists here, because inflateViews ran during onCreateView, before
        // onActivityCreated calls initializer.
        this.campaignsListView.setAdapter(currentAdapter);
    }

    @Override
    protected void initAdapter() {
        // Starts with an empty list; showData supplies the campaigns later.
        this.currentAdapter =
                new CampaignsAdapter(this.getActivity(), new ArrayList<BaseModel>());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> objectAdapter, View view, int i, long l) {
        // The item comes from the adapter of the clicked view at position i. It must be a
        // CampaignModel, or the cast throws.
        CampaignModel selectedCampaign = (CampaignModel) objectAdapter.getAdapter().getItem(i);

        CampaignsHelper.showCampaign(this.getActivity(), selectedCampaign);
    }


    // region - Refresh methods
    @Override
    public void onRefresh() {
        // Setting the flag makes shouldRequestData true even when campaigns are present, so every
        // pull triggers ApiHelper.getCampaigns.
        forceUpdate = true;
        requestData();
    }
    // endregion

    /** Scroll callbacks (unused) */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    // region - EventBus

    /** EventBus methods */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCampaignsOk(GetCampaignsEvent event) {
        // ThreadMode.MAIN delivers this on the UI thread, so views can be touched here. The
        // spinner is stopped whether or not a pull started the request.
        hideLoading();

        swipeRefreshLayout.setRefreshing(false);

        showData(event.campaigns);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCampaignsError(GetCampaignsErrorEvent event) {
        // currentDataList is left unchanged and only a redraw is requested, so an empty list still
        // makes the next resume retry.
        this.currentAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(false);

        hideLoading();
        Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
    }

    //endregion
}
