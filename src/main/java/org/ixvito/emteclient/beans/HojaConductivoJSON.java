/*
 * Holder for a sheet: its id, state, name, two dates, notes, two signature-file strings, a centre
 * id and a list of HojaConductivoDetalleJSON rows. Only the detail list has logic: its getter
 * never returns null and creates an empty list on demand. There are no persistence annotations or
 * equality override, so instances compare by reference.
 */
package org.ixvito.emteclient.beans;

import java.util.ArrayList;
import java.util.List;

public class HojaConductivoJSON {

    private Integer hcIdHoja;
    private Integer hcIdEstado;
    private String hcNombre;
    /**
     * Primitive long dates default to 0, so an unset hcFechaAlta or hcFechaCierre cannot be told
     * apart from an explicit 0.
     */
    private long hcFechaAlta;
    private long hcFechaCierre;
    private String hcObservacion;
    private String ficheroFirmaCliente;
    private String ficheroFirmaOperario;
    private Integer hcIdCentro;

    public Integer getHcIdHoja() {
        return hcIdHoja;
    }

    public void setHcIdHoja(Integer hcIdHoja) {
        this.hcIdHoja = hcIdHoja;
    }

    public Integer getHcIdEstado() {
        return hcIdEstado;
    }

    public void setHcIdEstado(Integer hcIdEstado) {
        this.hcIdEstado = hcIdEstado;
    }

    public String getHcNombre() {
        return hcNombre;
    }

    public void setHcNombre(String hcNombre) {
        this.hcNombre = hcNombre;
    }

    public long getHcFechaAlta() {
        return hcFechaAlta;
    }

    public void setHcFechaAlta(long hcFechaAlta) {
        this.hcFechaAlta = hcFechaAlta;
    }

    public long getHcFechaCierre() {
        return hcFechaCierre;
    }

    public void setHcFechaCierre(long hcFechaCierre) {
        this.hcFechaCierre = hcFechaCierre;
    }

    public String getHcObservacion() {
        return hcObservacion;
    }

    public void setHcObservacion(String hcObservacion) {
        this.hcObservacion = hcObservacion;
    }

    /**
     * Starts as an empty list, but setListDetalles may still store null, which the getter then
     * replaces.
     */
    private List<HojaConductivoDetalleJSON> listDetalles = new ArrayList<>();

    public List<HojaConductivoDetalleJSON> getListDetalles() {
        // Example: after setListDetalles(null), the next getListDetalles stores and returns a new
        // empty list, so callers can add to the result directly. Later calls return that same list
        // object.
        if (listDetalles == null) {
            listDetalles = new ArrayList<>();
        }
        return listDetalles;
    }

    public void setListDetalles(List<HojaConductivoDetalleJSON> listDetalles) {
        // Keeps the caller's reference, so later changes to that list show through
        // getListDetalles.
        this.listDetalles = listDetalles;
    }

    public String getFicheroFirmaCliente() {
        return ficheroFirmaCliente;
    }

    public void setFicheroFirmaCliente(String ficheroFirmaCliente) {
        this.ficheroFirmaCliente = ficheroFirmaCliente;
    }

    public String getFicheroFirmaOperario() {
        return ficheroFirmaOperario;
    }

    public void setFicheroFirmaOperario(String ficheroFirmaOperario) {
        this.ficheroFirmaOperario = ficheroFirmaOperario;
    }

    public Integer getHcIdCentro() {
        return hcIdCentro;
    }

    public void setHcIdCentro(Integer hcIdCentro) {
        this.hcIdCentro = hcIdCentro;
    }
}
