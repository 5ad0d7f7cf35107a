/*
 * Reacts to each Firebase token refresh by starting RegistrationIntentService, which compares and
 * stores the new token off the main thread.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class TDUFirebaseInstanceIDService extends FirebaseInstanceIdService{
    private static final String TAG = "FirebaseInstanceIDServ";

    @Override
    public void onTokenRefresh() {
        Intent newIntent = new Intent(this, RegistrationIntentService.class);
        startService(newIntent);
    }
}
