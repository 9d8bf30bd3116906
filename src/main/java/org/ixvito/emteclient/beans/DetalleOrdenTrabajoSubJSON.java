/*
 * Holds one sub-activity of a work-order detail, both as an ORMLite row of table DetalleOTSub and
 * as a Serializable object. It carries its own identifier, the integer otdsIdOrdenTrabajoDetalle,
 * a description, a completion date and flag, a reading with limits and counters, control type and
 * position, a unit and an extra text. Values only pass through plain getters and setters: unlike
 * DetalleOrdenTrabajoJSON there is no change flag and no range check. Equality and hashing use
 * only otdsIdOrdenTrabajoDetalleSub.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Instances fill the subDetalles list of DetalleOrdenTrabajoJSON; that list is not a column, so
 * these objects are stored through this table of their own.
 */
@DatabaseTable(tableName = "DetalleOTSub")
public class DetalleOrdenTrabajoSubJSON implements Serializable {

    /**
     * Primary key set by the caller, since generatedId is false; ORMLite locates rows by it, and
     * equals and hashCode use it alone.
     */
    @DatabaseField(generatedId = false, columnName = "otdsIdOrdenTrabajoDetalleSub", id = true)
    private int otdsIdOrdenTrabajoDetalleSub;

    @DatabaseField(columnName = "otdsIdOrdenTrabajoDetalle", canBeNull = true, dataType = DataType.INTEGER)
    private int otdsIdOrdenTrabajoDetalle;

    @DatabaseField(columnName = "otdsDescripcion", canBeNull = true, dataType = DataType.STRING)
    private String otdsDescripcionActividad;

    @DatabaseField(columnName = "otdsFechaRealizado", canBeNull = true, dataType = DataType.LONG)
    private long otdsFechaRealizado;

    @DatabaseField(columnName = "otdsLectura", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdsLectura;

    @DatabaseField(columnName = "otdsLimiteMaximo", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdsLimiteMaximo;

    @DatabaseField(columnName = "otdsLimiteMinimo", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdsLimiteMinimo;

    @DatabaseField(columnName = "otdsContadorMaximo", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdsContadorMaximo;

    /**
     * The column name is spelled differently from the field name; ORMLite matches columns by this
     * exact string, so changing it would point the field at a different column in existing
     * databases.
     */
    @DatabaseField(columnName = "otdsConstadorPeriodo", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdsContadorPeriodo;

    /**
     * Has a table default of false, and the primitive field is also false until set.
     */
    @DatabaseField(columnName = "otdsRealizado", canBeNull = true, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean otdsRealizado;

    @DatabaseField(columnName = "otdsTipoControl", canBeNull = true, dataType = DataType.INTEGER)
    private int otdsTipoControl;

    @DatabaseField(columnName = "otdsPosicionControl", canBeNull = true, dataType = DataType.INTEGER)
    private int otdsPosicionControl;

    /**
     * Starts at -1 rather than 0, the same as the unit field of the parent detail class.
     */
    @DatabaseField(columnName = "uniIdUnidad", canBeNull = true, dataType = DataType.INTEGER)
    private int uniIdUnidad = -1;

    @DatabaseField(columnName = "otsAgrTexto", canBeNull = true, dataType = DataType.STRING)
    private String otsAgrTexto;

    public int getOtdsIdOrdenTrabajoDetalleSub() {
        return otdsIdOrdenTrabajoDetalleSub;
    }

    public void setOtdsIdOrdenTrabajoDetalleSub(int otdsIdOrdenTrabajoDetalleSub) {
        this.otdsIdOrdenTrabajoDetalleSub = otdsIdOrdenTrabajoDetalleSub;
    }

    public int getOtdsIdOrdenTrabajoDetalle() {
        return otdsIdOrdenTrabajoDetalle;
    }

    public void setOtdsIdOrdenTrabajoDetalle(int otdsIdOrdenTrabajoDetalle) {
        this.otdsIdOrdenTrabajoDetalle = otdsIdOrdenTrabajoDetalle;
    }

    public String getOtdsDescripcionActividad() {
        return otdsDescripcionActividad;
    }

    public void setOtdsDescripcionActividad(String otdsDescripcionActividad) {
        this.otdsDescripcionActividad = otdsDescripcionActividad;
    }

    public long getOtdsFechaRealizado() {
        return otdsFechaRealizado;
    }

    public void setOtdsFechaRealizado(long otdsFechaRealizado) {
        this.otdsFechaRealizado = otdsFechaRealizado;
    }

    public BigDecimal getOtdsLectura() {
        return otdsLectura;
    }

    public void setOtdsLectura(BigDecimal otdsLectura) {
        this.otdsLectura = otdsLectura;
    }

    public BigDecimal getOtdsLimiteMaximo() {
        return otdsLimiteMaximo;
    }

    public void setOtdsLimiteMaximo(BigDecimal otdsLimiteMaximo) {
        this.otdsLimiteMaximo = otdsLimiteMaximo;
    }

    public BigDecimal getOtdsLimiteMinimo() {
        return otdsLimiteMinimo;
    }

    public void setOtdsLimiteMinimo(BigDecimal otdsLimiteMinimo) {
        this.otdsLimiteMinimo = otdsLimiteMinimo;
    }

    public BigDecimal getOtdsContadorMaximo() {
        return otdsContadorMaximo;
    }

    public void setOtdsContadorMaximo(BigDecimal otdsContadorMaximo) {
        this.otdsContadorMaximo = otdsContadorMaximo;
    }

    public BigDecimal getOtdsContadorPeriodo() {
        return otdsContadorPeriodo;
    }

    public void setOtdsContadorPeriodo(BigDecimal otdsContadorPeriodo) {
        this.otdsContadorPeriodo = otdsContadorPeriodo;
    }

    public boolean isOtdsRealizado() {
        return otdsRealizado;
    }

    public void setOtdsRealizado(boolean otdsRealizado) {
        this.otdsRealizado = otdsRealizado;
    }

    public int getOtdsTipoControl() {
        return otdsTipoControl;
    }

    public void setOtdsTipoControl(int otdsTipoControl) {
        this.otdsTipoControl = otdsTipoControl;
    }

    public int getOtdsPosicionControl() {
        return otdsPosicionControl;
    }

    public void setOtdsPosicionControl(int otdsPosicionControl) {
        this.otdsPosicionControl = otdsPosicionControl;
    }

    public int getUniIdUnidad() {
        return uniIdUnidad;
    }

    /**
     * Takes a primitive int, unlike the Integer setter on DetalleOrdenTrabajoJSON, so callers
     * cannot pass null here.
     */
    public void setUniIdUnidad(int uniIdUnidad) {
        this.uniIdUnidad = uniIdUnidad;
    }

    public String getOtsAgrTexto() {
        return otsAgrTexto;
    }

    public void setOtsAgrTexto(String otsAgrTexto) {
        this.otsAgrTexto = otsAgrTexto;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof DetalleOrdenTrabajoSubJSON))
            return false;

        DetalleOrdenTrabajoSubJSON comparar = (DetalleOrdenTrabajoSubJSON) obj;

        // Equal when identifiers match, regardless of the other fields; for example two
        // sub-details with id 7 and different readings are equal.
        return this.otdsIdOrdenTrabajoDetalleSub == comparar.otdsIdOrdenTrabajoDetalleSub;
    }

    @Override
    public int hashCode() {
        // Returns the identifier, so equal objects hash alike; it must not change while the object
        // sits in a hashed collection.
        return otdsIdOrdenTrabajoDetalleSub;
    }
}
