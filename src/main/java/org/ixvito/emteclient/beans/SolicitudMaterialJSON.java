/*
 * Request bean naming a warehouse, a request type and, optionally, a spare-part id.
 */
package org.ixvito.emteclient.beans;

public class SolicitudMaterialJSON{

    /**
     * Request type codes for tipoSolicitud. The constructors accept any int and do not check it
     * against these values.
     */
    public static int SOLICITUD_MATERIAL = 1;
    public static int SOLICITUD_RECAMBIOS = 2;

    private int almId;
    private int tipoSolicitud;
    private int recambioId;

    /**
     * Leaves recambioId at 0, for requests that name no spare part.
     */
    public SolicitudMaterialJSON(int almId, int tipoSolicitud) {
        this.almId = almId;
        this.tipoSolicitud = tipoSolicitud;
    }

    /**
     * Full form, used when the request refers to a specific spare part by id.
     */
    public SolicitudMaterialJSON(int almId, int tipoSolicitud, int recambioId) {
        this.almId = almId;
        this.tipoSolicitud = tipoSolicitud;
        this.recambioId = recambioId;
    }

    public int getAlmId() {
        return almId;
    }

    public void setAlmId(int almId) {
        this.almId = almId;
    }

    public int getTipoSolicitud() {
        return tipoSolicitud;
    }

    public void setTipoSolicitud(int tipoSolicitud) {
        this.tipoSolicitud = tipoSolicitud;
    }

    public int getRecambioId() {
        return recambioId;
    }

    public void setRecambioId(int recambioId) {
        this.recambioId = recambioId;
    }

}
