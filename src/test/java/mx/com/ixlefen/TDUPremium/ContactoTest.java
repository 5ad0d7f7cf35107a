/*
 * Tests the "Contacto" section of MainActivity under Robolectric. That section is a list with a
 * disabled header and three rows: a contact form and the website, which open in FragWeb, and a
 * phone number that places a call only once CALL_PHONE is granted. Each test opens the section
 * through openContacto, which also sets `main`, and clicks rows with clickRow.
 */
package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ContactoTest extends AppTestBase {

    private MainActivity main;

    /**
     * Builds and sets up a new MainActivity, taps "Contacto" and returns its list; every other
     * helper reads `main`, so this must run first.
     */
    private ListView openContacto() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnContacto).performClick();
        settle();
        return (ListView) main.findViewById(R.id.lstContacto);
    }

    private void clickRow(ListView list, int position) throws Exception {
        // Uses getChildAt, so it needs the list already laid out with a child view at that
        // position.
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    private String webAddress() {
        // Asserts that FragWeb is the fragment showing before reading the address last loaded into
        // its WebView.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.relativelayout_for_fragment) instanceof FragWeb);
        return shadowOf((WebView) main.findViewById(R.id.wvPaginaWeb)).getLastLoadedUrl();
    }

    @Test
    public void contactShowsItsRowsAndOpensTheWebPages() throws Exception {
        ListView list = openContacto();
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals("PREMIUM", ((TextView) adapter.getView(0, null, list).findViewById(R.id.txtTitleSection)).getText().toString());
        // Row 0 is the "PREMIUM" section header and cannot be clicked.
        assertTrue(!adapter.isEnabled(0));
        String[] texts = {"Escríbenos ahora", "(55)5555 0100", "www.empresa.example"};
        int[] icons = {R.drawable.comentarios, R.drawable.telefono, R.drawable.web};
        for (int i = 1; i <= 3; i++) {
            // Rows 1 to 3 map to texts[0..2] and icons[0..2], hence the i - 1 index.
            View row = list.getChildAt(i);
            assertEquals(texts[i - 1], ((TextView) row.findViewById(R.id.txtDescripcion)).getText().toString());
            assertEquals(icons[i - 1], shadowOf(((ImageView) row.findViewById(R.id.imgLogo)).getDrawable()).getCreatedFromResId());
        }

        clickRow(list, 1);
        assertEquals("http://www.empresa.example/contacto.html", webAddress());
        // Pops FragWeb so the contact list shows again; the list is then looked up afresh before
        // the next click.
        main.getSupportFragmentManager().popBackStackImmediate();
        settle();
        clickRow((ListView) main.findViewById(R.id.lstContacto), 3);
        assertEquals("http://www.empresa.example", webAddress());
    }

    @Test
    public void phoneRowCallsTheNumberWhenCallPhoneIsGranted() throws Exception {
        // The permission is granted before the click, so the call is placed right away without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        clickRow(openContacto(), 2);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The displayed number "(55)5555 0100" is dialled with only its digits.
        assertEquals("tel:5555550100", call.getDataString());
    }

    @Test
    public void refusedCallPhonePlacesNoCallAndTellsTheUser() throws Exception {
        clickRow(openContacto(), 2);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        settle();
        // Drains every started activity and checks that none of them is a call.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals(main.getString(R.string.msg_grant_permission), ShadowToast.getTextOfLatestToast());
    }
}
