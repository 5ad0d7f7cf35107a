package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensMainActivityWithItsSections() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        assertNotNull(main.getSupportActionBar());
        assertTrue(MainActivity.isVisible);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.relativelayout_for_fragment) instanceof FragBeneficiosEsp);

        main.findViewById(R.id.btnDescuentos).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.relativelayout_for_fragment) instanceof FragDescuentosPermanentes);
        main.findViewById(R.id.btnCercanos).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.relativelayout_for_fragment) instanceof FragCercanos);
        main.findViewById(R.id.btnContacto).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.relativelayout_for_fragment) instanceof FragContacto);

        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        controller.pause();
        assertTrue(!MainActivity.isVisible);
    }
}
