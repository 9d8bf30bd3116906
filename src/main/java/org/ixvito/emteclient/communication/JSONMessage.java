/*
 * Holds one message exchanged with the client: an integer code, an optional text comment, a token
 * and many optional payload slots. Only the slots that matter for a given exchange are filled;
 * every other object slot stays null, and reset stays false. The tasks in this package read it as
 * the reply to a client call. They treat MESSAGE_CODE_OK as the only success value and read the
 * slot that belongs to their call. The one accessor with logic is getSolicitudConductivoGeo, which
 * creates an empty request object on first read so that callers can chain calls on it.
 */
package org.ixvito.emteclient.communication;

import java.util.List;

import org.ixvito.emteclient.beans.AlmacenJSON;
import org.ixvito.emteclient.beans.CentroJSON;
import org.ixvito.emteclient.beans.CodGeoJSON;
import org.ixvito.emteclient.beans.HojaConductivoJSON;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.InfoVersion;
import org.ixvito.emteclient.beans.InstalacionJSON;
import org.ixvito.emteclient.beans.MaterialJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.beans.PerfilUsuarioJSON;
import org.ixvito.emteclient.beans.PeriocidadJSON;
import org.ixvito.emteclient.beans.RecambioJSON;
import org.ixvito.emteclient.beans.SolicitudAutoAsignacionJSON;
import org.ixvito.emteclient.beans.SolicitudConductivoGeoJSON;
import org.ixvito.emteclient.beans.SolicitudCorrectivoJSON;
import org.ixvito.emteclient.beans.SolicitudDescargaChecksJSON;
import org.ixvito.emteclient.beans.SolicitudMaterialJSON;
import org.ixvito.emteclient.beans.SolicitudOtrosMantenimientosJSON;
import org.ixvito.emteclient.beans.UnidadMedidaJSON;
import org.ixvito.emteclient.beans.UsuarioJSON;

public class JSONMessage {

	/**
	 * Default value of message_code. The tasks also return it when the client call gives no reply
	 * at all, so "no reply" and "error reply" reach the UI the same way.
	 */
	public static final int MESSAGE_CODE_ERROR = -1;

	/**
	 * Operation codes 1 to 18, one value each. Code is compared with ==, so a new operation needs
	 * a value not already used here or in MESSAGE_CODE_OK.
	 */
	public static final int MESSAGE_CODE_LOGIN = 1;
	public static final int MESSAGE_CODE_LOGIN_RESPONSE = 2;
	public static final int MESSAGE_CODE_GET_OTS = 3;
	public static final int MESSAGE_CODE_UPDATE_OTS = 4;
	public static final int MESSAGE_CODE_AUX_LIST = 5;
	public static final int MESSAGE_CODE_FIND_REFERENCE = 6;
	public static final int MESSAGE_CODE_ASIGN_TO_USER = 7;
	public static final int MESSAGE_CODE_NEW_CORRECTIVO = 8;
	public static final int MESSAGE_CODE_ASIGN_TO_USER_BY_CENTRO = 9;
	public static final int MESSAGE_CODE_ASIGN_TO_USER_BY_REFERENCIA = 10;
	public static final int MESSAGE_CODE_ASIGN_REMOVE = 11;
	public static final int MESSAGE_CODE_GET_CHECKS_BY_CENTRO = 12;
	public static final int MESSAGE_CODE_SAVE_HOJA_CONDUCTIVO = 13;
	public static final int MESSAGE_CODE_NEW_CORRECTIVO_OM = 14;
	public static final int MESSAGE_CODE_OBTENER_MATERIALES = 15;
	public static final int MESSAGE_CODE_CREAR_CORRECTIVO_OM_DIRECTO = 16;
	public static final int MESSAGE_CODE_CONDUCTIVO_GEO_OBTENER_LISTA_PLANTILLA = 17;
	public static final int MESSAGE_CODE_HOJA_CONDUCTIVO_GEO_SAVE = 18;
	
	
	

	/**
	 * Sits outside the 1 to 18 range of operation codes, so a reply can never be mistaken for a
	 * request code. It is the only value the tasks in this package count as success.
	 */
	public static final int MESSAGE_CODE_OK = 200;
	
	/**
	 * Starts as error, so a message whose code is never set reads as a failure everywhere it is
	 * checked.
	 */
	private int message_code = MESSAGE_CODE_ERROR;

