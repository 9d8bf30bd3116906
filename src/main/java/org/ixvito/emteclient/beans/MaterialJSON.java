/*
 * Maps one row of the ORMLite table "Material", keyed by idMat. That key is not generated, so its
 * value comes from the caller rather than from ORMLite. toString returns only nombreMaterial.
 * There is no equals or hashCode override, so instances compare by reference.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "Material")
public class MaterialJSON {
    @DatabaseField(columnName = "idMat", dataType = DataType.INTEGER, id = true)
    private int idMaterial;
    @DatabaseField(columnName = "nombreMat", dataType = DataType.STRING)
    private String nombreMaterial;
    @DatabaseField(columnName = "idMovimientoMat", dataType = DataType.INTEGER)
    private int idMovimientoAlmacen;
    @DatabaseField(columnName = "fechaMat", dataType = DataType.LONG)
    private long fecha;
    /**
     * Stored through ORMLite's BIG_DECIMAL type; null until set.
     */
    @DatabaseField(columnName = "cantidadMat", dataType = DataType.BIG_DECIMAL)
    private BigDecimal cantidad;
    @DatabaseField(columnName = "idAlmacenMat", dataType = DataType.INTEGER)
    private int idAlmacen;

    /**
     * Boxes the int field, so it never returns null.
     */
    public Integer getIdMaterial() {
        return idMaterial;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setIdMaterial(Integer idMaterial) {
        this.idMaterial = idMaterial;
    }

    public String getNombreMaterial() {
        return nombreMaterial;
    }

    public void setNombreMaterial(String nombreMaterial) {
        this.nombreMaterial = nombreMaterial;
    }

    public int getIdMovimientoAlmacen() {
        return idMovimientoAlmacen;
    }

    public void setIdMovimientoAlmacen(int idMovimientoAlmacen) {
        this.idMovimientoAlmacen = idMovimientoAlmacen;
    }

    public long getFecha() {
        return fecha;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public int getIdAlmacen() {
        return idAlmacen;
    }

    public void setIdAlmacen(int idAlmacen) {
        this.idAlmacen = idAlmacen;
    }

    @Override
    public String toString() {
        // Returns null when nombreMaterial is unset; string concatenation then shows the text
        // "null".
        return nombreMaterial;
    }

}
