/*
 * Holds one detail line of a work order, both as an ORMLite row of table DetalleOT and as a
 * Serializable object. It carries the detail identifier, links to the order, element, planning
 * detail and unit, completion state, a reading with limits and counters, and the texts for
 * corrective, not-applicable and cancel cases. Three setters (identifier, reading, end date) raise
 * the modified flag, which callers read and reset through isModified and setModified. fueraDeRango
 * checks the reading against the optional limits. Sub-details sit in a list that is not a column
 * and is created empty on first access, and equality and hashing use only the identifier.
 */
package org.ixvito.emteclient.beans;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "DetalleOT")
public class DetalleOrdenTrabajoJSON implements Serializable {
    /**
     * Change marker, not a column; transient also keeps it out of Java serialization, so a
     * deserialized copy starts as false. Only setOtdIdOrdenTrabajoDetall, setOtdLectura and
     * setOtdFechaFin set it to true, and only setModified sets it back.
     */
    transient boolean modified = false;

    /**
     * Primary key supplied by the caller, not generated by the database (generatedId is false);
     * ORMLite uses it to find the row on update and delete, and equals and hashCode rely on it
     * alone.
     */
    @DatabaseField(generatedId = false, columnName = "detId", id = true)
    private int otdIdOrdenTrabajoDetall;

    @DatabaseField(columnName = "detOTId", canBeNull = true, dataType = DataType.INTEGER)
    private int otIdOrdenTrabajo;

    @DatabaseField(columnName = "detElementoId", canBeNull = true, dataType = DataType.INTEGER)
    private int eleIdElemento;

    @DatabaseField(columnName = "detIdPlanificacion", canBeNull = true, dataType = DataType.INTEGER)
    private int pldeIdPlanificacionDetalle;

    /**
     * Starts at -1 rather than 0, so a detail with no unit given keeps -1.
     */
    @DatabaseField(columnName = "detIdUnidad", canBeNull = true, dataType = DataType.INTEGER)
    private int uniIdUnidad = -1;

    @DatabaseField(columnName = "detRealizado", canBeNull = true, dataType = DataType.BOOLEAN)
    private boolean otdRealizado;

    @DatabaseField(columnName = "detTiempoConsumido", canBeNull = true, dataType = DataType.INTEGER)
    private int otdTiempo;

