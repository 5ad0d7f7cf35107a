/*
 * Shared base for the permanent-discounts tests. openSection stores the chosen state in
 * ConfigPreferencias, then starts MainActivity and opens the Descuentos section. State 0 is the
 * location mode these tests request permissions for, and 9 is the state whose merchants are listed
 * in ALL_9. The other helpers read `main`, which openSection sets, so it must be called first.
 * Rows are read back through the adapter, and waitForRows blocks until a list shows an exact set
 * of names.
 */
package mx.com.ixlefen.TDUPremium;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers for the permanent-discounts tests: opens the section and reads its screens. */
abstract class DescuentosBase extends AppTestBase {
    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Stores the state, starts MainActivity and taps "Descuentos". */
    MainActivity openSection(int idEstado) throws Exception {
        // The state is written before the activity is built, so the section reads it when it first
        // loads.
        new ConfigPreferencias(RuntimeEnvironment.getApplication()).setIdEstado(idEstado);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.btnDescuentos).performClick();
        settle();
        return main;
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
    }

    Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.relativelayout_for_fragment);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Texts of one row view of the list, as the adapter draws it. */
    String rowText(ListView list, int position, int id) {
        // A new row view is built through getView(position, null, list), so this works even for
        // rows the ListView has not laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Waits until the list with that id shows exactly these rows (by the row text view rowId). */
    ListView waitForRows(int listId, int rowId, String... rows) throws Exception {
        // The comparison is ordered and exact, so extra, missing or reordered rows keep the wait
        // going; passing no rows waits for an empty list.
        List<String> expected = Arrays.asList(rows);
        waitFor(() -> {
            // The list is looked up on every check, because it may be absent until the fragment
            // showing it is in place.
            ListView list = main.findViewById(listId);
            return list != null && list.getAdapter() != null && rows(list, rowId).equals(expected);
        });
        return main.findViewById(listId);
    }

    List<String> rows(ListView list, int rowId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(rowText(list, i, rowId));
        return texts;
    }

    /** From the state-9 list (sorted by name), opens Tacos El Güero's branch "Centro" detail. */
    void openTacosCentro() throws Exception {
        // In the name-sorted state-9 list, Tacos El Güero is index 4, and its branches list has
        // "Centro" at index 0.
        openSection(9);
        ListView list = waitForRows(R.id.lstEstablecimientos, R.id.txtEstablecimiento,
                "Autoservicio Lomas", "Cines Aurora", "Estética Bella Luz", "Papelería Central", "Tacos El Güero");
        tapRow(list, 4);
        main.findViewById(R.id.btnSucursales).performClick();
        settle();
        ListView branches = waitForRows(R.id.lstSucursales, R.id.txtNombreSucursal, "Tacos El Güero Centro", "Tacos El Güero Coyoacán");
        tapRow(branches, 0);
    }
}
