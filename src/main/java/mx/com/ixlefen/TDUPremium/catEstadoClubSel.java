/*
 * Holds one selectable state entry: an id, a name and a checkbox flag, all set by the constructor
 * and changeable through the accessors.
 */
package mx.com.ixlefen.TDUPremium;

public class catEstadoClubSel {
    Integer idEstado;
    String estado;
    boolean checkbox;


    public catEstadoClubSel(Integer idEstado, String estado, boolean checkbox) {
        this.idEstado = idEstado;
        this.estado = estado;
        this.checkbox = checkbox;
    }

    public Integer getIdEstado() {
        return idEstado;
    }
    public void setIdEstado(Integer idEstado) {
        this.idEstado = idEstado;
    }

    /**
     * The name accessors read and write the estado field, so getName returns that value.
     */
    public String getName() {
        return estado;
    }
    public void setName(String estado) {
        this.estado = estado;
    }


    public boolean isCheckbox() {
        return checkbox;
    }
    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }

}
