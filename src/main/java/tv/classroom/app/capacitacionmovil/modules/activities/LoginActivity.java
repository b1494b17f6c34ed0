/*
 * Collects an email and password and refuses to send when either is empty. Otherwise it shows a
 * loading state and starts the sign-in request through ApiHelper with the secret key and company
 * name. The reply arrives as a SigninOkEvent or a SigninErrorEvent at the subscriber methods here,
 * both delivered on the main thread. Success opens InitActivity and closes this screen. Failure
 * hides the loading state and shows one fixed message, leaving the fields as typed for another
 * try.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions;
import tv.classroom.app.capacitacionmovil.modules.events.SigninErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SigninOkEvent;
import tv.classroom.app.capacitacionmovil.modules.views.CButtonColabReg;

/**
 * Sign-in screen, opened by SplashActivity when no user is stored and by logout. It has no drawer.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The company ApiKeyHelper signs the API key with.
     */
    private static final String COMPANY = "ExampleCo";

    /**
     * Set in initializer; signin reads their current text on each button press.
     */
    private EditText emailEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate because BaseActivity reads them there.
        activityId = R.layout.activity_login;
        navigationActivity = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initializer(Bundle savedInstanceState) {
        super.initializer(savedInstanceState);

        emailEdit = (EditText) findViewById(R.id.login_email_edit);
        passwordEdit = (EditText) findViewById(R.id.login_password_edit);

        CButtonColabReg loginButton = (CButtonColabReg) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signin();
            }
        });
    }

    /**
     * Each empty field gets an error and nothing is sent. The result arrives as SigninOkEvent or
     * SigninErrorEvent.
     */
    private void signin() {
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // Each field is checked again inside so both errors can show at once; with an empty email
        // and a filled password, only the email field is marked.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            if (TextUtils.isEmpty(email))
                emailEdit.setError(getString(R.string.error_field_empty));
            if (TextUtils.isEmpty(password))
                passwordEdit.setError(getString(R.string.error_field_empty));
            return;
        }

        // Loading is shown before the request so it covers the whole wait; each of the two event
        // handlers hides it.
        showLoading();
        ApiHelper.signin(this, email, password, Definitions.SECRET_KEY, COMPANY);
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so views can be touched and activities started
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSigninOk(SigninOkEvent event) {
        hideLoading();
        startActivity(new Intent(this, InitActivity.class));
        // Back from the home does not return here.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSigninError(SigninErrorEvent event) {
        hideLoading();
        // The event's contents are not read; every failure shows the same message.
        showError(R.string.error_signin);
    }
}
