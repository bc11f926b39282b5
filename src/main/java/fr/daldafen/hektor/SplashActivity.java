/*
 * Startup screen that signs in with stored credentials. onCreate starts crash reporting and
 * requests the saved credentials. When that request finishes with a row, its url, username and
 * password start an authentication request, and when authentication finishes the main menu opens.
 * If no row is stored, or authentication fails with any status other than Offline or Online, the
 * login screen opens instead. The screen finishes after each navigation.
 */
package fr.daldafen.hektor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.services.utils.http.StatusCodes;

public class SplashActivity extends DataAwareActivity {
    /**
     * Ids returned by the two requests. onFinished and onError compare each incoming request id
     * against them to tell the responses apart.
     */
    private String credentialsRequestId, authenticationRequestId;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);

        setContentView(R.layout.activity_splash);

        // Загрузка сохранённых учётных данных
        credentialsRequestId = loadCredentials();
        // Не показывать оффлайн-сообщение
        setShowOfflineAlert(false);
    }

    @Override
    public void onFinished (String requestId, Cursor data) {
        super.onFinished(requestId, data);

        if (requestId.equals(credentialsRequestId)) {
            // With a null cursor neither branch runs, so no navigation happens for that response.
            if (data != null) {
                int count = data.getCount();
                if (count > 0) {
                    // Only the first row is read, even if the cursor holds more.
                    data.moveToFirst();
                    int columnIndex = data.getColumnIndex("url");
                    int userColumnIndex = data.getColumnIndex("username");
                    int passwordColumnIndex = data.getColumnIndex("password");

                    String url = data.getString(columnIndex);
                    String username = data.getString(userColumnIndex);
                    String password = data.getString(passwordColumnIndex);

                    // Авторизироваться на сервере
                    authenticationRequestId = authenticate(url, username, password, false);
                } else {
                    navigateToLogin();
                }
            }
        } else if (requestId.equals(authenticationRequestId)) {
            // A finished authentication request always opens the main menu; its cursor is not
            // examined.
            Intent intent = new Intent();
            intent.setClass(this, MainMenuActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onError (String requestId, StatusCodes status, String message) {
        super.onError(requestId, status, message);

        if (requestId.equals(authenticationRequestId)) {
            switch (status) {
                // Offline and Online leave the splash as it is; every other status sends the user
                // to login.
                case Offline:
                case Online:
                    break;
                default:
                	navigateToLogin();
                	break;
            }
        }
    }

    private void navigateToLogin() {
        Intent loginIntent = new Intent();
        loginIntent.setClass(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void processNoUser () {

    }

    @Override
    protected boolean requersUser () {
        // Returns false, and processNoUser is left empty, so this screen runs without a signed-in
        // user.
        return false;
    }


    @Override
    public boolean isShowOfflineAlert () {
        return false;
    }
}
