/*
 * Serializable, so instances can travel in an Intent or Bundle. The coordinates are boxed Doubles
 * and the getters return them as given, null included.
 */
package mx.com.ixlefen.TDUPremium;

import java.io.Serializable;

/**
 * A branch and where it is, for the map of nearby merchants.
 */
public class catSucursalGeo implements Serializable {
    private Integer idSucursal;
    private String sucursal;
    private Double latitud;
    private Double longitud;

    public catSucursalGeo(Integer idSucursal, String sucursal, Double latitud, Double longitud) {
        this.idSucursal = idSucursal;
        this.sucursal = sucursal;
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public Double getLatitud() {
        return latitud;
    }

    public Double getLongitud() {
        return longitud;
    }
}
