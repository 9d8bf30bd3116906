/*
 * ORMLite entity for a centre, whose id comes from the server rather than being generated. equals
 * and hashCode use only that id, so two objects with the same id are equal whatever their names.
 * toString returns just the name.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Centre (site) of the company, keyed by the server's centre id; its geographic codes carry the
 * same id in CodGeoJSON.idCentro.
 */
@DatabaseTable(tableName = "Centros")
public class CentroJSON {

    /**
     * The id must be set from the server's data, since ORMLite won't generate one.
     */
    @DatabaseField(id = true, generatedId = false, columnName = "cenId")
    private int codCentro;

    @DatabaseField(columnName = "cenNombre", dataType = DataType.STRING)
    private String nombreCentro;

    /**
     * The no-argument constructor lets ORMLite build rows when it reads the table.
     */
    public CentroJSON() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CentroJSON)) return false;

        CentroJSON that = (CentroJSON) o;

        return codCentro == that.codCentro;
    }

    @Override
    public int hashCode() {
        return codCentro;
    }

    public int getCodCentro() {
        return codCentro;
    }

    public String getNombreCentro() {
        return nombreCentro;
    }

    @Override
    public String toString() {
        return nombreCentro;
    }
}