    @DatabaseField(columnName = "detLectura", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdLectura;

    @DatabaseField(columnName = "detFechaPrevista", canBeNull = true, dataType = DataType.LONG)
    private long otdFechaPrevista;

    @DatabaseField(columnName = "detFechaFin", canBeNull = true, dataType = DataType.LONG)
    private long otdFechaFin;

    @DatabaseField(columnName = "detDescripcion", canBeNull = true, dataType = DataType.STRING)
    private String actDescripcion;

    @DatabaseField(columnName = "detPeriodicidad", canBeNull = true, dataType = DataType.STRING)
    private String perAbreviatura;

    /**
     * Read by fueraDeRango as an ordinal of TipoColtrol, so it is expected to lie in 0..6.
     */
    @DatabaseField(columnName = "detTipoControl", canBeNull = true, dataType = DataType.INTEGER)
    private int otdTipoControl;

    @DatabaseField(columnName = "detPosicionControl", canBeNull = true, dataType = DataType.INTEGER)
    private int otdPosicionControl;

    @DatabaseField(columnName = "detLimiteMaximo", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdLimiteMaximo;

    @DatabaseField(columnName = "detLimiteMinimo", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdLimiteMinimo;

    @DatabaseField(columnName = "detContadorMaximo", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdContadorMaximo;

    @DatabaseField(columnName = "detContadorPeriodo", canBeNull = true, dataType = DataType.BIG_DECIMAL)
    private BigDecimal otdContadorPeriodo;

    @DatabaseField(columnName = "detTipoActividad", canBeNull = true, dataType = DataType.STRING)
    private String tipoActividad;

    /**
     * The only column declared not-null, with a table default of false.
     */
    @DatabaseField(columnName = "detGenerarMC", canBeNull = false, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean detGenerarMC;

    @DatabaseField(columnName = "detMotivoMC", canBeNull = true, dataType = DataType.STRING)
    private String detMotivoMC;

    @DatabaseField(columnName = "detNoProcede", canBeNull = true, dataType = DataType.BOOLEAN)
    private boolean noProcede = false;

    @DatabaseField(columnName = "detMotivoNP", canBeNull = true, dataType = DataType.STRING)
    private String noProcedeComentario;

    @DatabaseField(columnName = "detAnular", canBeNull = true, dataType = DataType.BOOLEAN)
    private boolean otdAnular;

    @DatabaseField(columnName = "detMotivoAnular", canBeNull = true, dataType = DataType.STRING)
    private String otdMotivoAnular;

    /**
     * Not a column, so ORMLite neither saves nor loads it with this row; it stays null until set
     * or until getSubDetalles creates it.
     */
    private List<DetalleOrdenTrabajoSubJSON> subDetalles;

    @Override
    public String toString() {
        // Prints every stored field plus modified; uniIdUnidad appears under its column name
        // detIdUnidad, and subDetalles is left out.
        return "DetalleOrdenTrabajoJSON{" +
                "modified=" + modified +
                ", otdIdOrdenTrabajoDetall=" + otdIdOrdenTrabajoDetall +
                ", otIdOrdenTrabajo=" + otIdOrdenTrabajo +
                ", eleIdElemento=" + eleIdElemento +
                ", pldeIdPlanificacionDetalle=" + pldeIdPlanificacionDetalle +
                ", otdRealizado=" + otdRealizado +
                ", otdTiempo=" + otdTiempo +
                ", otdLectura=" + otdLectura +
                ", otdFechaPrevista=" + otdFechaPrevista +
                ", otdFechaFin=" + otdFechaFin +
                ", actDescripcion='" + actDescripcion + '\'' +
                ", perAbreviatura='" + perAbreviatura + '\'' +
                ", otdTipoControl=" + otdTipoControl +
                ", otdPosicionControl=" + otdPosicionControl +
                ", otdLimiteMaximo=" + otdLimiteMaximo +
                ", otdLimiteMinimo=" + otdLimiteMinimo +
                ", otdContadorMaximo=" + otdContadorMaximo +
                ", otdContadorPeriodo=" + otdContadorPeriodo +
                ", tipoActividad='" + tipoActividad + '\'' +
                ", detGenerarMC=" + detGenerarMC +
                ", detMotivoMC='" + detMotivoMC + '\'' +
                ", noProcede=" + noProcede +
                ", noProcedeComentario='" + noProcedeComentario + '\'' +
                ", detIdUnidad=" + uniIdUnidad +
                ", otdAnular=" + otdAnular +
                ", otdMotivoAnular=" + otdMotivoAnular +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof DetalleOrdenTrabajoJSON))
            return false;

        DetalleOrdenTrabajoJSON comparar = (DetalleOrdenTrabajoJSON) obj;

        // Two details are equal when their identifiers match, whatever the other fields hold; for
        // example two instances with id 5 but different readings are equal.
        return this.otdIdOrdenTrabajoDetall == comparar.otdIdOrdenTrabajoDetall;
    }

    @Override
    public int hashCode() {
        // Returns the identifier itself, so equal objects hash alike; the identifier must not
        // change while the object is a HashSet element or HashMap key.
        return otdIdOrdenTrabajoDetall;
    }

    public int getUniIdUnidad() {
        return uniIdUnidad;
    }

    /**
     * Takes an Integer that is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setUniIdUnidad(Integer uniIdUnidad) {
        this.uniIdUnidad = uniIdUnidad;
    }

    public boolean isDetNoProcede() {
        return noProcede;
    }

    public void setDetNoProcede(boolean noProcede) {
        this.noProcede = noProcede;
    }

    public String getDetMotivoNP() {
        return noProcedeComentario;
    }

    public void setDetMotivoNP(String noProcedeComentario) {
        this.noProcedeComentario = noProcedeComentario;
    }

    public int getOtdIdOrdenTrabajoDetall() {
        return otdIdOrdenTrabajoDetall;
    }

    public void setOtdIdOrdenTrabajoDetall(int otdIdOrdenTrabajoDetall) {
        // One of the three setters that raise modified; every other setter leaves the flag as it
        // was.
        this.modified = true;
        this.otdIdOrdenTrabajoDetall = otdIdOrdenTrabajoDetall;
    }

    public boolean isDetGenerarMC() {
        return detGenerarMC;
    }

    public void setDetGenerarMC(boolean detGenerarMC) {
        this.detGenerarMC = detGenerarMC;
    }

    public String getDetMotivoMC() {
        return detMotivoMC;
    }

    public void setDetMotivoMC(String detMotivoMC) {
        this.detMotivoMC = detMotivoMC;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getOtIdOrdenTrabajo() {
        return otIdOrdenTrabajo;
    }

    public void setOtIdOrdenTrabajo(int otIdOrdenTrabajo) {
        this.otIdOrdenTrabajo = otIdOrdenTrabajo;
    }

    public int getEleIdElemento() {
        return eleIdElemento;
    }

    public void setEleIdElemento(int eleIdElemento) {
        this.eleIdElemento = eleIdElemento;
    }

    public int getPldeIdPlanificacionDetalle() {
        return pldeIdPlanificacionDetalle;
    }

    public void setPldeIdPlanificacionDetalle(int pldeIdPlanificacionDetalle) {
        this.pldeIdPlanificacionDetalle = pldeIdPlanificacionDetalle;
    }

    public boolean isOtdRealizado() {
        return otdRealizado;
    }

    public void setOtdRealizado(boolean otdRealizado) {
        // Logs the element id and the new value at debug level on every call, even when the value
        // does not change.
        Log.d("SetChecked ", this.eleIdElemento + " " + otdRealizado);
        this.otdRealizado = otdRealizado;
    }

    public int getOtdTiempo() {
        return otdTiempo;
    }

    public void setOtdTiempo(int otdTiempo) {
        this.otdTiempo = otdTiempo;
    }

    public BigDecimal getOtdLectura() {
        return otdLectura;
    }

    public void setOtdLectura(BigDecimal otdLectura) {
        // Raises modified, so a new reading, including null, counts as a change.
        this.modified = true;
        this.otdLectura = otdLectura;
    }

    public long getOtdFechaPrevista() {
        return otdFechaPrevista;
    }

    public void setOtdFechaPrevista(long otdFechaPrevista) {
        this.otdFechaPrevista = otdFechaPrevista;
    }

    public long getOtdFechaFin() {
        return otdFechaFin;
    }

    public void setOtdFechaFin(long otdFechaFin) {
        // Raises modified whenever an end date is written, even if it equals the old one.
        this.modified = true;
        this.otdFechaFin = otdFechaFin;
    }

    public String getActDescripcion() {
        return actDescripcion;
    }

    public void setActDescripcion(String actDescripcion) {
        this.actDescripcion = actDescripcion;
    }

    public String getPerAbreviatura() {
        return perAbreviatura;
    }

    public void setPerAbreviatura(String perAbreviatura) {
        this.perAbreviatura = perAbreviatura;
    }

    public int getOtdTipoControl() {
        return otdTipoControl;
    }

    public void setOtdTipoControl(int otdTipoControl) {
        this.otdTipoControl = otdTipoControl;
    }

    public int getOtdPosicionControl() {
        return otdPosicionControl;
    }

    public void setOtdPosicionControl(int otdPosicionControl) {
        this.otdPosicionControl = otdPosicionControl;
    }

    public BigDecimal getOtdLimiteMaximo() {
        return otdLimiteMaximo;
    }

    public void setOtdLimiteMaximo(BigDecimal otdLimiteMaximo) {
        this.otdLimiteMaximo = otdLimiteMaximo;
    }

    public BigDecimal getOtdLimiteMinimo() {
        return otdLimiteMinimo;
    }

    public void setOtdLimiteMinimo(BigDecimal otdLimiteMinimo) {
        this.otdLimiteMinimo = otdLimiteMinimo;
    }

    public BigDecimal getOtdContadorMaximo() {
        return otdContadorMaximo;
    }

    public void setOtdContadorMaximo(BigDecimal otdContadorMaximo) {
        this.otdContadorMaximo = otdContadorMaximo;
    }

    public BigDecimal getOtdContadorPeriodo() {
        return otdContadorPeriodo;
    }

    public void setOtdContadorPeriodo(BigDecimal otdContadorPeriodo) {
        this.otdContadorPeriodo = otdContadorPeriodo;
    }

    public boolean isOtdAnular() {
        return otdAnular;
    }

    public void setOtdAnular(boolean otdAnular) {
        this.otdAnular = otdAnular;
    }

    public String getOtdMotivoAnular() {
        return otdMotivoAnular;
    }

    public void setOtdMotivoAnular(String otdMotivoAnular) {
        this.otdMotivoAnular = otdMotivoAnular;
    }

    /**
     * Returns true only when a reading exists and lies strictly above the maximum or strictly
     * below the minimum, and a null limit skips that side. With maximum 10 and minimum 3, a
     * reading of 12 or 2 gives true while 10 or 3 gives false; BigDecimal.compareTo ignores scale,
     * so 10.00 against 10 also counts as equal.
     */
    public boolean fueraDeRango() {
        // valida si la lectura es fuera de limite
        TipoColtrol tipoControl = TipoColtrol.values()[getOtdTipoControl()];

        // The enum lookup above runs before this check, so an otdTipoControl outside 0..6 throws
        // ArrayIndexOutOfBoundsException even when there is no reading; with a null reading there
        // is nothing to compare and the result is false.
        if (getOtdLectura() == null) return false;

        // && binds tighter than ||, so each limit is compared only when that limit is non-null.
        if (getOtdLimiteMaximo() != null && getOtdLectura().compareTo(getOtdLimiteMaximo()) > 0
                || getOtdLimiteMinimo() != null && getOtdLectura().compareTo(getOtdLimiteMinimo()) < 0) {
            return true;
        }
        return false;
    }

    public String getTipoActividad() {
        return tipoActividad;
    }

    public void setTipoActividad(String tipoActividad) {
        this.tipoActividad = tipoActividad;
    }

    public List<DetalleOrdenTrabajoSubJSON> getSubDetalles() {
        // Creates and keeps an empty list on first call, so this getter never returns null and
        // items added to the returned list stay on this bean.
        if (subDetalles == null) {
            subDetalles = new ArrayList<>();
        }
        return subDetalles;
    }

    public void setSubDetalles(List<DetalleOrdenTrabajoSubJSON> subDetalles) {
        this.subDetalles = subDetalles;
    }

    public boolean hasSubActividad() {
        // Goes through getSubDetalles, so calling it also creates the empty list if none existed.
        return getSubDetalles().size() > 0;
    }

    /**
     * The constant order is the mapping from the stored otdTipoControl integer: 0 is DESC through
     * 6 is CONTROL_LIMITE. Reordering or inserting constants changes what stored rows mean.
     */
    public enum TipoColtrol {
        DESC, SIN_CONTROL, LECTURA, CONTADOR, LIMITE, CONTROL_LECTURA, CONTROL_LIMITE
    }
}
