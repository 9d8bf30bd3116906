/*
 * Maps a user row sent by the server onto the ORMLite table Usuarios. The key is the server's own
 * user id, not a generated one, so the server's id is also the row key. Equality and hashing use
 * only that id, so two instances with different names or profiles but the same id count as one
 * user in sets and maps, and hashCode returns the id itself.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * User of the company, as sent by the server in listUsuario; keyed by the server's user id.
 */
@DatabaseTable(tableName = "Usuarios")
public class UsuarioJSON {

    @DatabaseField(id = true, generatedId = false, columnName = "usuId")
    private int usuIdUsuario;

    @DatabaseField(columnName = "usuNombreCompleto", dataType = DataType.STRING)
    private String nombreCompleto;

    @DatabaseField(columnName = "usuEmail", dataType = DataType.STRING)
    private String mail;

    @DatabaseField(columnName = "usuIdEmpresa", dataType = DataType.INTEGER)
    private int idEmpresa;

    @DatabaseField(columnName = "usuIdPerfil", dataType = DataType.INTEGER)
    private int idPerfil;

    @DatabaseField(columnName = "usuNombrePerfil", dataType = DataType.STRING)
    private String nombrePerfil;

    /**
     * ORMLite builds each row it reads through this no-argument constructor.
     */
    public UsuarioJSON() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UsuarioJSON)) return false;

        UsuarioJSON that = (UsuarioJSON) o;

        return usuIdUsuario == that.usuIdUsuario;
    }

    @Override
    public int hashCode() {
        return usuIdUsuario;
    }

    public int getUsuIdUsuario() {
        return usuIdUsuario;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }
}
