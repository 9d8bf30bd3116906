/*
 * Spare-part bean holding an id, a name and a warehouse id, with no persistence annotations.
 */
package org.ixvito.emteclient.beans;

public class RecambioJSON {

    private int recId, recIdAlmacen;
    private String recNombre;

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }

    public String getRecNombre() {
        return recNombre;
    }

    public void setRecNombre(String recNombre) {
        this.recNombre = recNombre;
    }

    public int getRecIdAlmacen() {
        return recIdAlmacen;
    }

    public void setRecIdAlmacen(int recIdAlmacen) {
        this.recIdAlmacen = recIdAlmacen;
    }

    @Override
    public String toString() {
        // Returns only the name, so any view that shows the object through toString shows the part
        // name. A null name makes it return null.
        return getRecNombre();
    }
}
