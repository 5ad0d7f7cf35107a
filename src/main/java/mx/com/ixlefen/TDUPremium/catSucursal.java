/*
 * Holds one branch of a catComercios with its address parts, two phone numbers and coordinates,
 * and derives display text and distances from them. getCompleteAddress joins the non-empty address
 * parts into one string. getFormatTelefonos formats the phones and also records the first usable
 * one in firstDialPhone. calculaDistancia measures from a given point to the stored coordinates.
 * The formatting methods call length() on the string fields, so those fields must be non-null
 * before they run.
 */
package mx.com.ixlefen.TDUPremium;

import android.location.Location;

import java.io.Serializable;

public class catSucursal implements Serializable {
    /**
     * Starts as an empty string and is otherwise filled only by getFormatTelefonos or its setter,
     * so getFirstDialPhone returns the empty string until a valid phone has been formatted.
     */
    private String firstDialPhone = "";
    private Integer idSucursal;
    private String sucursal;
    private catComercios comercio;
    private String direccion;
    private String colonia;
    private String codigoPostal;
    private String municipio;
    private String estado;
    private String direccionComercial;
    private String lada1;
    private String telefono1;
    private String lada2;
    private String telefono2;
    private Double latitud;
    private Double longitud;
    /**
     * Stored as given; calculaDistancia returns a distance but does not write it here.
     */
    private float distancia;

    public Integer getIdSucursal() {
        return idSucursal;
    }
    public void setIdSucursal(Integer idSucursal) {
        this.idSucursal = idSucursal;
    }

    public String getSucursal() {
        return sucursal;
    }
    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public catComercios getComercio() {
        return comercio;
    }
    public void setComercio(catComercios comercio) {
        this.comercio = comercio;
    }

    public String getDireccion() { return direccion; }
    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getColonia() {
        return colonia;
    }
    public void setColonia(String colonia) {
        this.colonia = colonia;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }
    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public String getMunicipio() {
        return municipio;
    }
    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getEstado() {
        return estado;
    }
    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getDireccionComercial() {
        return direccionComercial;
    }
    public void setDireccionComercial(String direccionComercial) {
        this.direccionComercial = direccionComercial;
    }

    public String getLada1() {
        return lada1;
    }
    public void setLada1(String lada1) {
        this.lada1 = lada1;
    }

    public String getTelefono1() {
        return telefono1;
    }
    public void setTelefono1(String telefono1) {
        this.telefono1 = telefono1;
    }

    public String getLada2() {
        return lada2;
    }
    public void setLada2(String lada2) {
        this.lada2 = lada2;
    }

    public String getTelefono2() {
        return telefono2;
    }
    public void setTelefono2(String telefono2) {
        this.telefono2 = telefono2;
    }

