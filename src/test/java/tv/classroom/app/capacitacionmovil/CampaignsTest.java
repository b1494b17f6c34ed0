/*
 * Checks the home's campaign popup. It opens by itself for the first listed campaign, and tapping
 * a list row reopens it for that row's campaign. Its switch stores the campaign as hidden through
 * AppUtils, so a later visit to the home doesn't show that campaign again.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tv.classroom.app.capacitacionmovil.modules.activities.InitActivity;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 16: the campaigns list, the campaign popup of the home and its "don't show again" switch. */
public class CampaignsTest extends HomeTestCase {

    @Test
    public void campaignPopupCanBeTurnedOff() {
        ActivityController<InitActivity> home = home();
        ListView campaigns = section(home.get(), 4, R.id.campaignsListView, 2);
        assertEquals("Campaña de verano", text(row(campaigns, 0), R.id.degreeTitle));

        // The home shows the first campaign of the list by itself.
        Dialog popup = dialogWith(R.id.campaign_not_show_switch);
        assertEquals("Campaña de verano", text(popup.getWindow().getDecorView(), R.id.campaign_title));
        assertEquals("Desde: 2026-01-05", text(popup.getWindow().getDecorView(), R.id.campaign_start));
        assertEquals("-Curso SENCE", text(popup.getWindow().getDecorView(), R.id.campaign_content));
        popup.findViewById(R.id.campaign_not_show_switch).performClick();
        // The switch takes effect at once: the stored flag for campaign 72 already says not to
        // show it, before the popup is closed.
        assertFalse(AppUtils.shouldShowCampaign(app, 72));
        popup.findViewById(R.id.campaign_close).performClick();

        // A campaign picked in the list shows in the same popup.
        click(campaigns, 1);
        Dialog picked = dialogWith(R.id.campaign_not_show_switch);
        assertEquals("Campaña de invierno", text(picked.getWindow().getDecorView(), R.id.campaign_title));
        assertEquals("Un diploma para los 10 primeros.", text(picked.getWindow().getDecorView(), R.id.campaign_prizes));
        assertEquals("-Seguridad básica\n-Primeros auxilios", text(picked.getWindow().getDecorView(), R.id.campaign_content));
        picked.findViewById(R.id.campaign_close).performClick();
        home.pause().stop().destroy();

        // Next time on the home the turned-off campaign stays hidden.
        ActivityController<InitActivity> again = home();
        section(again.get(), 4, R.id.campaignsListView, 2);
        // Two campaign popups in all means the automatic one and the picked one from the first
        // visit, so the second visit opened none.
        assertEquals(2, popups());
    }

    private static long popups() {
        // Counts every dialog shown during the test that holds a campaign title view, whether it
        // is still open or already closed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.campaign_title) != null).count();
    }
}
