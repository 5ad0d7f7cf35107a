/*
 * Holds one catalog entry of a giro: its id, its text, a checkbox flag and a posicion value. They
 * are set either together through the four-argument constructor or one by one after the empty
 * constructor.
 */
package mx.com.ixlefen.TDUPremium;

import java.io.Serializable;

public class catGiro implements Serializable {
    private Integer idGiro;
    private String giro;
    private boolean checkbox;
    private Integer posicion;

    /**
     * Leaves every field null, and checkbox false, until the setters fill them.
     */
    public catGiro() {
    }

    public catGiro(Integer idGiro, String giro, boolean checkbox, Integer posicion) {
        super();
        this.idGiro = idGiro;
        this.giro = giro;
        this.checkbox = checkbox;
        this.posicion = posicion;
    }


     public Integer getIdGiro() {
        return idGiro;
    }
    public void setIdGiro(Integer idGiro) {
        this.idGiro = idGiro;
    }

    public String getGiro() {
        return giro;
    }
    public void setGiro(String giro) {
        this.giro = giro;
    }

    public boolean isCheckbox() {
        return checkbox;
    }
    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }

    public Integer getPosicion() {
        return posicion;
    }
    public void setPosicion(Integer posicion) {
        this.posicion = posicion;
    }

}
