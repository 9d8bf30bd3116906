package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per otId, since otId is the primary key; a second change for the same otId replaces the
 * earlier row rather than adding one.
 */
@DatabaseTable(tableName = "CambioEstado")
public class CambioEstado {
	@DatabaseField(id = true, columnName = "otId")
	private int otId;
	@DatabaseField(columnName = "otEstado", dataType = DataType.INTEGER)
	private int otEstado;
	/**
	 * Stored as a long in the otFechaCambio column; the unit is not fixed by this class.
	 */
	@DatabaseField(columnName = "otFechaCambio", dataType = DataType.LONG)
	private long otFechaCambio;
	@DatabaseField(columnName = "motivo", dataType = DataType.STRING)
	private String motivo;
	/**
	 * An int with no null marker, so an unset user reads back as 0.
	 */
	@DatabaseField(columnName = "idUsuario", dataType = DataType.INTEGER)
	private int idUsuario;

	/**
	 * @return the otId
	 */
	public int getOtId() {
		return otId;
	}

	/**
	 * @param otId
	 *            the otId to set
	 */
	public void setOtId(int otId) {
		this.otId = otId;
	}

	/**
	 * @return the otEstado
	 */
	public int getOtEstado() {
		return otEstado;
	}

	/**
	 * @param otEstado
	 *            the otEstado to set
	 */
	public void setOtEstado(int otEstado) {
		this.otEstado = otEstado;
	}

	/**
	 * @return the otFechaCambio
	 */
	public long getOtFechaCambio() {
		return otFechaCambio;
	}

	/**
	 * @param otFechaCambio
	 *            the otFechaCambio to set
	 */
	public void setOtFechaCambio(long otFechaCambio) {
		this.otFechaCambio = otFechaCambio;
	}

	/**
	 * @return the motivo
	 */
	public String getMotivo() {
		return motivo;
	}

	/**
	 * @param motivo
	 *            the motivo to set
	 */
	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	/**
	 * @return the idUsuario
	 */
	public int getIdUsuario() {
		return idUsuario;
	}

	/**
	 * @param idUsuario
	 *            the idUsuario to set
	 */
	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}

}
