/*
 * Adds the correctivo-specific columns, stored in table OrdenesTrabajoCorrectivo, to the work
 * order, plus an in-memory origin object. It keeps the transient type in step with otTipo. The
 * full constructor and setOtTipo map otTipo 1 to CORRECTIVO and any other value to OTROS. getType
 * fills type on first use when it is still null, as it is after the no-arg constructor.
 */
package org.ixvito.emteclient.beans;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "OrdenesTrabajoCorrectivo")
public class OrdenTrabajoCorrectivoJSON extends OrdenTrabajo{

    private static final String LOG_TAG = OrdenTrabajoCorrectivoJSON.class.getSimpleName();

    @DatabaseField(columnName = "otcPrioridad", dataType = DataType.INTEGER)
    private int otPrioridad;

    @DatabaseField(columnName = "otcCentro", dataType = DataType.STRING)
    private String otCentro;

    @DatabaseField(columnName = "otcIdElemento", dataType = DataType.INTEGER)
    private int otIdElemento;

    @DatabaseField(columnName = "otcNombreElemento", dataType = DataType.STRING)
    private String otNombreElemento;

    @DatabaseField(columnName = "otcNombreCG", dataType = DataType.STRING)
    private String otNombreCG;

    @DatabaseField(columnName = "otcDescripcion", dataType = DataType.STRING)
    private String otDescripcion;

    @DatabaseField(columnName = "otcTrabajosRealizados", dataType = DataType.STRING)
    private String otTrabajosRealizados;

    /**
     * Not a database column. It starts as an empty OrigenCorrectivoJSON, but the full constructor
     * replaces it with whatever is passed, including null.
     */
    private OrigenCorrectivoJSON otOrigenCorrectivo = new OrigenCorrectivoJSON();

    public OrdenTrabajoCorrectivoJSON(){
        super();
    }

    /**
     * Passes the shared fields to OrdenTrabajo, then sets the correctivo ones. type is set by hand
     * at the end because the superclass constructor writes otTipo directly and never calls the
     * overridden setOtTipo.
     */
    public OrdenTrabajoCorrectivoJSON(int otId, int otTipo, String otNombreCompleto, int otEstado,
                                      long otFechaAlta, long otFechaFin, int precision,
                                      double latitud, double longitud, boolean otFirmaRequerida,
                                      String otFicheroFirma, String otEmpresa,
                                      String otInstalacion, List<HoraJSON> otListHoras,
                                      List<ComentarioJSON> otListComentarios, int otPrioridad,
                                      String otCentro, int otIdElemento, String otNombreElemento,
                                      String otNombreCG, String otTrabajosRealizados,
                                      OrigenCorrectivoJSON otOrigenCorrectivo,
                                      List<MaterialOTJSON> otListMaterialOT, List<CambioEstado> otListCambiosEstados) {
        super(otId, otTipo, otNombreCompleto, otEstado, otFechaAlta, otFechaFin, otFicheroFirma, otEmpresa,
                otInstalacion, otListHoras, otListComentarios, otListMaterialOT, otListCambiosEstados);

        this.otPrioridad = otPrioridad;
        this.otCentro = otCentro;
        this.otIdElemento = otIdElemento;
        this.otNombreElemento = otNombreElemento;
        this.otNombreCG = otNombreCG;
        this.otTrabajosRealizados = otTrabajosRealizados;
        this.otOrigenCorrectivo = otOrigenCorrectivo;

        // Example: otTipo 1 gives CORRECTIVO; 0, 2 or any other value gives OTROS.
        this.type = otTipo == 1 ? OTType.CORRECTIVO : OTType.OTROS;
    }

    @Override
    public OTType getType() {
         // type is null after the no-arg constructor or when otTipo was stored without setOtTipo.
         // Re-running setOtTipo with the current value derives it once, and later calls reuse it.
         if(type == null)
             this.setOtTipo(otTipo);

        return super.getType();
    }

    @Override
    public void setOtTipo(int otTipo) {
        super.setOtTipo(otTipo);
        // Logged at error level on every call, including the one getType makes on first use.
        Log.e(LOG_TAG, "OT TYPE: " + otTipo);
        this.type = otTipo == 1 ? OTType.CORRECTIVO : OTType.OTROS;
    }

    public int getOtPrioridad() {
        return otPrioridad;
    }

    public void setOtPrioridad(int otPrioridad) {
        this.otPrioridad = otPrioridad;
    }

    /**
     * Same value as getOtPrioridad, autoboxed, so it is never null.
     */
    public Integer getOtPrioridadInteger(){
        return otPrioridad;
    }

    public String getOtCentro() {
        return otCentro;
    }

    public void setOtCentro(String otCentro) {
        this.otCentro = otCentro;
    }

    public int getOtIdElemento() {
        return otIdElemento;
    }

    public void setOtIdElemento(int otIdElemento) {
        this.otIdElemento = otIdElemento;
    }

    public String getOtNombreElemento() {
        return otNombreElemento;
    }

    public void setOtNombreElemento(String otNombreElemento) {
        this.otNombreElemento = otNombreElemento;
    }

    public String getOtNombreCG() {
        return otNombreCG;
    }

    public void setOtNombreCG(String otNombreCG) {
        this.otNombreCG = otNombreCG;
    }

    public String getOtTrabajosRealizados() {
        return otTrabajosRealizados;
    }

    public void setOtTrabajosRealizados(String otTrabajosRealizados) {
        this.otTrabajosRealizados = otTrabajosRealizados;
    }

    public OrigenCorrectivoJSON getOtOrigenCorrectivo() {
        return otOrigenCorrectivo;
    }

    public void setOtOrigenCorrectivo(OrigenCorrectivoJSON otOrigenCorrectivo) {
        this.otOrigenCorrectivo = otOrigenCorrectivo;
    }

    public String getOtDescripcion() {
        return otDescripcion;
    }

    public void setOtDescripcion(String otDescripcion) {
        this.otDescripcion = otDescripcion;
    }
}
