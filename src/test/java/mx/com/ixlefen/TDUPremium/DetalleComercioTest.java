package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetalleComercioTest extends DescuentosBase {

    @Test
    public void merchantRowOpensItsDetailAndItsBranches() throws Exception {
        openSection(9);
        ListView list = waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento,
                "Autoservicio Lomas", "Cines Aurora", "Estética Bella Luz", "Papelería Central", "Tacos El Güero");
        tapRow(list, 1);
        assertTrue(current() instanceof FragDetalleComercio);
        assertEquals("Cines Aurora", text(R.id.txtComercio_Nombre));
        assertEquals("20% EFE y TC", text(R.id.txtComercio_Descuento));
        assertEquals("www.cinesaurora.example", text(R.id.txtComercio_Web));
        assertEquals("Términos:\nDescuento en boletos de funciones 2D.\nVálido al presentar tu Tarjeta Farmacia París - TDU vigente.\n",
                text(R.id.txtComercio_Terminos));
        ImageView logo = main.findViewById(R.id.imgComercio);
        // Picasso wraps the bitmap it loaded in a PicassoDrawable; placeholder and error are plain drawables
        waitFor(() -> logo.getDrawable() != null && logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        main.findViewById(R.id.btnSucursales).performClick();
        settle();
        assertTrue(current() instanceof FragDetalleComercio_Sucursales);
        assertEquals("Cines Aurora", text(R.id.txtComercio_Nombre));
        waitForRows(R.id.lstSucursales, R.id.txtNombreSucursal, "Cines Aurora Reforma");
    }

    @Test
    public void branchesByLocationNearestFirstToggleToNameOrderAndOpenTheirDetail() throws Exception {
        grantLocation();
        locateAt(19.4326, -99.1332);
        openSection(0);
        ListView list = waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento,
                "Tacos El Güero", "Cines Aurora", "Estética Bella Luz", "Autoservicio Lomas", "Papelería Central");
        tapRow(list, 1);
        main.findViewById(R.id.btnSucursales).performClick();
        settle();
        assertEquals("Cines Aurora", text(R.id.txtComercio_Nombre));
        assertEquals("20% EFE y TC", text(R.id.txtComercio_Descuento));
        assertEquals("www.cinesaurora.example", text(R.id.txtComercio_Web));
        ListView branches = waitForRows(R.id.lstSucursales, R.id.txtNombreSucursal, "Cines Aurora Reforma", "Cines Aurora Monterrey Centro");
        assertEquals(Arrays.asList("3.09 km", "701.12 km"), rows(branches, R.id.txtDistancia));

        main.findViewById(R.id.imgOrderBy).performClick();
        assertEquals(Arrays.asList("Cines Aurora Monterrey Centro", "Cines Aurora Reforma"), rows(branches, R.id.txtNombreSucursal));
        main.findViewById(R.id.imgOrderBy).performClick();
        assertEquals(Arrays.asList("Cines Aurora Reforma", "Cines Aurora Monterrey Centro"), rows(branches, R.id.txtNombreSucursal));
        main.findViewById(R.id.imgOrderBy).performClick();

        tapRow(branches, 0);
        assertTrue(current() instanceof FragDetalleComercio_Sucursales_Det);
        assertEquals("Av. Constitución 300 Col. Centro CP. 64000 Monterrey Nuevo León", text(R.id.txtSucursal_Direccion));
    }

    @Test
    public void branchDetailShowsTheBranchOnItsMapAndOpensTheFullMap() throws Exception {
        openTacosCentro();
        assertTrue(current() instanceof FragDetalleComercio_Sucursales_Det);
        assertEquals("Tacos El Güero", text(R.id.txtComercio_Nombre));
        assertEquals("15% EFE 10% TC ", text(R.id.txtComercio_Descuento));
        assertEquals("Av. Madero 12 Col. Centro CP. 06000 Cuauhtémoc Ciudad de México", text(R.id.txtSucursal_Direccion));
        assertEquals("(55)5512-3456", text(R.id.txtSucursal_Telefonos));
        assertEquals("www.tacoselguero.example", text(R.id.txtSucursal_Web));
        assertMapShowsBranch();

        main.findViewById(R.id.imgbtnPanelMapa).performClick();
        settle();
        assertTrue(current() instanceof FragMap);
        assertMapShowsBranch();
    }

    private void assertMapShowsBranch() throws Exception {
        MapView mapView = main.findViewById(R.id.map);
        ArrayList<View> markers = new ArrayList<>();
        mapView.findViewsWithText(markers, "Tacos El Güero-Tacos El Güero Centro", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, markers.size());
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        assertEquals(new LatLng(19.4340, -99.1386), map[0].getCameraPosition().target);
        assertEquals(16f, map[0].getCameraPosition().zoom, 0f);
    }

    @Test
    public void phoneAsksForCallPermissionThenCallsTheFirstPhone() throws Exception {
        grantLocation();
        openTacosCentro();
        main.findViewById(R.id.imgbtnTelefono).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[1]);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(55)5512-3456", call.getData().toString());
    }

    @Test
    public void directionsDialogStartsGoogleMapsOrWazeOrTheStoreAndCancels() throws Exception {
        grantLocation();
        locateAt(19.4326, -99.1332);
        openTacosCentro();
        Dialog dialog = openDirections(R.id.imgbtnComoLlegar);
        dialog.findViewById(R.id.btnCancelar).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        dialog = openDirections(R.id.txtComoLlegar);
        dialog.findViewById(R.id.txtGoogleMaps).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=19.4326,-99.1332&daddr=19.434,-99.1386", maps.getData().toString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        assertFalse(dialog.isShowing());

        Intent waze = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=19.434,-99.1386&z=13"));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, app("com.android.vending"));
        openDirections(R.id.imgbtnPanelComoLlegar).findViewById(R.id.txtWaze).performClick();
        assertEquals(store.getData(), shadowOf(main).getNextStartedActivity().getData());

        shadowOf(main.getPackageManager()).addResolveInfoForIntent(waze, app("com.waze"));
        openDirections(R.id.txtPanelComoLlegar).findViewById(R.id.txtWaze).performClick();
        assertEquals(waze.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void withoutALocationFixDirectionsStartFromWhereTheDeviceIs() throws Exception {
        grantLocation();
        openTacosCentro();
        openDirections(R.id.imgbtnComoLlegar).findViewById(R.id.txtGoogleMaps).performClick();
        assertEquals("http://maps.google.com/maps?daddr=19.434,-99.1386", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void onAnOlderDeviceLocationUpdatesStopWithTheMerchantsAndTheirBranches() throws Exception {
        new ConfigPreferencias(RuntimeEnvironment.getApplication()).setIdEstado(0);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        olderDevice();
        main.findViewById(R.id.btnDescuentos).performClick();
        settle();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        controller.pause().stop();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        controller.restart().resume();
        locateAt(19.4326, -99.1332);
        ListView list = waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento,
                "Tacos El Güero", "Cines Aurora", "Estética Bella Luz", "Autoservicio Lomas", "Papelería Central");
        tapRow(list, 1);
        main.findViewById(R.id.btnSucursales).performClick();
        settle();
        assertTrue(current() instanceof FragDetalleComercio_Sucursales);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        controller.pause().stop();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void branchesReloadFailingOnBackCloseTheSpinnerAndTellTheUser() throws Exception {
        openTacosCentro();
        serverDown();
        main.onBackPressed();
        settle();
        assertTrue(current() instanceof FragDetalleComercio_Sucursales);
        assertEquals(main.getString(R.string.error_timeout), ShadowToast.getTextOfLatestToast());
        assertFalse(spinnerShown());
    }

    private Dialog openDirections(int viewId) throws Exception {
        main.findViewById(viewId).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void webIconAndTextOpenTheMerchantPageInTheWebView() throws Exception {
        openTacosCentro();
        main.findViewById(R.id.imgbtnWeb).performClick();
        settle();
        assertTrue(current() instanceof FragWeb);
        WebView web = main.findViewById(R.id.wvPaginaWeb);
        assertEquals("http://www.tacoselguero.example", shadowOf(web).getLastLoadedUrl());

        main.getSupportFragmentManager().popBackStack();
        settle();
        main.findViewById(R.id.txtSucursal_Web).performClick();
        settle();
        assertEquals("http://www.tacoselguero.example", shadowOf((WebView) main.findViewById(R.id.wvPaginaWeb)).getLastLoadedUrl());
    }
}
