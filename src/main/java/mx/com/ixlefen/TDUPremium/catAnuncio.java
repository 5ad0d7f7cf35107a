/*
 * Holds an ad's numeric ID, name, subtext and link, with a getter and setter for each field.
 */
package mx.com.ixlefen.TDUPremium;

import java.io.Serializable;

/**
 * Serializable, as the catBeneficioEspecial that holds it. The no-arg constructor leaves every
 * field null.
 */
public class catAnuncio implements Serializable {

    private Integer idAnuncio;
    private String nombre;
    private String subtexto;
    private String link;

    public catAnuncio(){

    }

    /**
     * Sets all four fields; nothing is validated, so any of them may be null.
     */
    public catAnuncio(Integer idAnuncio, String nombre, String subtexto, String link) {
        this.idAnuncio = idAnuncio;
        this.nombre = nombre;
        this.subtexto = subtexto;
        this.link = link;
    }

    public Integer getIdAnuncio() {
        return idAnuncio;
    }

    public void setIdAnuncio(Integer idAnuncio) {
        this.idAnuncio = idAnuncio;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getSubtexto() {
        return subtexto;
    }

    public void setSubtexto(String subtexto) {
        this.subtexto = subtexto;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
