/*
 * Shows a campaign popup built from the popup_campaign layout, filled with the title, dates,
 * awards and a dash-prefixed course list, and allows only one on screen at a time. Its don't-show
 * switch reads and writes the per-campaign flag kept by AppUtils, with the meaning inverted.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CampaignModel;

public class CampaignsHelper {

    /**
     * Holds the last dialog created; each call checks it so a second popup is not stacked over one
     * that is still showing.
     */
    private static AlertDialog campaignDialog;

    public synchronized static void showCampaign(final Context context, final CampaignModel item) {
        if (campaignDialog != null && campaignDialog.isShowing()) {
            return;
        }

        campaignDialog = new AlertDialog.Builder(context).create();
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_campaign, null);

        TextView title = view.findViewById(R.id.campaign_title);
        TextView start = view.findViewById(R.id.campaign_start);
        TextView end = view.findViewById(R.id.campaign_end);
        TextView prizes = view.findViewById(R.id.campaign_prizes);
        TextView content = view.findViewById(R.id.campaign_content);
        ImageView close = view.findViewById(R.id.campaign_close);

        SwitchCompat notShowSwitch = view.findViewById(R.id.campaign_not_show_switch);

        title.setText(item.getTitle());
        start.setText(context.getString(R.string.from, item.getStartTime()));
        end.setText(context.getString(R.string.to, item.getEndTime()));
        // Awards arrive as HTML; the markup is stripped to plain text and trimmed.
        prizes.setText(Html.fromHtml(item.getAwards()).toString().trim());

        String courseString = "";
        // Builds one line per course: courses A and B give -A and -B on separate lines.
        for (String course : item.getCourses()) {
            if (!TextUtils.isEmpty(courseString)) {
                courseString = courseString.concat("\n");
            }
            courseString = courseString.concat("-").concat(course);
        }
        content.setText(courseString);


        // The switch is on when the campaign should not show again, the opposite of the stored
        // flag.
        notShowSwitch.setChecked(!AppUtils.shouldShowCampaign(context, item.getId()));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                campaignDialog.dismiss();
            }
        });

        // The listener is attached after setChecked, so setting the initial state does not write
        // the flag back.
        notShowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.setShouldShowCampaign(context, item.getId(), !isChecked);
            }
        });

        campaignDialog.setView(view);
        campaignDialog.setCancelable(true);
        campaignDialog.show();
    }
}
