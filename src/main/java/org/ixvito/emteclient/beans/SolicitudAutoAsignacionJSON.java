package org.ixvito.emteclient.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Request to assign oneself the free OTs of a geographic code (message 9) or of a reference
 * (message 10), between two dates and of the chosen types.
 */
public class SolicitudAutoAsignacionJSON {

    public enum TipoAsignacion {CORRECTIVO, PREVENTIVO}

    /**
     * Field names are the serialized keys, so they stay exactly as written.
     */
    private String codigoGeofrafico;
    private long fechaInicio;
    private long fechaFin;
    private List<TipoAsignacion> tipoAsignacion = new ArrayList<>();

    public void setCodigoGeofrafico(String codigoGeofrafico) {
        this.codigoGeofrafico = codigoGeofrafico;
    }

    public void setFechaInicio(long fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setFechaFin(long fechaFin) {
        this.fechaFin = fechaFin;
    }

    /**
     * Returns the live list, which starts empty. Callers add the wanted types to it directly.
     */
    public List<TipoAsignacion> getTipoAsignacion() {
        return tipoAsignacion;
    }
}
