/*
 * Request bean carrying a centre id and a geographic code id, both 0 until set.
 */
package org.ixvito.emteclient.beans;

public class SolicitudDescargaChecksJSON {

    private int centroId;
    private int cgId;

    public int getCentroId() {
        return centroId;
    }

    public void setCentroId(int centroId) {
        this.centroId = centroId;
    }

    public int getCgId() {
        return cgId;
    }

    public void setCgId(int cgId) {
        this.cgId = cgId;
    }

}
