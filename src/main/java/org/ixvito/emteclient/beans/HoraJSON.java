/*
 * Maps one row of the ORMLite table "Horas" to an object keyed by a generated id column. Every
 * field except modified has a column mapping. id, othPreventivo and modified are also marked
 * transient, so serialization that honours the keyword skips them. equals and hashCode read only
 * id. othPreventivo is stored as an int but exposed as a boolean through isOthPreventivo and
 * setOthPreventivo.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "Horas")
public class HoraJSON {

    /**
     * In-memory flag with no column mapping; false until setModified changes it.
     */
    transient boolean modified = false;

    /**
     * ORMLite fills in this generated id when the row is created. Until then it is 0, so any two
     * unsaved instances are equal, share hash 0, and a HashSet would keep only one of them.
     */
    @DatabaseField(generatedId = true)
    private transient int id = 0;
    /**
     * Column horId holds -1 until a value is set, not Java's default 0.
     */
    @DatabaseField(columnName = "horId", dataType = DataType.INTEGER)
    private int othIdOrdenTrabajoHora = -1;
    @DatabaseField(columnName = "horOTId", dataType = DataType.INTEGER)
    private int otIdOrdenTrabajo;
    @DatabaseField(columnName = "horNombre", dataType = DataType.STRING)
    private String nombreCompleto;
    @DatabaseField(columnName = "horIdUsuario", dataType = DataType.INTEGER)
    private int usuIdUsuario;
    @DatabaseField(columnName = "horTiempo", dataType = DataType.INTEGER)
    private int othTiempo;
    @DatabaseField(columnName = "horIdTipo", dataType = DataType.INTEGER)
    private int thoIdTipusHora;
    @DatabaseField(columnName = "horTipo", dataType = DataType.STRING)
    private String thoTipusHora;
    @DatabaseField(columnName = "horFecha", dataType = DataType.LONG)
    private long othFecha;
    /**
     * Stored as an int column with default 1. Only the exact value 1 reads as true, so a row
     * holding 2 or -1 reads as false. The setter only ever writes 1 or 0.
     */
    @DatabaseField(columnName = "horPreventivo", dataType = DataType.INTEGER)
    private transient int othPreventivo = 1;

    @Override
    public String toString() {
        // Includes the transient id and prints othPreventivo as its raw int rather than as a
        // boolean.
        return "HoraJSON{" +
                "id=" + id +
                ", othIdOrdenTrabajoHora=" + othIdOrdenTrabajoHora +
                ", otIdOrdenTrabajo=" + otIdOrdenTrabajo +
                ", nombreCompleto='" + nombreCompleto + '\'' +
                ", usuIdUsuario=" + usuIdUsuario +
                ", othTiempo=" + othTiempo +
                ", thoIdTipusHora=" + thoIdTipusHora +
                ", thoTipusHora='" + thoTipusHora + '\'' +
                ", othFecha=" + othFecha +
                ", othPreventivo=" + othPreventivo +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HoraJSON)) return false;

        HoraJSON horaJSON = (HoraJSON) o;

        return id == horaJSON.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getOthIdOrdenTrabajoHora() {
        return othIdOrdenTrabajoHora;
    }

    public void setOthIdOrdenTrabajoHora(int othIdOrdenTrabajoHora) {
        this.othIdOrdenTrabajoHora = othIdOrdenTrabajoHora;
    }

    public int getOtIdOrdenTrabajo() {
        return otIdOrdenTrabajo;
    }

    public void setOtIdOrdenTrabajo(int otIdOrdenTrabajo) {
        this.otIdOrdenTrabajo = otIdOrdenTrabajo;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public void setNombreCompleto(String nombreCompleto) {
        this.nombreCompleto = nombreCompleto;
    }

    public int getUsuIdUsuario() {
        return usuIdUsuario;
    }

    public void setUsuIdUsuario(int usuIdUsuario) {
        this.usuIdUsuario = usuIdUsuario;
    }

    public int getOthTiempo() {
        return othTiempo;
    }

    public void setOthTiempo(int othTiempo) {
        this.othTiempo = othTiempo;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getThoIdTipusHora() {
        return thoIdTipusHora;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException and the field keeps its
     * old value.
     */
    public void setThoIdTipusHora(Integer thoIdTipusHora) {
        this.thoIdTipusHora = thoIdTipusHora;
    }

    /**
     * Primitive overload: Java picks it for an int argument and the Integer overload for an
     * Integer argument.
     */
    public void setThoIdTipusHora(int thoIdTipusHora) {
        this.thoIdTipusHora = thoIdTipusHora;
    }

    public String getThoTipusHora() {
        return thoTipusHora;
    }

    public void setThoTipusHora(String thoTipusHora) {
        this.thoTipusHora = thoTipusHora;
    }

    public long getOthFecha() {
        return othFecha;
    }

    public void setOthFecha(long othFecha) {
        this.othFecha = othFecha;
    }

    /**
     * True only when the stored int is exactly 1.
     */
    public boolean isOthPreventivo() {
        return othPreventivo == 1;
    }

    public void setOthPreventivo(boolean othPreventivo) {
        this.othPreventivo = othPreventivo ? 1 : 0;
    }
}
