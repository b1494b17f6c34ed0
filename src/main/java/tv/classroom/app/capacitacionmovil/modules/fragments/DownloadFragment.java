/*
 * Shows the syllabus items of one downloaded course in a RecyclerView and redraws them whenever a
 * VideoDownloadEvent is posted. The caller normally sets the list through setSyllabusList before
 * the fragment is shown. If the fragment is rebuilt without it, onCreateView reloads it from the
 * course id in the arguments. EventBus delivery is limited to the span between onResume and
 * onPause.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.adapters.DownloadsRecyclerAdapter;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedSyllabus;
import tv.classroom.app.capacitacionmovil.modules.events.VideoDownloadEvent;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

public class DownloadFragment extends BaseFragment {

    /**
     * Created with the fragment, so setSyllabusList can fill it before onCreateView has run.
     */
    private DownloadsRecyclerAdapter adapter = new DownloadsRecyclerAdapter(new ArrayList<DownloadedSyllabus>());

    private List<DownloadedSyllabus> syllabusList;


    public DownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        resourceId = R.layout.fragment_downloads;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Stops here when the superclass returned no view, so the recycler lookup is skipped.
        if (view == null)
            return null;

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.downloads_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Recreated by Android, the fragment reads its list again from the course in its arguments.
        if (syllabusList == null && getArguments() != null) {
            // The id is read with the param_1 key that DownloadCoursesFragment uses when it builds
            // this fragment.
            setSyllabusList(AppUtils.getDownloadedCourse(getArguments().getInt(getString(R.string.param_1))).getSyllabusList());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void setSyllabusList(List<DownloadedSyllabus> dataVals) {
        // Copies into a fresh list, so later changes to the caller's list do not reach the
        // adapter; dataVals must not be null, since addAll would throw.
        syllabusList = new ArrayList<>();
        syllabusList.addAll(dataVals);

        adapter.setData(syllabusList);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; runOnUiThread moves
     * the redraw onto the UI thread.
     */
    @Subscribe
    public void onVideoDownloadEvent(VideoDownloadEvent event) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
