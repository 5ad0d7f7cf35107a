/*
 * The activity's buttons each swap a new section fragment into the shared container. It starts
 * RegistrationIntentService on every create. It also exposes static state (the instance and
 * whether it is in the foreground) plus ToastNotify for code outside it.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Hosts the app's four sections in relativelayout_for_fragment, one button each; special benefits
 * show first. A section switch goes on the back stack, as the sections' own screens do, so that
 * it brings back none of the screens it leaves. isVisible is true while the activity is resumed.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it reflects only the latest instance's resume or pause.
     */
    public static boolean isVisible = false;
    /**
     * Holds the most recently created instance; the shown code never clears it.
     */
    public static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;
        findViewById(R.id.btnBeneficiosEsp).setOnClickListener(this);
        findViewById(R.id.btnDescuentos).setOnClickListener(this);
        findViewById(R.id.btnCercanos).setOnClickListener(this);
        findViewById(R.id.btnContacto).setOnClickListener(this);
        // Started on each onCreate, recreations included.
        startService(new Intent(this, RegistrationIntentService.class));
        // After a recreation the fragment manager restores the shown section, so adding it again
        // would stack a duplicate. The first section is not on the back stack, so Back from it
        // leaves the activity.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment, new FragBeneficiosEsp()).commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBeneficiosEsp)
            showSection(new FragBeneficiosEsp());
        else if (id == R.id.btnDescuentos)
            showSection(FragDescuentosPermanentes.newInstance());
        else if (id == R.id.btnCercanos)
            showSection(new FragCercanos());
        else if (id == R.id.btnContacto)
            showSection(new FragContacto());
    }

    private void showSection(Fragment fragment) {
        // Each new section is pushed with no name, so Back returns to the section shown before.
        getSupportFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    public void ToastNotify(final String notificationMessage) {
        // Toasts only on the main thread, so any thread may call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, notificationMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
