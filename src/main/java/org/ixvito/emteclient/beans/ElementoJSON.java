/*
 * Maps one row of the ORMLite table "Elementos" to an object whose identity is the eleId column.
 * Annotated fields become columns, while listDetallesOT and the modified flag carry no annotation
 * and exist only in memory. equals and hashCode read eleIdElemento alone. As a result, instances
 * with the same id count as one entry in a HashSet or HashMap even when their names, references or
 * detail lists differ.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "Elementos")
public class ElementoJSON {
    /**
     * In-memory flag with no column mapping; it starts false and changes only through setModified.
     */
    transient boolean modified = false;
    /**
     * Holds -1 until set. It has a column mapping yet is marked transient, so serialization that
     * honours the keyword leaves it out.
     */
    @DatabaseField(columnName = "eleCGId", dataType = DataType.INTEGER)
    private transient int eleCGId = -1;

    /**
     * Primary key supplied by the caller, not generated. equals and hashCode depend on it, so
     * changing it while the object sits in a hashed collection leaves it stored under its old
     * hash.
     */
    @DatabaseField(id = true, columnName = "eleId")
    private int eleIdElemento;
    @DatabaseField(columnName = "eleOTId", dataType = DataType.INTEGER)
    private int otIdOrdenTrabajo;
    @DatabaseField(columnName = "eleNombre", dataType = DataType.STRING)
    private String nombre;

    @DatabaseField(canBeNull = true, columnName = "eleReferencia", dataType = DataType.STRING)
    private String referencia;

    @DatabaseField(canBeNull = true, columnName = "eleInventario", dataType = DataType.STRING)
    private String inventario;

    /**
     * Not persisted. It starts as an empty list, but setListDetallesOT can replace it with any
     * list, null included.
     */
    private List<DetalleOrdenTrabajoJSON> listDetallesOT = new ArrayList<>();

    @Override
    public String toString() {
        // Prints listDetallesOT through the list's own toString, which calls toString on each
        // detail, so the output grows with the number of details.
        return "ElementoJSON{" +
                "eleCGId=" + eleCGId +
                ", eleIdElemento=" + eleIdElemento +
                ", otIdOrdenTrabajo=" + otIdOrdenTrabajo +
                ", nombre='" + nombre + '\'' +
                ", referencia='" + referencia + '\'' +
                ", inventario='" + inventario + '\'' +
                ", listDetallesOT=" + listDetallesOT +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ElementoJSON)) return false;

        ElementoJSON that = (ElementoJSON) o;

        // Example: an instance named "A" and one named "B", both with eleIdElemento 7, are equal
        // and both hash to 7.
        return eleIdElemento == that.eleIdElemento;
    }

    @Override
    public int hashCode() {
        return eleIdElemento;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getEleCGId() {
        return eleCGId;
    }

    public void setEleCGId(int eleCGId) {
        this.eleCGId = eleCGId;
    }

    public int getEleIdElemento() {
        return eleIdElemento;
    }

    public void setEleIdElemento(int eleIdElemento) {
        this.eleIdElemento = eleIdElemento;
    }

    public int getOtIdOrdenTrabajo() {
        return otIdOrdenTrabajo;
    }

    public void setOtIdOrdenTrabajo(int otIdOrdenTrabajo) {
        this.otIdOrdenTrabajo = otIdOrdenTrabajo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public List<DetalleOrdenTrabajoJSON> getListDetallesOT() {
        return listDetallesOT;
    }

    public void setListDetallesOT(List<DetalleOrdenTrabajoJSON> listDetallesOT) {
        this.listDetallesOT = listDetallesOT;
    }

    public String getInventario() {
        return inventario;
    }

    public void setInventario(String inventario) {
        this.inventario = inventario;
    }
}
