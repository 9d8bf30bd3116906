/*
 * Unit-of-measure row stored by ORMLite in the UnidadesMedida table, with an id, a unit string and
 * a description.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UnidadesMedida")
public class UnidadMedidaJSON {

    /**
     * The primary key is supplied by the caller, not generated by the database.
     */
    @DatabaseField(generatedId = false, columnName = "uniIdUnidad", id = true)
    private int uniIdUnidad;

    @DatabaseField(dataType = DataType.STRING, columnName = "uniUnidad")
    private String uniUnidad;

    @DatabaseField(dataType = DataType.STRING, columnName = "uniDescripcion")
    private String uniDescripcion;

    public int getUniIdUnidad() {
        return uniIdUnidad;
    }

    public void setUniIdUnidad(int uniIdUnidad) {
        this.uniIdUnidad = uniIdUnidad;
    }

    public String getUniUnidad() {
        return uniUnidad;
    }

    public void setUniUnidad(String uniUnidad) {
        this.uniUnidad = uniUnidad;
    }

    public String getUniDescripcion() {
        return uniDescripcion;
    }

    public void setUniDescripcion(String uniDescripcion) {
        this.uniDescripcion = uniDescripcion;
    }

    @Override
    public String toString() {
        // String concatenation turns a null unit into the text "null", so this never returns null.
        // Views that render items through toString always get a string.
        return "" + uniUnidad;
    }
}
