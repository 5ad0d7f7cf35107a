package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search rule: ItemComercioAdapter.filter matches names by substring, ignoring case. */
@RunWith(RobolectricTestRunner.class)
public class ItemComercioAdapterFilterTest {

    @Test
    public void filterKeepsNamesContainingTheTextIgnoringCaseAlwaysFromTheFullList() {
        ArrayList<catComercios> merchants = new ArrayList<>();
        for (String name : new String[]{"Tacos El Güero", "Cines Aurora", "Estética Bella Luz", "Papelería Central"})
            merchants.add(new catComercios(0, name, 0, "", "", 0, 0.1, 0.0, "", "", "", "", 0.0));
        ItemComercioAdapter adapter = new ItemComercioAdapter(RuntimeEnvironment.getApplication(), merchants);
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        adapter.filter("AURO");
        assertEquals(Arrays.asList("Cines Aurora"), names(adapter));
        adapter.filter("ÉTI");
        assertEquals(Arrays.asList("Estética Bella Luz"), names(adapter));
        adapter.filter("ra");
        assertEquals(Arrays.asList("Cines Aurora", "Papelería Central"), names(adapter));
        adapter.filter("ramen");
        assertEquals(0, adapter.getCount());
        adapter.filter("");
        assertEquals(Arrays.asList("Tacos El Güero", "Cines Aurora", "Estética Bella Luz", "Papelería Central"), names(adapter));
        assertEquals(5, changes[0]);
    }

    private static List<String> names(ItemComercioAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((catComercios) adapter.getItem(i)).getComercio());
        return names;
    }
}
