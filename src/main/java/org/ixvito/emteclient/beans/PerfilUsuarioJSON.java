/*
 * User profile row stored by ORMLite in the PerfilesUsuario table: the user id as primary key,
 * plus mail, full name, company name, a server URL and a profile name, all as string columns.
 * Identity rests on the user id alone through equals and hashCode, so two profiles with the same
 * id but different details compare equal.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PerfilesUsuario")
public class PerfilUsuarioJSON {

    /**
     * The user id is the primary key and is not generated, so it must be assigned before the row
     * is stored.
     */
    @DatabaseField(id = true, generatedId = false, columnName = "perId")
    private int usuIdUsuario;

    @DatabaseField(columnName = "perEmail", dataType = DataType.STRING)
    private String mail;

    @DatabaseField(columnName = "perNombreCompleto", dataType = DataType.STRING)
    private String nombreCompleto;

    @DatabaseField(columnName = "perEmpresa", dataType = DataType.STRING)
    private String empresaNombre;

    /**
     * The URL is stored exactly as set; nothing here checks its format.
     */
    @DatabaseField(columnName = "perURL", dataType = DataType.STRING)
    private String urlServidorMovilidad;

    @DatabaseField(columnName = "perNombrePerfil", dataType = DataType.STRING)
    private String nombrePerfil;


    @Override
    public boolean equals(Object o) {
        // Only usuIdUsuario is compared; the string fields play no part.
        if (this == o) return true;
        if (!(o instanceof PerfilUsuarioJSON)) return false;

        PerfilUsuarioJSON that = (PerfilUsuarioJSON) o;

        return usuIdUsuario == that.usuIdUsuario;
    }

    @Override
    public int hashCode() {
        // The id serves directly as the hash, which matches equals.
        return usuIdUsuario;
    }

    public int getUsuIdUsuario() {
        return usuIdUsuario;
    }

    public void setUsuIdUsuario(int usuIdUsuario) {
        this.usuIdUsuario = usuIdUsuario;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public void setNombreCompleto(String nombreCompleto) {
        this.nombreCompleto = nombreCompleto;
    }

    public String getEmpresaNombre() {
        return empresaNombre;
    }

    public void setEmpresaNombre(String empresaNombre) {
        this.empresaNombre = empresaNombre;
    }

    public String getUrlServidorMovilidad() {
        return urlServidorMovilidad;
    }

    public void setUrlServidorMovilidad(String urlServidorMovilidad) {
        this.urlServidorMovilidad = urlServidorMovilidad;
    }

    public String getNombrePerfil() {
        return nombrePerfil;
    }

    public void setNombrePerfil(String nombrePerfil) {
        this.nombrePerfil = nombrePerfil;
    }

}