	/**
	 * The tasks in this package publish this text only when it is non-null on a successful reply.
	 */
	private String comentario = null;

	
	/**
	 * The payload slots start as null, and null means "not sent". Readers must null-check, because
	 * the tasks hand several of these lists straight into MyApplication without checking them.
	 */
	private PerfilUsuarioJSON perfilUsuario = null;	
	private List<OrdenTrabajoJSON> listOT = null;
	private List<OrdenTrabajoCorrectivoJSON> listOTCorrectivo = null;
	private List<PeriocidadJSON> listPeriocidades = null;
	private List<UsuarioJSON> listUsuario = null;
	private InfoMovilJSON infoMovil = null;
	private List<Integer> listOTvivas = null;
	private List<Integer> listOTvivasCorrectivo = null;
	private SolicitudCorrectivoJSON solicitudCorrectivo;
	private String token;
	private SolicitudAutoAsignacionJSON solicitudAutoAsignacion = null;
	private SolicitudDescargaChecksJSON solicitudDescargaChecksJSON = null;
	private List<HojaConductivoJSON> listHojasConductivo = null;
	private List<CodGeoJSON> listCG = null;
	
	private SolicitudOtrosMantenimientosJSON solicitudOtrosMantenimientos;
	private List<MaterialJSON> listMaterial = null;
	
	private List<InstalacionJSON> listInstalacion = null;

	private SolicitudConductivoGeoJSON solicitudConductivoGeo = null;
	
	/**
	 * Being a primitive, this flag reads false whenever it was never set.
	 */
	private boolean reset = false;
	
	private List<UnidadMedidaJSON> listUnidadsMedida = null;
	
	/**
	 * These two lists are public and can be written directly as well as through their setters.
	 * Both routes change the same field.
	 */
	public List<AlmacenJSON> listAlmacen = null;
	public List<RecambioJSON> listRecambio = null;
	
	private SolicitudMaterialJSON solicitudMaterial = null;
	
	private InfoVersion infoVersion;
	
	public List<UnidadMedidaJSON> getListUnidadsMedida() {
		return listUnidadsMedida;
	}

	public void setListUnidadsMedida(List<UnidadMedidaJSON> listUnidadsMedida) {
		this.listUnidadsMedida = listUnidadsMedida;
	}

	public SolicitudCorrectivoJSON getSolicitudCorrectivo() {
		return solicitudCorrectivo;
	}

	public void setSolicitudCorrectivo(SolicitudCorrectivoJSON solicitudCorrectivo) {
		this.solicitudCorrectivo = solicitudCorrectivo;
	}

	public InfoVersion getInfoVersion() {
		return infoVersion;
	}

	public void setInfoVersion(InfoVersion infoVersion) {
		this.infoVersion = infoVersion;
	}

	public boolean isReset() {
		return reset;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}

