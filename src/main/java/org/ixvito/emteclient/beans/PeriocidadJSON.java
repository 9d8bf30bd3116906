/*
 * Periodicity row stored by ORMLite in the Periodicidades table, holding an id, a day count, an
 * abbreviation and a description. Unlike the id-based beans beside it, equality and hashing go by
 * the abbreviation with case ignored. So two rows with different ids and abbreviations such as "M"
 * and "m" count as equal.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Periodicidades")
public class PeriocidadJSON {

    /**
     * The id is the primary key and is not generated, so the caller must set it before storing.
     */
    @DatabaseField(columnName = "periodId", id = true, generatedId = false)
    private int perIdPeriodicidad;

    /**
     * Number of days as an integer column, with no range check here.
     */
    @DatabaseField(dataType = DataType.INTEGER, columnName = "periodDias")
    private int perDias;

    @DatabaseField(columnName = "periodAbreviatura", dataType = DataType.STRING)
    private String perAbreviatura;

    @DatabaseField(columnName = "periodDescripcion", dataType = DataType.STRING)
    private String perDescripcion;

    /**
     * Equality uses the abbreviation, case-insensitively, and so does hashCode. A null
     * perAbreviatura here throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PeriocidadJSON)) return false;

        PeriocidadJSON that = (PeriocidadJSON) o;

        // If the other object's abbreviation is null, equalsIgnoreCase returns false rather than
        // throwing.
        return perAbreviatura.equalsIgnoreCase(that.getPerAbreviatura());

    }

    @Override
    public String toString() {
        // Lists all four fields and quotes the two strings, so a null value shows as 'null'.
        return "PeriocidadJSON{" +
                "perIdPeriodicidad=" + perIdPeriodicidad +
                ", perDias=" + perDias +
                ", perAbreviatura='" + perAbreviatura + '\'' +
                ", perDescripcion='" + perDescripcion + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        // Lower-casing before hashing keeps the hash consistent with the case-insensitive equals:
        // "ABC" and "abc" give the same value. A null abbreviation hashes to 0.
        return perAbreviatura == null ? 0 : perAbreviatura.toLowerCase().hashCode();
    }

    public int getPerIdPeriodicidad() {
        return perIdPeriodicidad;
    }

    public void setPerIdPeriodicidad(int perIdPeriodicidad) {
        this.perIdPeriodicidad = perIdPeriodicidad;
    }

    public int getPerDias() {
        return perDias;
    }

    public void setPerDias(int perDias) {
        this.perDias = perDias;
    }

    public String getPerAbreviatura() {
        return perAbreviatura;
    }

    public void setPerAbreviatura(String perAbreviatura) {
        this.perAbreviatura = perAbreviatura;
    }

    public String getPerDescripcion() {
        return perDescripcion;
    }

    public void setPerDescripcion(String perDescripcion) {
        this.perDescripcion = perDescripcion;
    }

}
