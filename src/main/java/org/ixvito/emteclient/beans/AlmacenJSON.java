package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps to the "Almacen" table through ORMLite annotations; the Java field names differ from the
 * column names, so persistence goes by columnName.
 */
@DatabaseTable(tableName = "Almacen")
public class AlmacenJSON {
	@DatabaseField(id = true, columnName = "almId", dataType = DataType.INTEGER)
	private int almId;
	@DatabaseField(columnName = "almAlmacen", dataType = DataType.STRING)
	private String almAlamacen;
	@DatabaseField(columnName = "almIdEmpresa", dataType = DataType.INTEGER)
	private int almIdEmpresa;
	@DatabaseField(columnName = "almNombreEmpresa", dataType = DataType.STRING)
	private String almNombreEmpresa;

	/**
	 * @return the almId
	 */
	public int getAlmId() {
		return almId;
	}

	/**
	 * @param almId
	 *            the almId to set
	 */
	public void setAlmId(int almId) {
		this.almId = almId;
	}

	/**
	 * @return the almAlamacen
	 */
	public String getAlmAlamacen() {
		return almAlamacen;
	}

	/**
	 * @param almAlamacen
	 *            the almAlamacen to set
	 */
	public void setAlmAlamacen(String almAlamacen) {
		this.almAlamacen = almAlamacen;
	}

	/**
	 * @return the almIdEmpresa
	 */
	public int getAlmIdEmpresa() {
		return almIdEmpresa;
	}

	/**
	 * @param almIdEmpresa
	 *            the almIdEmpresa to set
	 */
	public void setAlmIdEmpresa(int almIdEmpresa) {
		this.almIdEmpresa = almIdEmpresa;
	}

	/**
	 * @return the almNombreEmpresa
	 */
	public String getAlmNombreEmpresa() {
		return almNombreEmpresa;
	}

	/**
	 * @param almNombreEmpresa
	 *            the almNombreEmpresa to set
	 */
	public void setAlmNombreEmpresa(String almNombreEmpresa) {
		this.almNombreEmpresa = almNombreEmpresa;
	}

	@Override
	public String toString() {
		return almAlamacen;
	}
}
