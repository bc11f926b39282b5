/*
 * Collects a server URL, user name and password and starts a login request through the inherited
 * authenticate call, keeping the returned request id. The inherited request callbacks onStarted,
 * onFinished and onError compare each incoming id with that stored id. Only the login request
 * shows or dismisses the progress dialog, opens the main menu on success, or shows an error toast.
 * A help button shows a custom toast. The overrides at the end let the screen run with no current
 * user and without the offline alert.
 */
package fr.daldafen.hektor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.services.utils.http.StatusCodes;

public class LoginActivity extends DataAwareActivity {
	
    private static final String PROGRESS_FRAGMENT_TAG = "progress_fragment";
    /**
     * Id of the latest login request. It is null until the button is first pressed, and each press
     * overwrites it, so callbacks for earlier attempts no longer match.
     */
    private String authenticationRequestId;

    public LoginActivity() {
    	super();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		View login = findViewById(R.id.loginButton);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EditText urlField = (EditText)findViewById(R.id.urlField);
				EditText usernameField = (EditText)findViewById(R.id.usernameField);
				EditText passwordField = (EditText)findViewById(R.id.passwordField);
				String url = urlField.getText().toString();
				String username = usernameField.getText().toString();
				String password = passwordField.getText().toString();
				// The fields are sent exactly as typed, and the result is tracked in the callbacks
				// below through this id.
				authenticationRequestId = authenticate(url, username, password);
			}});
		View helpButton = findViewById(R.id.helpButton);
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TextView inflatedView = (TextView) View.inflate(LoginActivity.this, R.layout.help_bubble, null);
				Toast toast = new Toast(LoginActivity.this);
				toast.setView(inflatedView);
				// Anchored at the bottom of the screen and raised by a 50-pixel vertical offset.
				toast.setGravity(Gravity.BOTTOM, 0, 50);
				toast.show();
			}});
	}


    @Override
	public void onFinished(String requestId, Cursor data) {
		super.onFinished(requestId, data);
		// On success the dialog is closed before MainMenuActivity starts. This activity is not
		// finished here.
		if (requestId.equals(authenticationRequestId)){
    		dismissProgressDialog(PROGRESS_FRAGMENT_TAG);
    		Intent intent = new Intent();
    		intent.setClass(this, MainMenuActivity.class);
    		startActivity(intent);
    	}
	}


	@Override
	public void onStarted(String requestId) {
		super.onStarted(requestId);
		if (requestId.equals(authenticationRequestId)){
    		requestProgressDialog(PROGRESS_FRAGMENT_TAG);
    	}
	} 	


	@Override
	public void onError(String requestId, StatusCodes status, String message) {
		super.onError(requestId, status, message);
		if (requestId.equals(authenticationRequestId)){
			switch(status){
			
			// An Online status is not treated as a failure, so the progress dialog stays open.
			case Online:
				//Nothing
				break;
				
			default:
	    		dismissProgressDialog(PROGRESS_FRAGMENT_TAG);
	    		// Only authentication failures are reported to the user
				if (StatusCodes.AccessDenied.equals(status) || StatusCodes.InvalidUser.equals(status)){
					Toast.makeText(this, R.string.authentication_error, Toast.LENGTH_LONG).show();
				}
			}
    		
    	}
	} 	
	
	/**
	 * Returning false lets this screen open when no user is logged in, and processNoUser below
	 * does nothing for the same case.
	 */
	@Override
	protected boolean requersUser() {
		return false;
	}
	
    @Override
    protected void processNoUser() {
    }
    
    @Override
    public boolean isShowOfflineAlert(){
    	return false;
    }
}
