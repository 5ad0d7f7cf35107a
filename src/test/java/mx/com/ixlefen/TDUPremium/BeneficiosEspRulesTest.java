/*
 * Checks pure formatting rules on hand-built model objects, with no network and no UI. The rules
 * are the promotion label from cash and card rates, the terms text, a branch's address and phones,
 * and the Volley error messages. The private helpers fill every constructor argument except the
 * ones each rule reads.
 */
package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the special-benefits screens rest on: labels, terms, addresses, phones, errors. */
@RunWith(RobolectricTestRunner.class)
public class BeneficiosEspRulesTest {

    @Test
    public void promotionLabelsEachRateCase() {
        // Both rates zero gives the generic label.
        assertEquals("Promoción", promocion(0.0, 0.0, false));
        // Equal rates give one line; a whole percentage drops its decimals (0.25 gives 25%), and
        // the long form names both payment ways.
        assertEquals("25% en Efectivo y TC.", promocion(0.25, 0.25, false));
        // With esEfe true the short form is used, and a fractional rate keeps two decimals (0.125
        // gives 12.50%).
        assertEquals("12.50% EFE y TC", promocion(0.125, 0.125, true));
        // Different rates in the long form go on two lines, cash first; the short form on the next
        // line puts them on one line ending in a space.
        assertEquals("15% en Efectivo\n10% en TC", promocion(0.15, 0.10, false));
        assertEquals("12.50% EFE 5% TC ", promocion(0.125, 0.05, true));
        // A zero card rate leaves only the cash part, and a zero cash rate only the card part; the
        // short form keeps its trailing space.
        assertEquals("10% en Efectivo", promocion(0.10, 0.0, false));
        assertEquals("12% TC ", promocion(0.0, 0.12, true));
    }

    @Test
    public void termsListOnlyTheGivenPartsAfterTheHeaderAndFixedLine() {
        String fixed = "Válido al presentar tu Tarjeta Farmacia París - TDU vigente.\n";
        // Order: header, description, fixed line, conditions, restrictions, each ending in a
        // newline.
        assertEquals("Términos:\nDescuento.\n" + fixed + "Sujeto a disponibilidad.\nNo acumulable.\n",
                comercio(0.1, 0.1, "Descuento.", "Sujeto a disponibilidad.", "No acumulable.").displayTerminos());
        // With all parts empty only the header and the fixed line remain.
        assertEquals("Términos:\n" + fixed, comercio(0.1, 0.1, "", "", "").displayTerminos());
    }

    @Test
    public void completeAddressSkipsEmptyPartsAndAlwaysEndsWithTheState() {
        // Plaza is trimmed and goes on its own line. The street is trimmed, colony and postal code
        // get their prefixes, and parts are joined by single spaces.
        assertEquals("Plaza Valle\nAv. 5 Col. Centro CP. 01000 Monterrey Nuevo León",
                sucursal(" Plaza Valle ", "Av. 5 ", "Centro", "01000", "Monterrey", "Nuevo León").getCompleteAddress());
        // Empty parts leave no prefix or separator, so only the state remains.
        assertEquals("Nuevo León", sucursal("", "", "", "", "", "Nuevo León").getCompleteAddress());
    }

    @Test
    public void phonesShowOnlyValidNumbersAndTheFirstIsTheOneToDial() {
        // Two-digit area code plus eight digits formats as (55)5658-1234; valid numbers are joined
        // with " y ".
        catSucursal both = telefonos("55", "56581234", "55", "56584321");
        assertEquals("(55)5658-1234 y (55)5658-4321", both.getFormatTelefonos());
        assertEquals("(55)5658-1234", both.getFirstDialPhone());

        // Three-digit area code plus seven digits formats as (800)123-4567; with an empty first
        // phone the second becomes the one to dial.
        catSucursal second = telefonos("", "", "800", "1234567");
        assertEquals("(800)123-4567", second.getFormatTelefonos());
        assertEquals("(800)123-4567", second.getFirstDialPhone());

        // An area code of the wrong length is dropped while the eight-digit number still shows as
        // 5512-3456.
        assertEquals("5512-3456 y 5512-3456", telefonos("5", "55123456", "1234567", "55123456").getFormatTelefonos());

        // A three-digit number with a two-digit area code is invalid, so nothing shows and there
        // is no number to dial.
        catSucursal none = telefonos("", "", "55", "123");
        assertEquals("", none.getFormatTelefonos());
        assertEquals("", none.getFirstDialPhone());
    }

    @Test
    public void volleyErrorsMapToTheirMessages() {
        Context context = RuntimeEnvironment.getApplication();
        String timeout = context.getString(R.string.error_timeout);
        String network = context.getString(R.string.error_network);
        assertEquals(timeout, VolleyErrorHelper.handleVolleyError(new TimeoutError(), context));
        // No connection gives the same message as a timeout.
        assertEquals(timeout, VolleyErrorHelper.handleVolleyError(new NoConnectionError(), context));
        assertEquals(context.getString(R.string.error_auth_failure), VolleyErrorHelper.handleVolleyError(new AuthFailureError(), context));
        // Server and network errors share one message.
        assertEquals(network, VolleyErrorHelper.handleVolleyError(new ServerError(), context));
        assertEquals(network, VolleyErrorHelper.handleVolleyError(new NetworkError(), context));
        assertEquals(context.getString(R.string.error_parser), VolleyErrorHelper.handleVolleyError(new ParseError(), context));
        assertEquals(context.getString(R.string.error_unknown), VolleyErrorHelper.handleVolleyError(new VolleyError(), context));
        // A null error gives the unknown-error message, as a plain VolleyError does.
        assertEquals(context.getString(R.string.error_unknown), VolleyErrorHelper.handleVolleyError(null, context));
    }

    private static String promocion(double efectivo, double tc, boolean esEfe) {
        return comercio(efectivo, tc, "", "", "").displayPromocion(esEfe);
    }

    private static catComercios comercio(double efectivo, double tc, String descripcion, String condicionantes, String restricciones) {
        // Only the rates and the three terms parts vary; descripcion comes before condicionantes
        // and restricciones in the constructor.
        return new catComercios(1, "Comercio", 1, "", "", 1, efectivo, tc, descripcion, condicionantes, restricciones, "", 0.0);
    }

    private static catSucursal sucursal(String plaza, String direccion, String colonia, String cp, String municipio, String estado) {
        // The third argument is null; the other text fields are empty except the address parts
        // under test.
        return new catSucursal(1, "Sucursal", null, direccion, colonia, cp, municipio, estado, plaza, "", "", "", "", 0.0, 0.0, 0);
    }

    private static catSucursal telefonos(String lada1, String telefono1, String lada2, String telefono2) {
        // Only the two area code and number pairs vary.
        return new catSucursal(1, "Sucursal", null, "", "", "", "", "", "", lada1, telefono1, lada2, telefono2, 0.0, 0.0, 0);
    }
}
