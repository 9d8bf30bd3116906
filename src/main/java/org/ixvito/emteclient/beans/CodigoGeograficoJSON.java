/*
 * Maps rows of the CodigosGeograficos table through ORMLite, with an integer id key and a name
 * column, plus an in-memory list of ElementoJSON and a modified flag. Equality and hashing use
 * only the id.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "CodigosGeograficos")
public class CodigoGeograficoJSON {
	@DatabaseField(id = true, columnName = "codId")
	private int codGerograficoId;
	@DatabaseField(columnName = "codName", dataType = DataType.STRING)
	private String codGeofraficoName;
	/**
	 * Transient and not a DatabaseField, so it is neither serialized nor stored; it stays false
	 * until setModified is called.
	 */
	transient boolean modified = false;

	/**
	 * Not annotated, so ORMLite does not persist it; the getter hands out this same list.
	 */
	private List<ElementoJSON> listElemento = new ArrayList<ElementoJSON>();

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CodigoGeograficoJSON))
			return false;

		CodigoGeograficoJSON that = (CodigoGeograficoJSON) o;

		// Two instances with id 5 but different names or lists compare equal.
		return codGerograficoId == that.codGerograficoId;

	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals.
		return codGerograficoId;
	}

	/**
	 * @return the codGerograficoId
	 */
	public int getCodGerograficoId() {
		return codGerograficoId;
	}

	/**
	 * @param codGerograficoId
	 *            the codGerograficoId to set
	 */
	public void setCodGerograficoId(int codGerograficoId) {
		this.codGerograficoId = codGerograficoId;
	}

	/**
	 * @return the codGeofraficoName
	 */
	public String getCodGeofraficoName() {
		return codGeofraficoName;
	}

	/**
	 * @param codGeofraficoName
	 *            the codGeofraficoName to set
	 */
	public void setCodGeofraficoName(String codGeofraficoName) {
		this.codGeofraficoName = codGeofraficoName;
	}

	/**
	 * @return the listElemento
	 */
	public List<ElementoJSON> getListElemento() {
		return listElemento;
	}

	/**
	 * @param listElemento
	 *            the listElemento to set
	 */
	public void setListElemento(List<ElementoJSON> listElemento) {
		this.listElemento = listElemento;
	}

	@Override
	public String toString() {
		// Null until a name is set.
		return codGeofraficoName;
	}
}
