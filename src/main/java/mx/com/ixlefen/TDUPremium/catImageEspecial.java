/*
 * Stores one image record, an id plus a key and a path string, in a plain Serializable object
 * whose fields are filled by the constructor or the setters.
 */
package mx.com.ixlefen.TDUPremium;

import java.io.Serializable;

/**
 * Links an image key to its path. Serializable, as the catBeneficioEspecial that holds it.
 */
public class catImageEspecial implements Serializable {
    private Integer idEspecialDisplayImg;
    private String keyImagen;
    private String pathImagen;

    /**
     * Leaves all three fields null until the setters run.
     */
    public catImageEspecial() {
    }

    /**
     * Fields are stored as given, with no check for null or empty strings.
     */
    public catImageEspecial(Integer idEspecialDisplayImg, String keyImagen, String pathImagen) {
        super();
        this.idEspecialDisplayImg = idEspecialDisplayImg;
        this.keyImagen = keyImagen;
        this.pathImagen = pathImagen;
    }

    public Integer getIdEspecialDisplayImg() {
        return idEspecialDisplayImg;
    }
    public void setIdEspecialDisplayImg(Integer idEspecialDisplayImg) {
        this.idEspecialDisplayImg = idEspecialDisplayImg;
    }

    public String getKeyImagen() { return keyImagen; }
    public void setKeyImagen(String keyImagen) { this.keyImagen = keyImagen; }

    public String getPathImagen() { return pathImagen; }
    public void setPathImagen(String pathImagen) { this.pathImagen = pathImagen; }
}
