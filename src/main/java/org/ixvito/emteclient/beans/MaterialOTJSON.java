/*
 * Maps one row of the ORMLite table "MaterialOT": an id in matOTId, a material id in matIdMat, a
 * date, a BigDecimal quantity, a description and an int-backed flag. The generated id is the
 * identity: equals and hashCode read only it, and getId and setId expose it. The modified flag has
 * no column and exists only in memory.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "MaterialOT")
public class MaterialOTJSON {
    transient boolean modified = false;
    /**
     * ORMLite assigns this on create; until then every instance holds 0, so unsaved instances all
     * compare equal. setId changes the value that equals and hashCode rely on.
     */
    @DatabaseField(generatedId = true)
    private transient int id = 0;

    @DatabaseField(columnName = "matId", dataType = DataType.INTEGER)
    private int otmIdOrdenTrabajoMaterial = -1;
    @DatabaseField(columnName = "matOTId", dataType = DataType.INTEGER)
    private int otmIdOrdenTrabajo;
    @DatabaseField(columnName = "matIdMat", dataType = DataType.INTEGER)
    private int otmIdMaterial;
    @DatabaseField(columnName = "matFecha", dataType = DataType.LONG)
    private long otmFecha = -1;
    /**
     * Explicitly null until set, as is otmDescripcion.
     */
    @DatabaseField(columnName = "matCantidad", dataType = DataType.BIG_DECIMAL)
    private BigDecimal otmCantidad = null;
    @DatabaseField(columnName = "matDescripcion", dataType = DataType.STRING)
    private String otmDescripcion = null;
    /**
     * Int column with default 1. isOthPreventivo returns true only for exactly 1, and
     * setOthPreventivo writes 1 or 0.
     */
    @DatabaseField(columnName = "matPreventivo", dataType = DataType.INTEGER)
    private transient int othPreventivo = 1;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MaterialOTJSON)) return false;

        MaterialOTJSON that = (MaterialOTJSON) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getOtmIdOrdenTrabajoMaterial() {
        return otmIdOrdenTrabajoMaterial;
    }

    public void setOtmIdOrdenTrabajoMaterial(int otmIdOrdenTrabajoMaterial) {
        this.otmIdOrdenTrabajoMaterial = otmIdOrdenTrabajoMaterial;
    }

    public int getOtmIdOrdenTrabajo() {
        return otmIdOrdenTrabajo;
    }

    public void setOtmIdOrdenTrabajo(int otmIdOrdenTrabajo) {
        this.otmIdOrdenTrabajo = otmIdOrdenTrabajo;
    }

    public long getOtmFecha() {
        return otmFecha;
    }

    public void setOtmFecha(long otmFecha) {
        this.otmFecha = otmFecha;
    }

    public BigDecimal getOtmCantidad() {
        return otmCantidad;
    }

    public void setOtmCantidad(BigDecimal otmCantidad) {
        this.otmCantidad = otmCantidad;
    }

    public String getOtmDescripcion() {
        return otmDescripcion;
    }

    public void setOtmDescripcion(String otmDescripcion) {
        this.otmDescripcion = otmDescripcion;
    }

    public boolean isOthPreventivo() {
        return othPreventivo == 1;
    }

    public void setOthPreventivo(boolean othPreventivo) {
        this.othPreventivo = othPreventivo ? 1 : 0;
    }

    public int getOtmIdMaterial() {
        return otmIdMaterial;
    }

    public void setOtmIdMaterial(int otmIdMaterial) {
        this.otmIdMaterial = otmIdMaterial;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Returns the generated key, which is 0 before ORMLite has created the row.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
