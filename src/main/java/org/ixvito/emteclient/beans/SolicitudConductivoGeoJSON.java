/*
 * Request bean linking a geographic code id to a list of sheets and to one completed sheet.
 */
package org.ixvito.emteclient.beans;

import java.util.List;

public class SolicitudConductivoGeoJSON {
	private int codigoGeograficoId;
	/**
	 * Stays null until setListaHojas is called; no list is created here.
	 */
	private List<HojaConductivoGeoJSON> listaHojas;
	private HojaConductivoGeoJSON hojaRealizada;


	public SolicitudConductivoGeoJSON(){
		// Creating an empty completed sheet up front means getHojaRealizada returns an object,
		// unless a setter later passes null.
		hojaRealizada = new HojaConductivoGeoJSON();
	}

	public int getCodigoGeograficoId() {
		return codigoGeograficoId;
	}

	public void setCodigoGeograficoId(int codigoGeograficoId) {
		this.codigoGeograficoId = codigoGeograficoId;
	}

	public HojaConductivoGeoJSON getHojaRealizada() {
		return hojaRealizada;
	}

	public void setHojaRealizada(HojaConductivoGeoJSON hojaRealizada) {
		this.hojaRealizada = hojaRealizada;
	}

	public List<HojaConductivoGeoJSON> getListaHojas() {
		return listaHojas;
	}

	public void setListaHojas(List<HojaConductivoGeoJSON> listaHojas) {
		this.listaHojas = listaHojas;
	}
	
	

}
