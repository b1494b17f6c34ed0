/*
 * Base fragment whose lifecycle hooks drive subclasses through a fixed order. onCreateView
 * inflates resourceId when it is set and passes the root view to inflateViews. onActivityCreated
 * then calls initializer, which fetches the current DataManager. showData records the list and
 * toggles the optional noDataImageView, and shouldRequestData uses that list together with
 * forceUpdate to decide whether to reload. Loading, error and message dialogs are forwarded to the
 * host activity, which must be a BaseActivity, and each call is skipped while the fragment is
 * detached.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.activities.BaseActivity;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;

/**
 * Parent class for the fragments that show a list of items.
 * It inflates the layout given by resourceId and handles the "no data" image and
 * loading/message dialogs. Subclasses provide their own initializer and adapters.
 */
public class BaseFragment extends Fragment {

    protected ImageView noDataImageView;
    protected FrameLayout mainFrameLayout;
    protected ImageButton backButton;
    /**
     * -1 means unset; subclasses assign their layout id here before calling super.onCreateView.
     */
    protected int resourceId = -1;
    protected int fragmentId = -1;
    protected int contentFrameId = -1;
    /**
     * Holds the last list given to showData, or one set directly by a subclass. A null or empty
     * list makes shouldRequestData return true.
     */
    protected List<? extends BaseModel> currentDataList;
    /**
     * Package-private flag that makes shouldRequestData true even when data exists. Subclasses set
     * it on pull-to-refresh and clear it when they issue a request.
     */
    boolean forceUpdate;
    protected boolean requestingData = false;
    protected DataManager currentDataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        // When no subclass set a layout, nothing is inflated and rootView stays null.
        if (resourceId != -1) {
            rootView = inflater.inflate(resourceId, container, false);
        }

        // Runs on every view creation, so subclasses look up their views here, before initializer
        // runs in onActivityCreated.
        inflateViews(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initializer runs only after the views exist, so subclass overrides can attach adapters
        // to views found in inflateViews.
        initializer();
    }

    /**
     * No-op hook; subclasses override it to start their own loading.
     */
    public void requestData() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void inflateViews(View view) {

        // Layouts without this view are allowed, and the null checks here and in showData cover
        // that case. The image starts hidden until showData sees an empty list.
        noDataImageView = (ImageView)view.findViewById(R.id.noDataImageView);
        if(noDataImageView != null) {
            noDataImageView.setVisibility(View.INVISIBLE);
        }
    }

    protected void initializer() {
        // Captured once each time onActivityCreated runs.
        this.currentDataManager = DataManager.currentDataManager();
    }

    protected void loadNewActivity(Class activity, Bundle bundle) {
        Intent nextActivity = new Intent(getActivity(), activity);

        nextActivity.putExtras(bundle);

        getActivity().startActivity(nextActivity);
    }

    protected void loadNewActivityForResult(Class activity, Bundle bundle) {
        Intent nextActivity = new Intent(getActivity(), activity);

        nextActivity.putExtras(bundle);

        // Request code 1 is fixed for every launch. Because it starts from the fragment, not the
        // activity, the result returns to this fragment's onActivityResult.
        startActivityForResult(nextActivity, 1);
    }

    protected void showData(BaseModel data) {
    }

    /**
     * Null and empty lists both count as no data: a list of size 0 shows the image, and a list of
     * size 3 hides it.
     */
    protected void showData(List<? extends BaseModel> data) {
        this.currentDataList = data;
        if(data == null || data.size() <= 0) {
            if(noDataImageView != null) {
                noDataImageView.setVisibility(View.VISIBLE);
            }
        } else {
            if(noDataImageView != null) {
                noDataImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected boolean shouldRequestData() {
        // True for a null or empty list, or when forceUpdate is set. For example, 5 items with
        // forceUpdate false gives false, so no reload happens.
        return (this.currentDataList == null || this.currentDataList.size() <= 0 || forceUpdate);
    }

    protected void showLoading() {
        // getString needs an attached context, so the detached case must return before it is
        // called.
        if(getActivity() == null) {
            return;
        }
        String title = getString(R.string.loading);
        showLoading(title, null);
    }

    protected void showLoading(String title, String message) {
        System.out.println("showLoading");
        // The host activity must be a BaseActivity or the cast throws ClassCastException. A null
        // activity passes the cast and is skipped.
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null) {
            activity.showLoading(title, message);
        }
    }
    protected void hideLoading() {
        System.out.println("hideLoading");
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null) {
            activity.hideLoading();
        }
    }

    public void showError(String message) {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null) {
            activity.showError(message);
        }
    }

    public void showMessage(String title, String message) {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null) {
            activity.showMessage(title, message);
        }
    }
    public void showMessage(int resourceTitle, String message) {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null) {
            // The title resource is resolved only when attached, because getString needs the
            // activity.
            activity.showMessage(getString(resourceTitle), message);
        }
    }
}