    public Double getLatitud() {
        return latitud;
    }
    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }
    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public float getDistancia() { return distancia; }
    public void setDistancia(float distancia) { this.distancia = distancia; }

    public String getFirstDialPhone() { return firstDialPhone; }
    public void setFirstDialPhone(String firstDialPhone) { this.firstDialPhone = firstDialPhone; }

    public catSucursal(Integer idSucursal, String sucursal, catComercios comercio, String direccion, String colonia, String codigoPostal, String municipio, String estado, String direccionComercial, String lada1, String telefono1, String lada2, String telefono2, Double latitud, Double longitud, float distancia) {
        this.idSucursal = idSucursal;
        this.sucursal = sucursal;
        this.comercio = comercio;
        this.direccion = direccion;
        this.colonia = colonia;
        this.codigoPostal = codigoPostal;
        this.municipio = municipio;
        this.estado = estado;
        this.direccionComercial = direccionComercial;
        this.lada1 = lada1;
        this.telefono1 = telefono1;
        this.lada2 = lada2;
        this.telefono2 = telefono2;
        this.latitud = latitud;
        this.longitud = longitud;
        this.distancia = distancia;
    }

    /**
     * Leaves the string fields null, so each must be set before getCompleteAddress or
     * getFormatTelefonos is called.
     */
    public catSucursal() {}

    /**
     * Returns the Android Location distance in meters from (lat, lng) to this branch. All four
     * coordinates are unboxed to double, so none may be null.
     */
    public float calculaDistancia(Double lat, Double lng) {
        // An empty provider name is enough because these Location objects only carry coordinates
        // for distanceTo.
        Location mLoc = new Location("");
        mLoc.setLatitude(lat);
        mLoc.setLongitude(lng);

        Location loc2 = new Location("");
        loc2.setLatitude(this.latitud);
        loc2.setLongitude(this.longitud);

        return (mLoc.distanceTo(loc2));
    }

    public String getCompleteAddress() {
        String direccionCompleta = "";

        // Each part is tested for emptiness on its untrimmed length and then trimmed, so a part
        // made only of spaces still adds its label.
        if (this.direccionComercial.length() == 0) {
            direccionCompleta = "";
        } else {
            direccionCompleta = this.direccionComercial.trim() + "\n";
        }

        if (this.direccion.length() == 0) {
            direccionCompleta = direccionCompleta + "";
        } else {
            direccionCompleta = direccionCompleta + this.direccion.trim() + " ";
        }

        if (this.colonia.length() == 0) {
            direccionCompleta = direccionCompleta + "";
        } else {
            direccionCompleta = direccionCompleta + "Col. " + this.colonia.trim() + " ";
        }

        if (this.codigoPostal.length() == 0) {
            direccionCompleta = direccionCompleta + "";
        } else {
            direccionCompleta = direccionCompleta + "CP. " + this.codigoPostal.trim() + " ";
        }

        // The estado is always appended last. Example: direccionComercial Plaza, direccion Av. 1,
        // empty colonia, codigoPostal 01000, municipio Centro and estado Jal give Plaza, a
        // newline, then Av. 1 CP. 01000 Centro Jal.
        if (this.municipio.length() == 0) {
            direccionCompleta = direccionCompleta  + this.estado.trim();
        } else {
            direccionCompleta = direccionCompleta  +  this.municipio.trim() +
                    " " + this.estado.trim();
        }

        return (direccionCompleta);
    }


    /**
     * Accepts a phone only when it has 7 or 8 characters, and adds its lada in parentheses only
     * when that lada has 2 to 6 characters. When both phones are valid, they are joined with y.
     */
    public String getFormatTelefonos() {
        String telefonos = "";
        if  ((this.telefono1.length() > 6) && (this.telefono1.length() < 9)) {
            if ((this.lada1.length() > 1) && (this.lada1.length() < 7)) {
                telefonos = "(" + this.lada1 + ")";
            }
            // Splits off the last four characters with a hyphen, so lada1 55 and telefono1
            // 12345678 give (55)1234-5678.
            telefonos = telefonos +
                    this.telefono1.substring(0, this.telefono1.length()-4) + "-" +
                    this.telefono1.substring(this.telefono1.length()-4);

            // Overwritten on each call where telefono1 is valid, so firstDialPhone holds just the
            // first phone, without the second.
            this.firstDialPhone = telefonos;
        }
        if  ((this.telefono2.length() > 6) && (this.telefono2.length() < 9)) {
            telefonos += (telefonos.length() > 0) ? " y " : "";
            if ((this.lada2.length() > 1) && (this.lada2.length() < 7)) {
                telefonos = telefonos + "(" + this.lada2 + ")";
            }
            telefonos = telefonos +
                    this.telefono2.substring(0, this.telefono2.length()-4) + "-" +
                    this.telefono2.substring(this.telefono2.length()-4);
            // When telefono1 was rejected, telefonos holds only the second phone here, so that
            // becomes firstDialPhone unless a value is already stored.
            if  (this.firstDialPhone == null || this.firstDialPhone.length() == 0) {
                this.firstDialPhone = telefonos;
            }
        }

        // Returns the empty string when neither phone has 7 or 8 characters.
        return (telefonos);
    }
}
