/*
 * Runs MainActivity under Robolectric against the local backend, whose publications are 301 to
 * 305. Tests tap into a publication's detail, then its coupon, ad link, branch lists, map, call
 * and directions. They check texts, toasts, dialogs, started intents and the backend log.
 * ConfigPreferencias.setIdEstado picks a state, or 0 for branches near a GPS fix. Granted
 * permissions, serverDown and olderDevice pick the path, and AppTestBase undoes the last two after
 * each test.
 */
package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The special-benefits section, MainActivity's first: list, detail, coupon, ad and branches. */
public class BeneficiosEspTest extends AppTestBase {
    /**
     * The toast text expected when no location fix is available.
     */
    private static final String NO_FIX = "Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.";
    /**
     * Set by openList; kept so tests can save state or drive the lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void listShowsOnePublicationPerRowWithItsCellImage() throws Exception {
        ListView list = openList();
        // The five rows come in id order from 301, and each cell image URL is the server URL, the
        // publication path, the id and _celda.png.
        for (int i = 0; i < 5; i++) {
            catBeneficioEspecial item = (catBeneficioEspecial) list.getAdapter().getItem(i);
            assertEquals(301 + i, (int) item.getIdBeneficioEspecial());
            assertEquals(System.getProperty("tdu.server") + "/img/publicaciones/" + (301 + i) + "_celda.png",
                    item.getImgCelda().getPathImagen());
        }
        // Rows count only once Picasso has put the real image in, not a placeholder.
        waitFor(() -> list.getChildCount() > 1 && loaded(list.getChildAt(0), R.id.imgBeneficioEsp)
                && loaded(list.getChildAt(1), R.id.imgBeneficioEsp));
    }

    @Test
    public void listWithServerUnreachableClosesDialogAndShowsVolleyError() throws Exception {
        String server = System.getProperty("tdu.server");
        // Sets the property by hand and restores it in finally, since no helper opened the
        // activity here.
        System.setProperty("tdu.server", "http://127.0.0.1:1");
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            String message = main.getString(R.string.error_timeout);
            // error_timeout is the message VolleyErrorHelper gives for both timeouts and no
            // connection.
            waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
            // The dismissed wait dialog is still among the shown dialogs, so it can be found and
            // checked as closed.
            Dialog spots = ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof SpotsDialog).findFirst().get();
            assertFalse(spots.isShowing());
            assertNull(((ListView) main.findViewById(R.id.lstBeneficiosEsp)).getAdapter());
        } finally {
            System.setProperty("tdu.server", server);
        }
    }

    @Test
    public void detailShowsTitlePagesAndIndicatorThatTogglesThePage() throws Exception {
        tapPublication(1);
        assertEquals("2x1 en accesorios", text(R.id.txtTituloDescuento));
        // Publication 1 has no coupon, so its button is gone.
        assertEquals(View.GONE, main.findViewById(R.id.btnObtenerCupon).getVisibility());
        View detail = page(FragViewPager.class);
        waitFor(() -> loaded(detail, R.id.imgBeneficioEspDetalle));
        TextView terms = page(FragViewPager2.class).findViewById(R.id.txtBackDescripcion);
        // Header, description, fixed line, conditions and restrictions, as displayTerminos builds
        // them.
        assertEquals("Términos:\n2x1 en accesorios seleccionados.\n"
                + "Válido al presentar tu Tarjeta Farmacia París - TDU vigente.\n"
                + "Válido de lunes a jueves.\nNo acumulable con otras promociones.\n", terms.getText().toString());
        assertEquals(View.VISIBLE, terms.getVisibility());

        CirclePageIndicator indicator = main.findViewById(R.id.indicator);
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 0 is filled first; each click moves the pager to the other page and the filled
        // circle follows.
        assertEquals(Arrays.asList(Paint.Style.FILL, Paint.Style.STROKE), circles(indicator));
        indicator.performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList(Paint.Style.STROKE, Paint.Style.FILL), circles(indicator));
        indicator.performClick();
        settle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void couponIsPostedForAValidMailOnly() throws Exception {
        tapPublication(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnObtenerCupon).getVisibility());
        View terms = page(FragViewPager2.class);
        waitFor(() -> loaded(terms, R.id.imgBeneficioEspDetalle));
        // With a coupon the terms text is INVISIBLE, keeping its space, while publication 1 shows
        // it.
        assertEquals(View.INVISIBLE, terms.findViewById(R.id.txtBackDescripcion).getVisibility());

        // Counted before the invalid tries, so only the valid mail may add a post.
        long before = mailsPosted();
        for (String mail : new String[] {"", "ana.example.com"}) {
            sendCoupon(mail);
            // Each invalid mail, empty or without @, gets a toast quoting it and posts nothing.
            assertEquals("No es un mail válido: '" + mail + "'", ShadowToast.getTextOfLatestToast());
        }
        sendCoupon("ana@example.com");
        waitFor(() -> mailsPosted() > before);
        // The extra settle after the wait lets a possible second post arrive, so the count check
        // also catches duplicates.
        settle();
        assertEquals(before + 1, mailsPosted());
        List<String> log = backendLog();
        // The post carries publication 301, the mail and Enviado=true.
        assertEquals("sendEmailPublicacion IdPublicacionEspecialDisplay=301 Email=ana@example.com Enviado=true",
                log.get(log.size() - 1));
    }

    @Test
    public void adShowsItsTextsAndImageAndOpensItsLink() throws Exception {
        // Publication 4 is the ad.
        tapPublication(4);
        assertEquals("Revista TDU", text(R.id.txtTituloDescuento));
        assertEquals("Lee la edición de este mes en línea", text(R.id.txtSubTexto));
        waitFor(() -> loaded(main.getWindow().getDecorView(), R.id.imgBeneficioEspDetalle));
        // A tap anywhere on the ad opens its link in FragWeb.
        main.findViewById(R.id.idLayoutContenedor).performClick();
        settle();
        assertTrue(shown() instanceof FragWeb);
        WebView web = main.findViewById(R.id.wvPaginaWeb);
        assertEquals("http://www.revistatdu.example/edicion-actual", shadowOf(web).getLastLoadedUrl());

        // The state saved when the app goes to the background, the ad's publication in it, can be
        // parcelled.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Writing to a Parcel throws if anything saved cannot be parcelled.
        state.writeToParcel(Parcel.obtain(), 0);
    }

    @Test
    public void branchesOfTypeOneOpenMerchantBranchesOthersTheStateBranches() throws Exception {
        tapPublication(0);
        main.findViewById(R.id.btnSucursales).performClick();
        settle();
        // Publication 0 opens the merchant's branch screen.
        assertTrue(shown() instanceof FragDetalleComercio_Sucursales);

        // With state 19 chosen, rows are that state's branches and show 0.00 km.
        new ConfigPreferencias(RuntimeEnvironment.getApplication()).setIdEstado(19);
        ListView list = openBranches(1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("2x1 en accesorios", text(R.id.txtTituloBeneficioEsp));
        waitFor(() -> loaded(main.getWindow().getDecorView(), R.id.imgLogoBeneficio));
        // The address puts the plaza on its own line before the street, as getCompleteAddress
        // does.
        assertRow(list, 0, "Boutique Zafiro Valle", "Plaza Fiesta, local 12\nAv. Vasconcelos 150 Col. Del Valle "
                + "CP. 66220 San Pedro Garza García Nuevo León", "(81)8356-3333", "0.00 km");
        assertRow(list, 1, "Boutique Zafiro Cumbres", "Av. Paseo de los Leones 200 Col. Cumbres CP. 64610 "
                + "Monterrey Nuevo León", "(81)8300-4444", "0.00 km");
    }

    @Test
    public void nearBranchesLoadOnceLocationIsGrantedByDistanceThenByName() throws Exception {
        nearMe();
        ListView list = openBranches(1);
        // With state 0 the screen asks for all four location permissions and loads nothing until
        // they are granted.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(request.requestedPermissions));
        assertNull(list.getAdapter());
        // A click on the order toggle before the grant leaves the rows in distance order once they
        // arrive.
        main.findViewById(R.id.imgOrderBy).performClick();
        int[] granted = new int[LOCATION.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Passing back the recorded request code lets the activity route the answer to the
        // fragment that asked.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Distance from the fix 25.67, -100.31 to the first branch at 25.652, -100.356 is about
        // 2.0 km north-south and 4.6 km east-west, so 5.03 km.
        assertRow(list, 0, "Boutique Zafiro Valle", null, "(81)8356-3333", "5.03 km");
        assertRow(list, 1, "Boutique Zafiro Cumbres", null, "(81)8300-4444", "10.42 km");

        // Each click toggles between name and distance order: by name the second branch comes
        // first.
        main.findViewById(R.id.imgOrderBy).performClick();
        assertRow(list, 0, "Boutique Zafiro Cumbres", null, null, null);
        main.findViewById(R.id.imgOrderBy).performClick();
        assertRow(list, 0, "Boutique Zafiro Valle", null, null, null);
    }

    @Test
    public void branchRowCallsShowsDirectionsAndMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the screen opens skips the permission request, so rows load at once.
        shadowOf(app).grantPermissions(LOCATION);
        nearMe();
        ListView list = openBranches(1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.imgBeneficioTelefono).performClick();
        // Without CALL_PHONE the tap starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.imgBeneficioTelefono).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the row's first phone to dial.
        assertEquals("tel:(81)8356-3333", call.getDataString());

        row.findViewById(R.id.imgBeneficioComoLlegar).performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions run from the GPS fix to the branch and go to the maps app package.
        assertEquals("http://maps.google.com/maps?saddr=25.67,-100.31&daddr=25.652,-100.356", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());

        row.findViewById(R.id.imgBeneficioMapa).performClick();
        settle();
        MapView map = main.findViewById(R.id.map);
        ArrayList<View> markers = new ArrayList<>();
        // Markers appear as the map loads, so each round searches again by the marker title in the
        // content description.
        waitFor(() -> {
            map.findViewsWithText(markers, "Boutique Zafiro-Boutique Zafiro Valle", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !markers.isEmpty();
        });
        // The view's tag holds the Marker itself, so its title and position can be read.
        Marker marker = (Marker) markers.get(0).getTag();
        assertEquals("Boutique Zafiro-Boutique Zafiro Valle", marker.getTitle());
        assertEquals(25.652, marker.getPosition().latitude, 1e-9);
        assertEquals(-100.356, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void listReloadFailingOnBackClosesTheSpinnerAndTellsTheUser() throws Exception {
        tapPublication(1);
        // Going back from the detail reloads the list, which now fails.
        serverDown();
        main.onBackPressed();
        waitFor(() -> main.getString(R.string.error_timeout).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinnerShown());
        // The list gets no adapter when its load fails.
        assertNull(((ListView) main.findViewById(R.id.lstBeneficiosEsp)).getAdapter());
    }

    @Test
    public void couponFailingAfterTheUserLeftTheDetailIsStillReported() throws Exception {
        tapPublication(0);
        serverDown();
        sendCoupon("ana@example.com");
        // The user leaves the detail before the answer arrives.
        main.getSupportFragmentManager().popBackStackImmediate();
        // Two toasts in all, the timeout message being the latest.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(main.getString(R.string.error_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void branchesKeptWhenTheirReloadFailsOnReturnAndTheSpinnerCloses() throws Exception {
        new ConfigPreferencias(RuntimeEnvironment.getApplication()).setIdEstado(19);
        ListView list = openBranches(1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        serverDown();
        // Coming back to the screen reloads the branches; the failure keeps the two rows and shows
        // no toast.
        controller.pause().stop().restart().resume();
        settle();
        assertFalse(spinnerShown());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutALocationFixBothBranchScreensCloseTheSpinnerAndTellWhy() throws Exception {
        // State 0 with permissions granted but no fix simulated.
        new ConfigPreferencias(RuntimeEnvironment.getApplication()).setIdEstado(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Publication 0 opens the merchant branches and publication 1 the benefit branches; toasts
        // add up across rounds, one per screen.
        for (int position = 0; position < 2; position++) {
            tapPublication(position);
            main.findViewById(R.id.btnSucursales).performClick();
            settle();
            assertEquals(position + 1, ShadowToast.shownToastCount());
            assertEquals(NO_FIX, ShadowToast.getTextOfLatestToast());
            assertFalse(spinnerShown());
        }
    }

    @Test
    public void onAnOlderDeviceWithNoProviderNearBranchesCloseTheSpinnerAndTellWhy() throws Exception {
        new ConfigPreferencias(RuntimeEnvironment.getApplication()).setIdEstado(0);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both providers off, so no fix can come.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tapPublication(1);
        // Set after opening the detail, so only the branch screen takes the pre-Android-6 path,
        // which asks for no permission.
        olderDevice();
        main.findViewById(R.id.btnSucursales).performClick();
        settle();
        assertEquals(NO_FIX, ShadowToast.getTextOfLatestToast());
        assertFalse(spinnerShown());
    }

    private ListView openList() throws Exception {
        // Sets controller and main for the rest of the test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ListView list = main.findViewById(R.id.lstBeneficiosEsp);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        return list;
    }

    private void tapPublication(int position) throws Exception {
        ListView list = openList();
        // The click goes to the row's image on a freshly built row view.
        list.getAdapter().getView(position, null, list).findViewById(R.id.imgBeneficioEsp).performClick();
        settle();
    }

    private ListView openBranches(int position) throws Exception {
        tapPublication(position);
        main.findViewById(R.id.btnSucursales).performClick();
        settle();
        // Publications 1 and up in these tests open this branch screen.
        assertTrue(shown() instanceof FragBeneficioEsp_Sucursal);
        return main.findViewById(R.id.lstSucursalBeneficio);
    }

    /** State 0 ("near me") and a GPS fix in Monterrey. */
    private static void nearMe() {
        new ConfigPreferencias(RuntimeEnvironment.getApplication()).setIdEstado(0);
        locateAt(25.67, -100.31);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.relativelayout_for_fragment);
    }

    private View page(Class<?> type) {
        // Searches the pages held by the shown fragment's child fragment manager.
        for (Fragment page : shown().getChildFragmentManager().getFragments())
            if (type.isInstance(page))
                return page.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Picasso wraps each image it loaded in a PicassoDrawable (placeholder and error are plain). */
    private static boolean loaded(View parent, int id) {
        ImageView image = parent.findViewById(id);
        return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** The style of each circle the indicator draws, in order (the Paint is shared, so read at draw time). */
    private static List<Paint.Style> circles(View indicator) {
        List<Paint.Style> styles = new ArrayList<>();
        // The Paint is shared, so its style is recorded at each drawCircle; read afterwards it
        // would only hold the last one.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                styles.add(paint.getStyle());
            }
        });
        return styles;
    }

    private void sendCoupon(String mail) {
        main.findViewById(R.id.btnObtenerCupon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtEditMail)).setText(mail);
        dialog.findViewById(R.id.btnEnviarCup).performClick();
        // The dialog closes whether or not the mail is valid.
        assertFalse(dialog.isShowing());
    }

    private static long mailsPosted() throws Exception {
        // Counts posts by their log prefix.
        return backendLog().stream().filter(line -> line.startsWith("sendEmailPublicacion")).count();
    }

    /**
     * A null expected value skips that column.
     */
    private static void assertRow(ListView list, int position, String name, String address, String phones, String distance) {
        View row = list.getAdapter().getView(position, null, list);
        String[] expected = {name, address, phones, distance};
        int[] ids = {R.id.txtBeneficioNombre, R.id.txtBeneficioDireccion, R.id.txtBeneficioTelefonos, R.id.txtBeneficioDistancia};
        for (int i = 0; i < ids.length; i++)
            if (expected[i] != null)
                assertEquals(expected[i], ((TextView) row.findViewById(ids[i])).getText().toString());
    }
}
