/*
 * Runs setInstallation on a new Installation, opens MainActivity and finishes at once, so Back
 * from MainActivity does not return here.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: registers this installation with the server, then opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Installation(this).setInstallation();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
