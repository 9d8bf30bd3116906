/*
 * Serializable holder of ten private fields exposed through getters and setters, with no
 * persistence annotations and no behaviour beyond storing values. Every field is a String,
 * Integer, int or long, all of which default Java serialization can write, so an instance can pass
 * through an ObjectOutputStream as it is. The Integer fields read null until set. hcgFecha,
 * hcgIdEmpresa and codGeograficoId are primitives and read 0.
 */
package org.ixvito.emteclient.beans;

import java.io.Serializable;

public class HojaConductivoGeoJSON implements Serializable {
    private Integer hcgIdHoja;
    private Integer hcgIdCentro;
    private String hcgNombre;
    /**
     * Primitive long, so an unset value reads 0, and callers cannot tell an unset date from an
     * explicit 0.
     */
    private long hcgFecha;
    private String hcObservacion;
    private Integer hcgTiempo;
    /**
     * Stored and returned exactly as given; nothing here escapes or checks the markup.
     */
    private String html;
    private int hcgIdEmpresa;
    private int codGeograficoId;
    private String ficheroFirmaOperario;

    public Integer getHcgIdHoja() {
        return hcgIdHoja;
    }

    public void setHcgIdHoja(Integer hcgIdHoja) {
        this.hcgIdHoja = hcgIdHoja;
    }

    public Integer getHcgIdCentro() {
        return hcgIdCentro;
    }

    public void setHcgIdCentro(Integer hcgIdCentro) {
        this.hcgIdCentro = hcgIdCentro;
    }

    public String getHcgNombre() {
        return hcgNombre;
    }

    public void setHcgNombre(String hcgNombre) {
        this.hcgNombre = hcgNombre;
    }

    public long getHcgFecha() {
        return hcgFecha;
    }

    public void setHcgFecha(long hcgFecha) {
        this.hcgFecha = hcgFecha;
    }

    public String getHcObservacion() {
        return hcObservacion;
    }

    public void setHcObservacion(String hcObservacion) {
        this.hcObservacion = hcObservacion;
    }

    public Integer getHcgTiempo() {
        return hcgTiempo;
    }

    public void setHcgTiempo(Integer hcgTiempo) {
        this.hcgTiempo = hcgTiempo;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getHcgIdEmpresa() {
        return hcgIdEmpresa;
    }

    public void setHcgIdEmpresa(int hcgIdEmpresa) {
        this.hcgIdEmpresa = hcgIdEmpresa;
    }

    public int getCodGeograficoId() {
        return codGeograficoId;
    }

    public void setCodGeograficoId(int codGeograficoId) {
        this.codGeograficoId = codGeograficoId;
    }

    public String getFicheroFirmaOperario() {
        return ficheroFirmaOperario;
    }

    public void setFicheroFirmaOperario(String ficheroFirmaOperario) {
        this.ficheroFirmaOperario = ficheroFirmaOperario;
    }
}
