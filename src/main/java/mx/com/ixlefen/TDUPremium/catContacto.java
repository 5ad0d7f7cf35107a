/*
 * Holds one contact list entry: a name, a flag marking section headers, an image name and an
 * action string, set only in the constructor and exposed through getters. The constructor replaces
 * the field defaults, so null arguments leave null fields.
 */
package mx.com.ixlefen.TDUPremium;

public class catContacto {

    private String nombre = "";
    private Boolean isSection =false;
    private String imagen = "";
    private String accion = "";

    public catContacto(String nombre, Boolean isSection, String imagen, String accion){
        this.nombre = nombre;
        this.isSection = isSection;
        this.imagen = imagen;
        this.accion=accion;
    }

    public String getNombre() {
        return nombre;
    }

    public Boolean getIsSection() {
        return isSection;
    }

    public String getImagen() {
        return imagen;
    }

    public String getAccion() {
        return accion;
    }
}
