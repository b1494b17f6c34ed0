/*
 * Binds a list of CampaignModel entries to rows inflated from the campaign row layout, relying on
 * the ListCustomAdapter base for the data list, inflater and layout id. getView reuses a recycled
 * row through a holder kept in the view tag and writes the title and the HTML-rendered
 * description.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CampaignModel;
import tv.classroom.app.capacitacionmovil.modules.views.ColabRegTextView;
import tv.classroom.app.capacitacionmovil.modules.views.YanoneKaffeesatzRegularTextView;

public class CampaignsAdapter extends ListCustomAdapter {

  /**
   * Constructor
   */
  public CampaignsAdapter(Context context, List<? extends BaseModel> campaigns) {
    super(context, campaigns);
    // getView inflates whatever layoutId holds, so it is assigned once the base constructor has
    // run.
    layoutId = R.layout.row_campaign_layout;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DegreeRow row;
    View view = convertView;
    // Each item is cast to CampaignModel, so the list must hold only campaigns even though the
    // constructor accepts any BaseModel subtype.
    CampaignModel campaign = (CampaignModel) currentData.get(position);

    if (view == null) {
      row = new DegreeRow();
      view = inflater.inflate(layoutId, null);
      row.title = (YanoneKaffeesatzRegularTextView) view.findViewById(R.id.degreeTitle);
      row.subtitle = (ColabRegTextView) view.findViewById(R.id.degreeSubTitle);
      row.aditonalInfo = (ColabRegTextView) view.findViewById(R.id.degreeAditionalInfo);
      view.setTag(row);
    } else {
      row = (DegreeRow) view.getTag();
    }

    row.title.setText(campaign.getTitle());

    // The description is parsed as HTML, so tags in it appear as formatting instead of raw markup.
    row.subtitle.setText(Html.fromHtml(campaign.getDescription()));

    return view;
  }

  static public class DegreeRow {
    YanoneKaffeesatzRegularTextView title;
    ColabRegTextView subtitle;
    ColabRegTextView aditonalInfo;
  }
}
