/*
 * Adds an adapter step to BaseFragment. Its initializer first runs the base setup, then calls
 * initAdapter, a no-op hook that subclasses use to create currentAdapter. When a subclass has set
 * collectionView, it attaches the adapter and routes item clicks to onItemClick.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import tv.classroom.app.capacitacionmovil.modules.adapters.CustomAdapter;

public class CollectionFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected AbsListView collectionView;
    protected CustomAdapter currentAdapter;

    @Override
    protected void initializer() {
        super.initializer();

        initAdapter();

        if (this.collectionView != null) {
            collectionView.setAdapter(this.currentAdapter);
            this.collectionView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void inflateViews(View view) {
        super.inflateViews(view);

    }

    protected void initAdapter() {
    }

    @Override
    public void onItemClick(AdapterView<?> objectAdapter, View view, int i, long l) {

    }
}
