/*
 * Binds a list of BaseModel items to rows built from the inherited layoutId, inflater and
 * currentData fields. It stores each row's views in a CustomRow tag, so recycled rows skip the
 * findViewById lookups. Each bind sets only the row's title.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;

public class ListCustomAdapter extends CustomAdapter {

	public static class CustomRow{
		ImageView imageRow;
		ImageView imageRowSvg;
		TextView titleRow;
	}

	/**
	 * layoutId is not assigned here; SyllabusAdapter sets its own right after calling this
	 * constructor.
	 */
	public ListCustomAdapter(Context c, List<? extends BaseModel> currentData){
		this.currentData = currentData;
		inflater = LayoutInflater.from(c);
		this.context = c;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomRow holder;
		BaseModel section = currentData.get(position);

		if(convertView == null){
			holder = new CustomRow();
			convertView = inflater.inflate(layoutId, null);
			holder.imageRow = (ImageView) convertView.findViewById(R.id.mainImage);
			holder.imageRowSvg = (ImageView) convertView.findViewById(R.id.mainImageSvg);
			holder.titleRow = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}else{
			// A recycled row carries the CustomRow created when it was first inflated, so its
			// views are reused as they are.
			holder = (CustomRow) convertView.getTag();
		}
		holder.titleRow.setText(section.getTitle());
		return convertView;
	}
}
