package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps to the "codigoGeografico" table, keyed by the idcod column rather than by the field name.
 */
@DatabaseTable(tableName = "codigoGeografico")
public class CodGeoJSON {
	@DatabaseField(id = true, columnName = "idcod")
	private int idCodGeografico;
	@DatabaseField(columnName = "codigoGeografico", dataType = DataType.STRING)
	private String codigoGeografico;
	/**
	 * The column is allowed to be null, but the field is a primitive int, so a missing centre or
	 * parent reads back as 0 and cannot be told apart from an actual 0.
	 */
	@DatabaseField(columnName = "idCentro", dataType = DataType.INTEGER, canBeNull = true)
	private int idCentro;
	@DatabaseField(columnName = "idPadre", dataType = DataType.INTEGER, canBeNull = true)
	private int idPadre;

	public CodGeoJSON() {
	}

	/**
	 * @return the idCodGeografico
	 */
	public int getIdCodGeografico() {
		return idCodGeografico;
	}

	/**
	 * @param idCodGeografico
	 *            the idCodGeografico to set
	 */
	public void setIdCodGeografico(int idCodGeografico) {
		this.idCodGeografico = idCodGeografico;
	}

	/**
	 * @return the codigoGeografico
	 */
	public String getCodigoGeografico() {
		return codigoGeografico;
	}

	/**
	 * @param codigoGeografico
	 *            the codigoGeografico to set
	 */
	public void setCodigoGeografico(String codigoGeografico) {
		this.codigoGeografico = codigoGeografico;
	}

	/**
	 * @return the idCentro
	 */
	public int getIdCentro() {
		return idCentro;
	}

	/**
	 * @param idCentro
	 *            the idCentro to set
	 */
	public void setIdCentro(int idCentro) {
		this.idCentro = idCentro;
	}

	/**
	 * @return the idPadre
	 */
	public int getIdPadre() {
		return idPadre;
	}

	/**
	 * @param idPadre
	 *            the idPadre to set
	 */
	public void setIdPadre(int idPadre) {
		this.idPadre = idPadre;
	}

}
