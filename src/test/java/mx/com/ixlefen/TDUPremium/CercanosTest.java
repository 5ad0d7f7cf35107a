/*
 * Drives the "Cercanos" (nearby merchants) section of MainActivity under Robolectric. Each test
 * starts the activity through the openCercanos helpers and moves through the list, the search box,
 * the giro (category) picker, the map and the detail screen. The helpers from AppTestBase set the
 * device fix, simulate the server being down and wait on asynchronous loads. Screen content is
 * read back from the fragment container and the list adapter. The `controller` and `main` fields
 * are set per test by the open helpers and used by every accessor below, so an open helper must
 * run before any of them.
 */
package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CercanosTest extends AppTestBase {

    /**
     * Kept so tests can drive lifecycle steps such as pause, stop, restart and resume after the
     * section is open.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Device in Ciudad de México; MainActivity started and its "Cercanos" button tapped. */
    private void openCercanos(boolean granted) throws Exception {
        // The fix is placed before the activity is built, so the section finds a location as soon
        // as it opens; openCercanosUnlocated skips this step to test the no-fix path.
        locateAt(19.4326, -99.1332);
        openCercanosUnlocated(granted);
    }

    /**
     * When `granted` is false no permission is given up front, so the activity has to ask at
     * runtime; refusedLocationPermissionLoadsNothingAndTellsTheUser answers that request itself.
     */
    private void openCercanosUnlocated(boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (granted)
            shadowOf(app).grantPermissions(LOCATION);
        // Robolectric's setup() takes the activity through create, start and resume, so its views
        // exist before the button is clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.btnCercanos).performClick();
        // Lets the fragment transaction and queued work started by the click run before the test
        // inspects the screen.
        settle();
    }

    /**
     * Returns the fragment currently in the main content container, which is how the tests tell
     * which screen is showing.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.relativelayout_for_fragment);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.lstEstablecimientos);
    }

    /**
     * Each row is built with getView(i, null, list), so this reads what the adapter currently
     * holds, filtered rows included, even when the ListView has not laid out its children.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each entry has the form "merchant | branch | distance", e.g. "Cines Aurora | Cines
            // Aurora Reforma | 3.08 km".
            rows.add(text(row, R.id.txtEstablecimiento) + " | " + text(row, R.id.txtVerMas) + " | " + text(row, R.id.txtDistancia));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void waitForRows(int count) throws Exception {
        // Every part is null-checked because the list view is absent until FragCercanos is
        // showing, and its adapter stays unset until the load completes.
        waitFor(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() == count);
    }

    private SearchView searchView() {
        // The search box is the action view of the options-menu item, so the menu must already be
        // created; the activity having been set up ensures that.
        return (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_Buscar).getActionView();
    }

    @Test
    public void nearbyMerchantsAreListedSearchedAndOpened() throws Exception {
        openCercanos(true);
        waitForRows(5);
        assertEquals("Todos", ((TextView) main.findViewById(R.id.textCategoria)).getText().toString());
        // The rows are sorted by distance from the fix. For example, Tacos El Güero at
        // 19.434,-99.1386 is 0.0014° north and 0.0054° × cos 19.43° ≈ 0.0051° west of
        // 19.4326,-99.1332, about 0.0053° or 0.59 km.
        assertEquals(List.of("Tacos El Güero | Tacos El Güero Centro | 0.59 km",
                "Cines Aurora | Cines Aurora Reforma | 3.08 km",
                "Estética Bella Luz | Estética Bella Luz Roma | 3.10 km",
                "Autoservicio Lomas | Autoservicio Lomas Polanco | 7.05 km",
                "Papelería Central | Papelería Central Xochimilco | 19.20 km"), rows());

        // An uppercase query matches "Cines Aurora", so the search ignores case.
        searchView().setQuery("AURORA", false);
        assertEquals(List.of("Cines Aurora | Cines Aurora Reforma | 3.08 km"), rows());
        // An empty query brings back all five rows.
        searchView().setQuery("", false);
        assertEquals(5, list().getAdapter().getCount());
        searchView().setQuery("lomas", false);
        // Position 0 is taken in the filtered list, so the tap opens Autoservicio Lomas rather
        // than the first row of the full list.
        tapRow(list(), 0);

        assertTrue(shown() instanceof FragDetalleComercio);
        assertEquals("Autoservicio Lomas", ((TextView) main.findViewById(R.id.txtComercio_Nombre)).getText().toString());
    }

    @Test
    public void refusedLocationPermissionLoadsNothingAndTellsTheUser() throws Exception {
        openCercanos(false);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(LOCATION), List.of(request.requestedPermissions));
        // A fresh int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED; the fill
        // with PERMISSION_DENIED is what makes this a refusal.
        int[] refused = new int[LOCATION.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, LOCATION, refused);
        settle();

        assertEquals(main.getString(R.string.msg_grant_permission), ShadowToast.getTextOfLatestToast());
        // A refusal must leave the list without an adapter, meaning no load was attempted.
        assertNull(list().getAdapter());
    }

    @Test
    public void withoutALocationFixTheSpinnerClosesWithOneMessage() throws Exception {
        openCercanosUnlocated(true);
        // Exactly one toast is expected, so a duplicate error message would fail this test.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.", ShadowToast.getTextOfLatestToast());
        assertFalse(spinnerShown());
        assertNull(list().getAdapter());
    }

    @Test
    public void onAnOlderDeviceLocationUpdatesStopWithTheScreen() throws Exception {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // olderDevice is applied after setup but before the click, so only the Cercanos screen's
        // location request is affected.
        olderDevice();
        main.findViewById(R.id.btnCercanos).performClick();
        settle();
        // With no fix yet, the section must have registered a listener to wait for location
        // updates.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // A fix arriving through that listener should trigger the load of the five rows.
        locateAt(19.4326, -99.1332);
        waitForRows(5);
        controller.pause().stop();
        // Pausing and stopping the activity must unregister every location listener.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void returningToTheListOrTheMapClosesTheSpinnerThoughTheReloadFails() throws Exception {
        openMap();
        // A full background-and-return cycle while the map is showing must keep the map and must
        // not leave the spinner open.
        controller.pause().stop().restart().resume();
        settle();
        assertTrue(shown() instanceof FragCercanosMap);
        assertFalse(spinnerShown());

        main.findViewById(R.id.btnListado).performClick();
        waitForRows(5);
        // With the server down, the reload on return fails, yet the spinner must close and the
        // five rows already loaded must stay.
        serverDown();
        controller.pause().stop().restart().resume();
        settle();
        assertFalse(spinnerShown());
        assertEquals(5, list().getAdapter().getCount());
    }

    @Test
    public void giroPickerReloadFailingOnBackClosesTheSpinnerAndTellsTheUser() throws Exception {
        openCercanos(true);
        waitForRows(5);
        shadowOf(main).clickMenuItem(R.id.action_Filtro);
        settle();
        ListView giros = (ListView) main.findViewById(R.id.listview);
        waitFor(() -> giros.getAdapter() != null);
        // The server goes down only after the giro list has loaded, so just the reload made when
        // returning with Back fails.
        serverDown();
        main.findViewById(R.id.btnContacto).performClick();
        settle();
        // Back returns from Contacto to FragGiros, whose reload then fails and must show the
        // connection toast and close the spinner.
        main.onBackPressed();
        settle();
        assertTrue(shown() instanceof FragGiros);
        assertEquals("No hay una conexión a Internet, intente nuevamente o más tarde", ShadowToast.getTextOfLatestToast());
        assertFalse(spinnerShown());
    }

    @Test
    public void filterPicksAGiroInFragGirosAndReloadsTheList() throws Exception {
        openCercanos(true);
        waitForRows(5);
        shadowOf(main).clickMenuItem(R.id.action_Filtro);
        settle();
        assertTrue(shown() instanceof FragGiros);
        ListView giros = (ListView) main.findViewById(R.id.listview);
        waitFor(() -> giros.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < giros.getAdapter().getCount(); i++) {
            View row = giros.getAdapter().getView(i, null, giros);
            names.add(text(row, R.id.name) + (((CheckBox) row.findViewById(R.id.checkbox)).isChecked() ? " [x]" : ""));
        }
        assertEquals(List.of("Todos [x]", "Autos", "Entretenimiento", "Salud y Belleza", "Restaurantes",
                "Ropa y Accesorios", "Varios", "Hoteles"), names);

        // Index 4 is "Restaurantes". The tap returns to FragCercanos, and its reload leaves only
        // the one restaurant.
        tapRow(giros, 4);
        assertTrue(shown() instanceof FragCercanos);
        assertEquals("Restaurantes", ((TextView) main.findViewById(R.id.textCategoria)).getText().toString());
        waitForRows(1);
        assertEquals(List.of("Tacos El Güero | Tacos El Güero Centro | 0.59 km"), rows());
    }

    /**
     * Finds the first view inside the map whose content description equals `description`, or null.
     * Markers and the info window are looked up this way.
     */
    private View mapView(String description) {
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.map).findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private void openMap() throws Exception {
        openCercanos(true);
        waitForRows(5);
        main.findViewById(R.id.btnMapa).performClick();
        settle();
        assertTrue(shown() instanceof FragCercanosMap);
    }

    @Test
    public void mapShowsAMarkerPerMerchantWithInfoWindowToDetailAndBackToList() throws Exception {
        openMap();
        ViewGroup map = (ViewGroup) main.findViewById(R.id.map);
        // Each merchant is expected to add exactly one child view to the map.
        waitFor(() -> map.getChildCount() == 5);
        List<String> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Each marker child carries its Marker as the view tag; the title has the form
            // "merchant-branch".
            Marker marker = (Marker) map.getChildAt(i).getTag();
            markers.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        assertEquals(List.of("Tacos El Güero-Tacos El Güero Centro 19.434,-99.1386",
                "Cines Aurora-Cines Aurora Reforma 19.427,-99.162",
                "Estética Bella Luz-Estética Bella Luz Roma 19.419,-99.159",
                "Autoservicio Lomas-Autoservicio Lomas Polanco 19.44,-99.2",
                "Papelería Central-Papelería Central Xochimilco 19.262,-99.105"), markers);
        // The camera centres on the bounds of the markers.
        LatLng target = ((FragCercanosMap) shown()).gMap.getCameraPosition().target;
        // The centre is the midpoint of the marker bounds: latitudes 19.262 to 19.44 give 19.351,
        // and longitudes -99.2 to -99.105 give -99.1525.
        assertEquals(19.351, target.latitude, 1e-9);
        assertEquals(-99.1525, target.longitude, 1e-9);

        // Clicking a marker must open its info window, with the merchant and branch names.
        mapView("Cines Aurora-Cines Aurora Reforma").performClick();
        View window = mapView("Info window");
        assertEquals("Cines Aurora", text(window, R.id.txtComercio));
        assertEquals("Cines Aurora Reforma", text(window, R.id.txtSucursal));
        // The logo loads asynchronously, so the test waits for its drawable, finding the window
        // again on each check.
        waitFor(() -> ((ImageView) mapView("Info window").findViewById(R.id.imgComercio)).getDrawable() != null);

        // Clicking the info window opens the detail screen for that merchant.
        mapView("Info window").performClick();
        settle();
        assertTrue(shown() instanceof FragDetalleComercio);
        assertEquals("Cines Aurora", ((TextView) main.findViewById(R.id.txtComercio_Nombre)).getText().toString());

        // Back from the detail screen must return to the map, and "Listado" from there must lead
        // to the full list again.
        main.onBackPressed();
        settle();
        assertTrue(shown() instanceof FragCercanosMap);
        main.findViewById(R.id.btnListado).performClick();
        settle();
        assertTrue(shown() instanceof FragCercanos);
        waitForRows(5);
    }

    @Test
    public void aMapLeftForAnotherSectionKeepsItsOwnMerchantsAndGiro() throws Exception {
        openMap();
        // Tapping "Cercanos" from the map opens a new list whose giro is then changed to index 2,
        // "Entretenimiento".
        main.findViewById(R.id.btnCercanos).performClick();
        settle();
        shadowOf(main).clickMenuItem(R.id.action_Filtro);
        settle();
        ListView giros = (ListView) main.findViewById(R.id.listview);
        waitFor(() -> giros.getAdapter() != null);
        tapRow(giros, 2);
        waitForRows(1);
        main.findViewById(R.id.btnMapa).performClick();
        settle();
        // Two Backs leave the second map and then the filtered list, returning to the first map.
        main.onBackPressed();
        settle();
        main.onBackPressed();
        settle();

        assertTrue(shown() instanceof FragCercanosMap);
        assertEquals("Todos", ((TextView) main.findViewById(R.id.textCategoria)).getText().toString());
        ViewGroup map = (ViewGroup) main.findViewById(R.id.map);
        waitFor(() -> map.getChildCount() == 5);
    }

    @Test
    public void filterFromTheMapGoesBackToTheListWithTheNewGiro() throws Exception {
        openMap();
        shadowOf(main).clickMenuItem(R.id.action_Filtro);
        settle();
        assertTrue(shown() instanceof FragGiros);
        ListView giros = (ListView) main.findViewById(R.id.listview);
        waitFor(() -> giros.getAdapter() != null);
        // Choosing a giro from the picker opened on the map returns to the list, not to the map,
        // with only the one entertainment merchant.
        tapRow(giros, 2);

        assertTrue(shown() instanceof FragCercanos);
        assertEquals("Entretenimiento", ((TextView) main.findViewById(R.id.textCategoria)).getText().toString());
        waitForRows(1);
        assertEquals(List.of("Cines Aurora | Cines Aurora Reforma | 3.08 km"), rows());
    }
}
