/*
 * Base list adapter whose count, items and ids all come from currentData. A row is a blank view
 * unless a subclass draws it. A null list reads as zero rows.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;

/**
 * Adapter over currentData. Subclasses set inflater, context and layoutId and draw the rows in
 * getView.
 */
public class CustomAdapter extends BaseAdapter {

    protected List<? extends BaseModel> currentData;
    protected LayoutInflater inflater;
    protected Context context;
    protected int layoutId;

    /**
     * No data yet counts as an empty list.
     */
    @Override
    public int getCount() {
        return currentData == null ? 0 : currentData.size();
    }

    @Override
    public Object getItem(int position) {
        // Called only for positions below getCount, which is 0 while currentData is null.
        return currentData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the data is replaced.
        return position;
    }

    /**
     * A blank row (or the recycled one); subclasses draw their own rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given, so scrolling creates no new views.
        return convertView != null ? convertView : new View(parent.getContext());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the data; callers call notifyDataSetChanged afterwards.
     */
    public void setCurrentData(List<? extends BaseModel> currentData) {
        this.currentData = currentData;
    }
}
