/*
 * Request body filled only through setters, with no getters. Any int left unset stays 0 and the
 * description stays null.
 */
package org.ixvito.emteclient.beans;

/**
 * Request for a corrective OT raised from a preventive OT (message 8).
 */
public class SolicitudCorrectivoJSON {

    private String descripcion;
    private int prioridad;
    /**
     * Id of the preventive OT that raises the corrective.
     */
    private int otId;
    private int eleIdElemento;

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setPrioridad(int prioridad) {
        this.prioridad = prioridad;
    }

    public void setOtId(int otId) {
        this.otId = otId;
    }

    public void setEleIdElemento(int eleIdElemento) {
        this.eleIdElemento = eleIdElemento;
    }
}