	/**
	 * Declared among the methods. Field position does not change behaviour, and the field starts
	 * as null like the others.
	 */
	private String referencia;
	
	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}


	public List<Integer> getListOTvivas() {
		return listOTvivas;
	}

	public void setListOTvivas(List<Integer> listOTvivas) {
		this.listOTvivas = listOTvivas;
	}
	
	public List<Integer> getListOTvivasCorrectivo() {
		return listOTvivasCorrectivo;
	}

	public void setListOTvivasCorrectivo(List<Integer> listOTvivasCorrectivo) {
		this.listOTvivasCorrectivo = listOTvivasCorrectivo;
	}


	public int getMessage_code() {
		return message_code;
	}

	public void setMessage_code(int message_code) {
		this.message_code = message_code;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public PerfilUsuarioJSON getPerfilUsuario() {
		return perfilUsuario;
	}

	public void setPerfilUsuario(PerfilUsuarioJSON perfilUsuario) {
		this.perfilUsuario = perfilUsuario;
	}

	public List<OrdenTrabajoJSON> getListOT() {
		return listOT;
	}

	public void setListOT(List<OrdenTrabajoJSON> listOT) {
		this.listOT = listOT;
	}

	public List<OrdenTrabajoCorrectivoJSON> getListOTCorrectivo() {
		return listOTCorrectivo;
	}

	public void setListOTCorrectivo(List<OrdenTrabajoCorrectivoJSON> listOTCorrectivo) {
		this.listOTCorrectivo = listOTCorrectivo;
	}

	public List<PeriocidadJSON> getListPeriocidades() {
		return listPeriocidades;
	}

	public void setListPeriocidades(List<PeriocidadJSON> listPeriocidades) {
		this.listPeriocidades = listPeriocidades;
	}

	public List<UsuarioJSON> getListUsuario() {
		return listUsuario;
	}

	public void setListUsuario(List<UsuarioJSON> listUsuario) {
		this.listUsuario = listUsuario;
	}

	public InfoMovilJSON getInfoMovil() {
		return infoMovil;
	}

	public void setInfoMovil(InfoMovilJSON infoMovil) {
		this.infoMovil = infoMovil;
	}

	public List<CentroJSON> getListCentros() {
		return listCentros;
	}

	public void setListCentros(List<CentroJSON> listCentros) {
		this.listCentros = listCentros;
	}

	/**
	 * Declared after its accessors. Java runs field initializers at construction regardless of
	 * position, so getListCentros returns null until setListCentros is called.
	 */
	private List<CentroJSON> listCentros = null;
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public SolicitudAutoAsignacionJSON getSolicitudAutoAsignacion() {
		return solicitudAutoAsignacion;
	}

	public void setSolicitudAutoAsignacion(SolicitudAutoAsignacionJSON solicitudAutoAsignacion) {
		this.solicitudAutoAsignacion = solicitudAutoAsignacion;
	}

	public SolicitudDescargaChecksJSON getSolicitudDescargaChecksJSON() {
		return solicitudDescargaChecksJSON;
	}

	public void setSolicitudDescargaChecksJSON(SolicitudDescargaChecksJSON solicitudDescargaChecksJSON) {
		this.solicitudDescargaChecksJSON = solicitudDescargaChecksJSON;
	}

	public List<HojaConductivoJSON> getListHojasConductivo() {
		return listHojasConductivo;
	}

	public void setListHojasConductivo(List<HojaConductivoJSON> listHojasConductivo) {
		this.listHojasConductivo = listHojasConductivo;
	}

	public List<CodGeoJSON> getListCG() {
		return listCG;
	}

	public void setListCG(List<CodGeoJSON> listCG) {
		this.listCG = listCG;
	}

	public SolicitudOtrosMantenimientosJSON getSolicitudOtrosMantenimientos() {
		return solicitudOtrosMantenimientos;
	}

	public void setSolicitudOtrosMantenimientos(SolicitudOtrosMantenimientosJSON solicitudOtrosMantenimientos) {
		this.solicitudOtrosMantenimientos = solicitudOtrosMantenimientos;
	}

	public List<MaterialJSON> getListMaterial() {
		return listMaterial;
	}

	public void setListMaterial(List<MaterialJSON> listMaterial) {
		this.listMaterial = listMaterial;
	}

	public List<InstalacionJSON> getListInstalacion() {
		return listInstalacion;
	}

	public void setListInstalacion(List<InstalacionJSON> listInstalacion) {
		this.listInstalacion = listInstalacion;
	}

	/**
	 * Never returns null. If the slot is empty, it stores a new empty object first and returns
	 * that object. ObtenerListaConductivo relies on this by calling getListaHojas() straight on
	 * the result. Reading has a side effect: after one get, the slot holds that object and later
	 * reads return the same instance.
	 */
	public SolicitudConductivoGeoJSON getSolicitudConductivoGeo() {
		if (solicitudConductivoGeo == null) {
			solicitudConductivoGeo = new SolicitudConductivoGeoJSON();
		}
		return solicitudConductivoGeo;
	}

	/**
	 * Storing null is allowed. The next call to getSolicitudConductivoGeo replaces it with a fresh
	 * empty object.
	 */
	public void setSolicitudConductivoGeo(SolicitudConductivoGeoJSON solicitudConductivoGeo) {
		this.solicitudConductivoGeo = solicitudConductivoGeo;
	}

	public List<AlmacenJSON> getListAlmacen() {
		return listAlmacen;
	}

	public void setListAlmacen(List<AlmacenJSON> listAlmacen) {
		this.listAlmacen = listAlmacen;
	}

	public List<RecambioJSON> getListRecambio() {
		return listRecambio;
	}

	public void setListRecambio(List<RecambioJSON> listRecambio) {
		this.listRecambio = listRecambio;
	}

	public SolicitudMaterialJSON getSolicitudMaterial() {
		return solicitudMaterial;
	}

	public void setSolicitudMaterial(SolicitudMaterialJSON solicitudMaterial) {
		this.solicitudMaterial = solicitudMaterial;
	}

}
