/*
 * Serializable record of a special benefit: ID, name, title, email and ad flags, the related
 * merchant, an ad, and three images for cell, detail and terms views. The full constructor sets
 * everything except the three images, which are set only through their setters.
 */
package mx.com.ixlefen.TDUPremium;

import java.io.Serializable;

public class catBeneficioEspecial implements Serializable {
    private Integer idBeneficioEspecial;
    private String nombre;
    private String titulo;
    /**
     * These two flags default to false, but the full constructor may overwrite them with null.
     */
    private Boolean sendEmail = false;
    private Boolean esAnuncio = false;

    /**
     * Serializing this object also serializes the merchant and the ad it references.
     */
    private catComercios comercioBeneficio;
    private catAnuncio anuncio;

    private catImageEspecial imgCelda;
    private catImageEspecial imgDetail;
    private catImageEspecial imgTerms;

    /**
     * Leaves both flags false and every other field null.
     */
    public catBeneficioEspecial(){
    }

    public catBeneficioEspecial(Integer idBeneficioEspecial, String nombre, String titulo, Boolean sendEmail, catComercios comercioBeneficio, catAnuncio anuncio, Boolean esAnuncio){
        this.idBeneficioEspecial = idBeneficioEspecial;
        this.nombre = nombre;
        this.titulo = titulo;
        this.sendEmail = sendEmail;
        this.comercioBeneficio = comercioBeneficio;
        this.anuncio = anuncio;
        this.esAnuncio = esAnuncio;
    }

    public Integer getIdBeneficioEspecial() {
        return idBeneficioEspecial;
    }

    public void setIdBeneficioEspecial(Integer idBeneficioEspecial) {
        this.idBeneficioEspecial = idBeneficioEspecial;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Returns the boxed flag; unboxing it in an if throws when it was set to null.
     */
    public Boolean getSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(Boolean sendEmail) {
        this.sendEmail = sendEmail;
    }
    

    public catComercios getComercioBeneficio() {
        return comercioBeneficio;
    }

    public void setComercioBeneficio(catComercios comercioBeneficio) {
        this.comercioBeneficio = comercioBeneficio;
    }


    public catAnuncio getAnuncio() {
        return anuncio;
    }

    public void setAnuncio(catAnuncio anuncio) {
        this.anuncio = anuncio;
    }

    public catImageEspecial getImgCelda() {
        return imgCelda;
    }

    public void setImgCelda(catImageEspecial imgCelda) {
        this.imgCelda = imgCelda;
    }

    public catImageEspecial getImgDetail() {
        return imgDetail;
    }

    public void setImgDetail(catImageEspecial imgDetail) {
        this.imgDetail = imgDetail;
    }

    public catImageEspecial getImgTerms() {
        return imgTerms;
    }

    public void setImgTerms(catImageEspecial imgTerms) {
        this.imgTerms = imgTerms;
    }

    public Boolean getEsAnuncio() {
        return esAnuncio;
    }

    public void setEsAnuncio(Boolean esAnuncio) {
        this.esAnuncio = esAnuncio;
    }
}
