/*
 * Tests the Descuentos (permanent discounts) section. It covers merchants of a stored state sorted
 * by name, the category buttons, merchants sorted by distance in location mode, failing reloads,
 * search, choosing a state, and moving between sections. Tests open the section through
 * DescuentosBase and then wait for exact row lists, since loads finish asynchronously. State 9's
 * merchants, in name order, are held in ALL_9 and reused across tests.
 */
package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class DescuentosPermanentesTest extends DescuentosBase {

    static final String[] ALL_9 = {"Autoservicio Lomas", "Cines Aurora", "Estética Bella Luz", "Papelería Central", "Tacos El Güero"};

    @Test
    public void merchantsByStateSortedAndReloadedByCategory() throws Exception {
        openSection(9);
        ListView list = waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, ALL_9);
        // In state mode a row shows its discounts on two lines and "VER MAS ‣" in place of a
        // branch name. The distance is empty because no location is used.
        assertEquals("15% en Efectivo\n10% en TC", rowText(list, 4, R.id.txtPromDescuento));
        assertEquals("VER MAS \u2023", rowText(list, 4, R.id.txtVerMas));
        assertEquals("", rowText(list, 4, R.id.txtDistancia));

        // button, title, selected icon, band colour, rows of state 9 in that category
        Object[][] categories = {
                {R.id.imgAutos, R.string.str_autos, R.drawable.icono_autos_sel, R.color.color_CatAutos, new String[]{"Autoservicio Lomas"}},
                {R.id.imgEntretenimiento, R.string.str_entretenimiento, R.drawable.icono_entretenimiento_sel, R.color.color_CatEntretenimiento, new String[]{"Cines Aurora"}},
                {R.id.imgSaludBelleza, R.string.str_saludybelleza, R.drawable.icono_salud_y_belleza_sel, R.color.color_CatSaludBelleza, new String[]{"Estética Bella Luz"}},
                {R.id.imgRestaurantes, R.string.str_restaurantes, R.drawable.icono_restaurantes_sel, R.color.color_CatRestaurante, new String[]{"Tacos El Güero"}},
                {R.id.imgRopaAccesorios, R.string.str_ropayaccesorios, R.drawable.icono_ropa_y_accesorios_sel, R.color.color_CatRopaAccesorios, new String[]{}},
                {R.id.imgVarios, R.string.str_varios, R.drawable.icono_varios_sel, R.color.color_CatVarios, new String[]{"Papelería Central"}},
                {R.id.imgHoteles, R.string.str_hoteles, R.drawable.icono_hoteles_sel, R.color.color_CatHoteles, new String[]{}},
                {R.id.imgTodos, R.string.str_todos, R.drawable.icono_todos_sel, R.color.color_CatTodos, ALL_9}};
        for (Object[] c : categories) {
            main.findViewById((Integer) c[0]).performClick();
            // For Ropa y Accesorios and Hoteles the expected array is empty, so the wait is for a
            // list with zero rows.
            waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, (String[]) c[4]);
            assertEquals(main.getString((Integer) c[1]), text(R.id.textCategoria));
            ImageView icon = main.findViewById((Integer) c[0]);
            assertEquals((int) (Integer) c[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(ContextCompat.getColor(main, (Integer) c[3]), ((ColorDrawable) main.findViewById(R.id.linearLayout).getBackground()).getColor());
            if (c[0].equals(R.id.imgTodos))
                assertEquals(R.drawable.icono_autos, shadowOf(((ImageView) main.findViewById(R.id.imgAutos)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void merchantsByLocationAfterPermissionsAreGranted() throws Exception {
        locateAt(19.4326, -99.1332);
        // State 0 is location mode, which asks for location permissions before anything loads.
        openSection(0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
        assertNull(((ListView) main.findViewById(R.id.lstEstablecimientos)).getAdapter());
        grantLocation();
        // A fresh int array is all zeros, which is PERMISSION_GRANTED for every requested
        // permission.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        ListView list = waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento,
                "Tacos El Güero", "Cines Aurora", "Estética Bella Luz", "Autoservicio Lomas", "Papelería Central");
        assertEquals("Tacos El Güero Centro", rowText(list, 0, R.id.txtVerMas));
        assertEquals("0.59 km", rowText(list, 0, R.id.txtDistancia));
        assertEquals("19.20 km", rowText(list, 4, R.id.txtDistancia));
    }

    @Test
    public void withoutALocationFixTheListIsNotLoadedAndAToastTellsWhy() throws Exception {
        // The permission is granted but no fix is set, so the load cannot start and a toast
        // explains why.
        grantLocation();
        openSection(0);
        assertEquals("Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) main.findViewById(R.id.lstEstablecimientos)).getAdapter());
        assertFalse(spinnerShown());

        // Changing the category while there is still no fix updates the title but still loads
        // nothing.
        main.findViewById(R.id.imgAutos).performClick();
        settle();
        assertEquals(main.getString(R.string.str_autos), text(R.id.textCategoria));
        assertNull(((ListView) main.findViewById(R.id.lstEstablecimientos)).getAdapter());
    }

    @Test
    public void reloadsFailingOnBackCloseTheSpinnerAndTellTheUser() throws Exception {
        openSection(9);
        waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, ALL_9);
        main.findViewById(R.id.action_Filtro).performClick();
        waitFor(() -> current() instanceof FragEstados && ((ListView) main.findViewById(R.id.listview)).getAdapter() != null);
        // Row 14 of the state list is the state whose only merchant is Hotel Mirador.
        tapRow(main.findViewById(R.id.listview), 14);
        waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, "Hotel Mirador");
        serverDown();
        String message = main.getString(R.string.error_timeout);

        // Each Back reloads the screen it returns to; with the server down each reload must show
        // the timeout message and close the spinner.
        main.onBackPressed();
        settle();
        assertTrue(current() instanceof FragEstados);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(spinnerShown());

        // The toast record is cleared so the next assertion cannot pass on the toast from the
        // first Back.
        ShadowToast.reset();
        main.onBackPressed();
        settle();
        assertTrue(current() instanceof FragDescuentosPermanentes);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(spinnerShown());
    }

    @Test
    public void searchFiltersRowsByNameAndClearingBringsAllBack() throws Exception {
        openSection(9);
        main.findViewById(R.id.imgAutos).performClick();
        ListView list = waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, "Autoservicio Lomas");
        ListAdapter before = list.getAdapter();

        main.findViewById(R.id.action_Buscar).performClick();
        // Opening search replaces the adapter on the same ListView, so the wait is for a different
        // adapter rather than for a non-null one.
        waitFor(() -> list.getAdapter() != before);
        settle();
        assertEquals(main.getString(R.string.str_todos), text(R.id.textCategoria));
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        search.setQuery("AU", false);
        // "AU" matches "Autoservicio Lomas" and "Cines Aurora" regardless of case. The rows are
        // compared as sets, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Autoservicio Lomas", "Cines Aurora")), new HashSet<>(rows(list, R.id.txtEstablecimiento)));
        search.setQuery("", false);
        assertEquals(new HashSet<>(Arrays.asList(ALL_9)), new HashSet<>(rows(list, R.id.txtEstablecimiento)));
    }

    @Test
    public void choosingAStateStoresItPostsItAndShowsItsMerchants() throws Exception {
        openSection(9);
        waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, ALL_9);
        main.findViewById(R.id.action_Filtro).performClick();
        waitFor(() -> current() instanceof FragEstados && ((ListView) main.findViewById(R.id.listview)).getAdapter() != null);
        ListView states = main.findViewById(R.id.listview);
        // There are 33 rows: "Ubicación Actual" at index 0, followed by the states, with the
        // stored state 9 checked.
        assertEquals(33, states.getAdapter().getCount());
        assertEquals("Ubicación Actual", rowText(states, 0, R.id.name));
        assertEquals("Ciudad de México", rowText(states, 9, R.id.name));
        assertTrue(((CheckBox) states.getAdapter().getView(9, null, states).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) states.getAdapter().getView(14, null, states).findViewById(R.id.checkbox)).isChecked());

        // The log size is taken first, so only lines logged after the tap are searched.
        int logLines = backendLog().size();
        tapRow(states, 14);
        assertEquals(14, (int) new ConfigPreferencias(main).getIdEstado());
        // The stored id is sent as the string "14" alongside IdInstallation 0.
        String post = "/api/installIdEstado {\"IdInstallation\":0,\"IdEstado\":\"14\"}";
        waitFor(() -> backendLog().subList(logLines, backendLog().size()).contains(post));
        assertTrue(current() instanceof FragDescuentosPermanentes);
        waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, "Hotel Mirador");
    }

    @Test
    public void switchingSectionsAfterChoosingTheLocationModeShowsEachSection() throws Exception {
        grantLocation();
        locateAt(25.6866, -100.3161);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Starts MainActivity with the intent SplashActivity launched, so it begins the way the
        // real start-up flow does.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.btnDescuentos).performClick();
        waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, ALL_9);
        main.findViewById(R.id.action_Filtro).performClick();
        waitFor(() -> current() instanceof FragEstados && ((ListView) main.findViewById(R.id.listview)).getAdapter() != null);
        // Row 0, "Ubicación Actual", switches to location mode. Merchants are then sorted by
        // distance from the Monterrey fix.
        tapRow(main.findViewById(R.id.listview), 0);
        String[] nearMonterrey = {"Hotel Mirador", "Cines Aurora", "Boutique Zafiro", "Tacos El Güero"};
        waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, nearMonterrey);

        // Leaving for Beneficios and then for Cercanos, and coming back each time, must still show
        // the location-mode list.
        main.findViewById(R.id.btnBeneficiosEsp).performClick();
        waitFor(() -> current() instanceof FragBeneficiosEsp && ((ListView) main.findViewById(R.id.lstBeneficiosEsp)).getAdapter() != null);
        main.findViewById(R.id.btnDescuentos).performClick();
        waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, nearMonterrey);
        main.findViewById(R.id.btnCercanos).performClick();
        waitFor(() -> current() instanceof FragCercanos);
        main.findViewById(R.id.btnDescuentos).performClick();
        waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento, nearMonterrey);
        assertTrue(current() instanceof FragDescuentosPermanentes);
    }

    /**
     * Searches the view tree depth-first, visiting each parent before its children, and returns
     * the first view of the given type, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
