/*
 * ORMLite entity for an installation whose id comes from the server. equals and hashCode use only
 * that id, and toString returns just the name. setIdInstalacion therefore changes the object's
 * identity.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Installation, keyed by the server's id; the column names are the field names, as the raw query
 * in Database.getInstalacion reads them.
 */
@DatabaseTable(tableName = "instalacion")
public class InstalacionJSON {

    /**
     * Not generated: the id must be set, from the server's data or with setIdInstalacion, before a
     * create.
     */
    @DatabaseField(id = true, generatedId = false)
    private int idInstalacion;

    @DatabaseField
    private String nombreInstalacion;

    /**
     * The no-argument constructor lets ORMLite build rows when it reads the table.
     */
    public InstalacionJSON() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InstalacionJSON)) return false;

        InstalacionJSON that = (InstalacionJSON) o;

        return idInstalacion == that.idInstalacion;
    }

    @Override
    public int hashCode() {
        return idInstalacion;
    }

    public int getIdInstalacion() {
        return idInstalacion;
    }

    /**
     * Changing the id changes equals and hashCode, so an object already used as a key in a
     * hash-based collection must not get a new id there.
     */
    public void setIdInstalacion(int idInstalacion) {
        this.idInstalacion = idInstalacion;
    }

    public void setNombreInstalacion(String nombreInstalacion) {
        this.nombreInstalacion = nombreInstalacion;
    }

    @Override
    public String toString() {
        return nombreInstalacion;
    }
}
