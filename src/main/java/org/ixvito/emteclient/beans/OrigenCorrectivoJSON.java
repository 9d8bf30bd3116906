/*
 * Record of who asked for a corrective work order, stored by ORMLite in the OrigenesCorrectivo
 * table with one column per field. Its primary key is the request id, which is supplied rather
 * than generated. equals and hashCode both use that id alone, so two instances with the same id
 * count as one entry in hash-based collections whatever their other fields hold. The other members
 * are plain getters and setters.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "OrigenesCorrectivo")
public class OrigenCorrectivoJSON {

    /**
     * generatedId is false, so the id must be set before the row is created. ORMLite then uses it
     * as the primary key for lookups and updates.
     */
    @DatabaseField(generatedId = false, columnName = "oriId", id = true)
    private int idSolicitud;

    /**
     * Holds the id of the related corrective work order as a plain integer column, not as an
     * ORMLite foreign object.
     */
    @DatabaseField(dataType = DataType.INTEGER, columnName = "oriOtId")
    private int otcIdOrdenTrabajoCorrectivo;

    @DatabaseField(dataType = DataType.STRING, columnName = "oriNombreSolicitante")
    private String nombreSolicitante;

    @DatabaseField(dataType = DataType.STRING, columnName = "oriEmailSolicitante")
    private String emailSolicitante;

    /**
     * Request time kept as a long in the oriFecha column; this class does no conversion on it.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "oriFecha")
    private long fechaSolicitud;

    @DatabaseField(dataType = DataType.STRING, columnName = "oriTelSolicitante")
    private String telSolicitante;

    @DatabaseField(dataType = DataType.STRING, columnName = "oriDescripcion")
    private String descripcion;

    @DatabaseField(dataType = DataType.STRING, columnName = "oriNombreSolicitud")
    private String nombreSolicitud;

    /**
     * Compares only idSolicitud, and instanceof also accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrigenCorrectivoJSON)) return false;

        OrigenCorrectivoJSON that = (OrigenCorrectivoJSON) o;

        return idSolicitud == that.idSolicitud;
    }

    @Override
    public int hashCode() {
        // Returning the id itself keeps hashCode consistent with equals. For example, id 42 hashes
        // to 42.
        return idSolicitud;
    }

    public int getIdSolicitud() {
        return idSolicitud;
    }

    public void setIdSolicitud(int idSolicitud) {
        this.idSolicitud = idSolicitud;
    }

    public int getOtcIdOrdenTrabajoCorrectivo() {
        return otcIdOrdenTrabajoCorrectivo;
    }

    public void setOtcIdOrdenTrabajoCorrectivo(int otcIdOrdenTrabajoCorrectivo) {
        this.otcIdOrdenTrabajoCorrectivo = otcIdOrdenTrabajoCorrectivo;
    }

    public String getNombreSolicitante() {
        return nombreSolicitante;
    }

    public void setNombreSolicitante(String nombreSolicitante) {
        this.nombreSolicitante = nombreSolicitante;
    }

    public String getEmailSolicitante() {
        return emailSolicitante;
    }

    public void setEmailSolicitante(String emailSolicitante) {
        this.emailSolicitante = emailSolicitante;
    }

    public long getFechaSolicitud() {
        return fechaSolicitud;
    }

    public void setFechaSolicitud(long fechaSolicitud) {
        this.fechaSolicitud = fechaSolicitud;
    }

    public String getTelSolicitante() {
        return telSolicitante;
    }

    public void setTelSolicitante(String telSolicitante) {
        this.telSolicitante = telSolicitante;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getNombreSolicitud() {
        return nombreSolicitud;
    }

    public void setNombreSolicitud(String nombreSolicitud) {
        this.nombreSolicitud = nombreSolicitud;
    }

}
