/*
 * Serializable merchant benefit record holding identifiers, a cash rate (efectivo) and a tc rate
 * as fractions, terms text, a branch name, a distance and a geo object. displayPromocion turns the
 * two rates into a percentage label, in a short form or a long form. displayTerminos joins the
 * terms text under a header. Both methods unbox or dereference fields directly, so the fields they
 * read must be non-null before they are called.
 */
package mx.com.ixlefen.TDUPremium;

import java.io.Serializable;

public class catComercios implements Serializable {

    private Integer idComercio;
    private String comercio;
    private Integer idGiro;
    private String pathLogo;
    private String paginaWeb;
    private Integer idBeneficio;
    private Double efectivo;
    private Double tc;
    private String descripcion;
    private String condicionantes;
    private String restricciones;
    private String sucursal;
    private Integer idTipoBeneficio;
    /**
     * Set by the full constructor; idTipoBeneficio and sucursalGeo below are set only through
     * setters.
     */
    private Double distancia;

    private catSucursalGeo sucursalGeo;

    public Integer getIdComercio() {
        return idComercio;
    }

    public void setIdComercio(Integer idComercio) {
        this.idComercio = idComercio;
    }

    public String getComercio() {
        return comercio;
    }

    public void setComercio(String comercio) {
        this.comercio = comercio;
    }

    public Integer getIdGiro() {
        return idGiro;
    }

    public void setIdGiro(Integer idGiro) {
        this.idGiro = idGiro;
    }

    public String getPathLogo() {
        return pathLogo;
    }

    public void setPathLogo(String pathLogo) {
        this.pathLogo = pathLogo;
    }

    public String getPaginaWeb() {
        return paginaWeb;
    }

    public void setPaginaWeb(String paginaWeb) {
        this.paginaWeb = paginaWeb;
    }

    public Integer getIdBeneficio() {
        return idBeneficio;
    }

    public void setIdBeneficio(Integer idBeneficio) {
        this.idBeneficio = idBeneficio;
    }

    public Double getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(Double efectivo) {
        this.efectivo = efectivo;
    }

    public Double getTc() {
        return tc;
    }

    public void setTc(Double tc) {
        this.tc = tc;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCondicionantes() {
        return condicionantes;
    }

    public void setCondicionantes(String condicionantes) {
        this.condicionantes = condicionantes;
    }

    public String getRestricciones() {
        return restricciones;
    }

    public void setRestricciones(String restricciones) {
        this.restricciones = restricciones;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public Double getDistancia() {
        return distancia;
    }

    public void setDistancia(Double distancia) {
        this.distancia = distancia;
    }

    public Integer getIdTipoBeneficio() {
        return idTipoBeneficio;
    }

    public void setIdTipoBeneficio(Integer idTipoBeneficio) {
        this.idTipoBeneficio = idTipoBeneficio;
    }

    public catSucursalGeo getSucursalGeo() {
        return sucursalGeo;
    }

    public void setSucursalGeo(catSucursalGeo sucursalGeo) {
        this.sucursalGeo = sucursalGeo;
    }

    public catComercios() {
    }

    /**
     * Leaves idTipoBeneficio and sucursalGeo null.
     */
    public catComercios(Integer idComercio, String comercio, Integer idGiro, String pathLogo, String paginaWeb, Integer idBeneficio, Double efectivo, Double tc, String descripcion,
                        String condicionantes, String restricciones, String sucursal, Double distancia) {
        this.idComercio = idComercio;
        this.comercio = comercio;
        this.idGiro = idGiro;
        this.pathLogo = pathLogo;
        this.paginaWeb = paginaWeb;
        this.idBeneficio = idBeneficio;
        this.efectivo = efectivo;
        this.tc = tc;
        this.descripcion = descripcion;
        this.condicionantes = condicionantes;
        this.restricciones = restricciones;
        this.sucursal = sucursal;
        this.distancia = distancia;
    }


    /**
     * Builds the promotion label from the two fraction rates, multiplied by 100. Whole percentages
     * print without decimals; any other value prints with two decimals. esEfe picks the short
     * "EFE/TC" wording over the long Spanish one. Both rates must be non-null, because the == 0
     * checks unbox them.
     */
    public String displayPromocion(Boolean esEfe) {
        String promocion = "";

        // Both rates zero gives the plain label "Promoción".
        if ( (efectivo == 0) && (tc == 0) ) {
            promocion = "Promoción";
        } else {
            Double valEfectivo = efectivo * 100;
            Double valTc = tc * 100;

            // Equal rates produce one combined label, e.g. 0.25 and 0.25 with esEfe false give
            // "25% en Efectivo y TC.".
            if (efectivo.equals(tc)) {
                // A zero remainder mod 1 means a whole percentage; e.g. 0.125 gives 12.5, which
                // prints as "12.50".
                if((valEfectivo % 1) == 0)
                    promocion = String.valueOf(valEfectivo.intValue()) + (esEfe? "% EFE y TC" : "% en Efectivo y TC.");
                else
                    promocion = String.format("%.2f", valEfectivo) + (esEfe? "% EFE y TC" : "% en Efectivo y TC.");
            } else {
                // Two different non-zero rates give two parts. The long form splits them with a
                // newline, so 0.25 and 0.5 give "25% en Efectivo\n50% en TC". The short form
                // splits them with a space.
                if ((efectivo != 0) && (tc != 0)) {
                    if((valEfectivo % 1) == 0)
                        promocion += String.valueOf(valEfectivo.intValue()) + (esEfe? "% EFE " : "% en Efectivo\n");
                    else
                        promocion += String.format("%.2f", valEfectivo) + (esEfe? "% EFE " : "% en Efectivo\n");

                    if((valTc % 1) == 0)
                        promocion += String.valueOf(valTc.intValue()) + (esEfe? "% TC " : "% en TC");
                    else
                        promocion += String.format("%.2f", valTc) + (esEfe? "% TC " : "% en TC");
                } else if ((efectivo != 0) && (tc == 0)) {
                    // Only the cash rate is set, so only the cash part is added.
                    if ((valEfectivo % 1) == 0)
                        promocion += String.valueOf(valEfectivo.intValue()) + (esEfe ? "% EFE " : "% en Efectivo");
                    else
                        promocion += String.format("%.2f", valEfectivo) + (esEfe ? "% EFE " : "% en Efectivo");
                } else if ((efectivo == 0) && tc != 0) {
                    // Only the tc rate is set, so only the tc part is added.
                    if ((valTc % 1) == 0)
                        promocion += String.valueOf(valTc.intValue()) + (esEfe ? "% TC " : "% en TC");
                    else
                        promocion += String.format("%.2f", valTc) + (esEfe ? "% TC " : "% en TC");
                }
            }
        }
        return promocion;
    }

    /**
     * Joins description, a fixed validity line, conditions and restrictions, one per line,
     * skipping the empty ones. Each of the three fields must be non-null, because length() is
     * called on them.
     */
    public String displayTerminos(){
        String terminos = "";
        if(descripcion.length() != 0)
            terminos = terminos + descripcion + '\n';
        // This line is always added, so terminos is never empty below and the "Términos:" header
        // is always prepended; e.g. only a description "A" gives "Términos:\nA\nVálido…\n".
        terminos = terminos + "Válido al presentar tu Tarjeta Farmacia París - TDU vigente.\n";

        if(condicionantes.length() != 0)
            terminos = terminos + condicionantes + '\n';
        if(restricciones.length() != 0)
            terminos = terminos + restricciones + '\n';

        if(terminos.length() != 0)
            terminos = "Términos:\n" + terminos;
        return terminos;
    }

}
