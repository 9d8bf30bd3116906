package org.ixvito.emteclient.beans;

/**
 * Request for a corrective OT from a checklist line (message 14) or created directly (message 16).
 * fecha is -1 until a date is chosen; the other numbers are 0 until chosen.
 */
public class SolicitudOtrosMantenimientosJSON {

    /**
     * Starts at -1 so "no date chosen" can be told apart from any chosen value. The other numbers
     * have no such marker and read 0 until set.
     */
    private long fecha = -1;
    private int prioridad;
    private int instalacion;
    private int idCodGeografico;
    /**
     * Stays null until set; nothing here checks or trims it.
     */
    private String descripcion;

    public long getFecha() {
        return fecha;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    public int getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(int prioridad) {
        this.prioridad = prioridad;
    }

    public int getInstalacion() {
        return instalacion;
    }

    public void setInstalacion(int instalacion) {
        this.instalacion = instalacion;
    }

    public int getIdCodGeografico() {
        return idCodGeografico;
    }

    public void setIdCodGeografico(int idCodGeografico) {
        this.idCodGeografico = idCodGeografico;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
