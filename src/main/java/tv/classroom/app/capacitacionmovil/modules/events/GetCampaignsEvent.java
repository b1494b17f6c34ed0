/*
 * Carries the list of campaigns from a successful fetch. The field is final, so receivers cannot
 * swap the list.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import java.util.List;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CampaignModel;

public class GetCampaignsEvent {
    public final List<CampaignModel> campaigns;

    public GetCampaignsEvent(List<CampaignModel> campaigns) {
        this.campaigns = campaigns;
    }
}
