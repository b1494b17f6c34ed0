/*
 * Shows the current user's name, email and avatar, plus a logout button. onCreateView looks up the
 * views and wires the button to the host activity's logout. initializer fills those views from the
 * current user held by currentDataManager and leaves any missing field as laid out.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.activities.BaseActivity;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.UserModel;
import tv.classroom.app.capacitacionmovil.modules.views.CButtonColabReg;
import tv.classroom.app.capacitacionmovil.modules.views.YanoneKaffeesatzRegularTextView;

public class ProfileFragment extends BaseFragment {

    ImageView profileImageView;

    YanoneKaffeesatzRegularTextView userNameTitle;

    YanoneKaffeesatzRegularTextView mailTitle;

    CButtonColabReg logoutButton;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        resourceId = R.layout.fragment_profile;
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // There are no null checks, so the superclass must return a view and fragment_profile must
        // contain all four views.
        profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
        userNameTitle = (YanoneKaffeesatzRegularTextView) view.findViewById(R.id.nameUserTextView);
        mailTitle = (YanoneKaffeesatzRegularTextView) view.findViewById(R.id.mailUserTextView);

        logoutButton = (CButtonColabReg) view.findViewById(R.id.logoutButton);
        // The host activity is cast to BaseActivity on click, so this button works only inside a
        // BaseActivity.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).logout();
            }
        });
        return view;
    }

    @Override
    protected void initializer() {
        super.initializer();

        UserModel currentUser = currentDataManager.getCurrentUser();
        // With no current user, all views are left unchanged.
        if (currentUser != null) {
            if (currentUser.getName() != null) {
                userNameTitle.setText(currentUser.getName());
            }
            if (currentUser.getEmail() != null) {
                mailTitle.setText(currentUser.getEmail());
            }
            // A null or empty avatar URL is skipped; otherwise Picasso loads the image in the
            // background and sets it into profileImageView.
            if (currentUser.getAvatarUrl() != null && (currentUser.getAvatarUrl().length() > 0)) {
                Picasso.with(getActivity()).load(currentUser.getAvatarUrl()).into(profileImageView);
            }
        }
    }

}
