/*
 * First screen after login. It hosts InitFragment in the container, asks ApiHelper for the current
 * user and reacts to the results posted on EventBus. A user with institution id 708 and
 * settings.fillEmail of 0 gets a non-cancelable dialog asking for an email. An empty entry or a
 * failed change reopens the dialog with an error. The first campaign of a received list is shown
 * once AppUtils.shouldShowCampaign allows it, at most once per activity instance.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.ChangeEmailErrorResponse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CampaignModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.UserModel;
import tv.classroom.app.capacitacionmovil.modules.events.GetCampaignsEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetUserErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetUserOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.UpdateEmailErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.UpdateEmailOkEvent;
import tv.classroom.app.capacitacionmovil.modules.fragments.InitFragment;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.helpers.CampaignsHelper;

/**
 * Activity usada para inicio de aplicación posterior al login.
 * 
 */
public class InitActivity extends BaseActivity {

	SharedPreferences prefs;
	String regid;
	AtomicInteger msgId = new AtomicInteger();

	/**
	 * Set once a campaign is shown so later GetCampaignsEvents are ignored; as a plain field it
	 * resets when the activity is recreated.
	 */
	public boolean initialCampaignShown = false;


	/**
	 * Captured in onShow because the dialog's views exist only once it is shown; reassigned each
	 * time the dialog opens.
	 */
	private EditText newEmailEdit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both ids are set before super.onCreate, which inflates activity_base and uses the
		// container for drawer fragments.
		containerViewId = R.id.container;
		activityId = R.layout.activity_base;

		super.onCreate(savedInstanceState);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores InitFragment, and adding it again would stack a second copy.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(containerViewId, new InitFragment()).commit();

		// The result comes back as GetUserOkEvent or GetUserErrorEvent through the bus that
		// BaseActivity registers in onResume.
		ApiHelper.getUserCurrentUser();
	}

	private void showChangeEmailDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(R.layout.dialog_change_email)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						String email = newEmailEdit.getText().toString();
						// An empty address opens the dialog again with the error, as a failed change does.
						if(TextUtils.isEmpty(email)){
							showChangeEmailDialog();
							showError(R.string.error_field_empty);
						}else{
							// The loading dialog stays up until onChangeEmailOk or
							// onChangeEmailError hides it.
							ApiHelper.changeEmail(email);
							showLoading(getString(R.string.loading), null);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Cancel still calls changeEmail, with the fixed string "#" instead of a
						// typed address, and shows no loading dialog. onChangeEmailOk skips its
						// toast when event.wasCancelled is set.
						ApiHelper.changeEmail("#");
					}
				})
				.setCancelable(false)
				.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				newEmailEdit = dialog.findViewById(R.id.change_email_edit);
			}
		});
		dialog.show();
	}


	@Override
	protected void initializer(Bundle savedInstanceState) {
		super.initializer( savedInstanceState );
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getUserOk(GetUserOkEvent event) {
		UserModel currentUser = DataManager.currentDataManager().getCurrentUser();
		 // Only this institution id combined with fillEmail 0 triggers the prompt; any other user
		 // sees nothing here.
		 if(currentUser.getInstitution_id() == 708 && currentUser.getSettings().fillEmail == 0){
			 showChangeEmailDialog();
		 }
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getUserError(GetUserErrorEvent event) {
		hideLoading();
		showError(R.string.error_message_generic);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChangeEmailOk(UpdateEmailOkEvent event){
		hideLoading();
		if(!event.wasCancelled)showToast(R.string.change_email_ok);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChangeEmailError(UpdateEmailErrorEvent event){
		hideLoading();
		// The dialog is reopened before the error so the user can retry. A bad_arguments error
		// shows error_mail_exists; any other error, or a null one, shows the generic message.
		showChangeEmailDialog();
		if(event.error != null && event.error.equals(ChangeEmailErrorResponse.ErrorType.bad_arguments)){
			showError(R.string.error_mail_exists);
		}else{
			showError(R.string.error_message_generic);
		}

	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetCampaigns(GetCampaignsEvent event) {
		if (initialCampaignShown) return;
		List<CampaignModel> campaignModelList =  event.campaigns;
		// Only the first campaign of the list is checked. A null or empty list, or an id that
		// AppUtils rejects, leaves initialCampaignShown false, so a later event can still show a
		// campaign.
		if(campaignModelList != null && campaignModelList.size() > 0 && AppUtils.shouldShowCampaign(this, campaignModelList.get(0).getId())){
			CampaignsHelper.showCampaign(this, campaignModelList.get(0));
			initialCampaignShown = true;
		}

	}

}
