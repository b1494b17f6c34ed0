/*
 * Base for the list screens: it gives them a ListCustomAdapter over the inherited currentDataList
 * and an empty item-click handler that subclasses override.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.view.View;
import android.widget.AdapterView;

import tv.classroom.app.capacitacionmovil.modules.adapters.ListCustomAdapter;

public class ListFragment extends CollectionFragment {


    @Override
    protected void initAdapter() {
        super.initAdapter();
        currentAdapter= new ListCustomAdapter(getActivity(), currentDataList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
