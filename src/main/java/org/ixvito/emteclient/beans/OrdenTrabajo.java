/*
 * Models a work order as an ORMLite-mapped entity. Its scalar values are @DatabaseField columns,
 * while the hour, comment, material, image and state-change lists have no annotations and live
 * only in memory. The class declares no @DatabaseTable itself. OrdenTrabajoCorrectivoJSON extends
 * it, adds its own columns and fills the transient type that getType returns here. A few check
 * methods answer yes/no questions about the lists and the signature file name. Two groups of int
 * constants give the ESTADO_* values and the OT_* values that otModificada starts from.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

public class OrdenTrabajo {

    /**
     * Initialized here, so it is non-null unless setOtListImages passes null; no constructor
     * touches it.
     */
    private List<ImageItemJSON> otListImages = new ArrayList<ImageItemJSON>();

    /**
     * Only this constructor creates otListCambiosEstados; the other stores whatever list it is
     * given, which may be null.
     */
    public OrdenTrabajo(){
        otListCambiosEstados = new ArrayList<CambioEstado>();
    }

    /**
     * Assigns otTipo to the field directly rather than through setOtTipo, so a subclass override
     * of setOtTipo does not run here. precision, latitud, longitud and otFirmaRequerida are not
     * parameters and keep their defaults (0, 0.0, 0.0, false).
     */
    public OrdenTrabajo(int otId, int otTipo, String otNombreCompleto, int otEstado, long otFechaAlta, long otFechaFin, String otFicheroFirma, String otEmpresa, String otInstalacion, List<HoraJSON> otListHoras, List<ComentarioJSON> otListComentarios, List<MaterialOTJSON> otListMaterialOT, List<CambioEstado> otListCambiosEstados) {
        this.otId = otId;
        this.otTipo = otTipo;

        this.otNombreCompleto = otNombreCompleto;
        this.otEstado = otEstado;
        this.otFechaAlta = otFechaAlta;
        this.otFechaFin = otFechaFin;
        this.otFicheroFirma = otFicheroFirma;
        this.otEmpresa = otEmpresa;
        this.otInstalacion = otInstalacion;
        this.otListHoras = otListHoras;
        this.otListComentarios = otListComentarios;
        this.otListMaterialOT = otListMaterialOT;
        this.otListCambiosEstados = otListCambiosEstados;
    }

    /**
     * True only when otFicheroFirma is non-null and non-empty, so null and "" both count as no
     * signature. It reads through the getter, so a subclass override of getOtFicheroFirma would
     * apply.
     */
    public boolean checkSignature(){

        if((this.getOtFicheroFirma() != null)&&(this.getOtFicheroFirma().length() != 0))
          return true;
        else
            return false;
    }

    public List<ImageItemJSON> getOtListImages() {
        return otListImages;
    }

    public void setOtListImages(List<ImageItemJSON> otListImages) {
        this.otListImages = otListImages;
    }

    /**
     * OTFilter parcels this enum by ordinal (CONDUCTIVO = 0 through OTROS = 4), so inserting or
     * reordering constants changes how parcelled filters decode.
     */
    public enum OTType{
       CONDUCTIVO, PREDICTIVO, PREVENTIVO, CORRECTIVO, OTROS
    }

     /**
      * Not an annotated column; nothing in this class assigns it, so getType returns null here
      * unless a subclass fills it from otTipo.
      */
     public transient OTType type  = null;

    /**
     * id = true makes otId the row identifier, so two objects with the same otId map to the same
     * row.
     */
    @DatabaseField(columnName = "otId", id = true)
    private int otId;


    @DatabaseField(columnName = "otTipo", dataType = DataType.INTEGER)
    protected int otTipo;



    @DatabaseField(columnName = "otNombre", dataType = DataType.STRING)
    private String otNombreCompleto;


    @DatabaseField(columnName = "otEstado", dataType = DataType.INTEGER)
    private int otEstado;

    @DatabaseField(columnName = "otFechaAlta", dataType = DataType.LONG)
    private long otFechaAlta;


    @DatabaseField(columnName = "otFechaFin", dataType = DataType.LONG)
    private long otFechaFin;

    @DatabaseField(columnName = "otLat", dataType = DataType.DOUBLE)
    private double latitud;

    @DatabaseField(columnName = "otLon", dataType = DataType.DOUBLE)
    private double longitud;

    @DatabaseField(columnName = "otFirmaRequerida", dataType = DataType.BOOLEAN)
    private boolean otFirmaRequerida;

    @DatabaseField(columnName = "otFicheroFirma", dataType = DataType.STRING)
    private String otFicheroFirma;

    @DatabaseField(columnName = "otEmpresa", dataType = DataType.STRING)
    private String otEmpresa;

    @DatabaseField(columnName = "otInstalacion", dataType = DataType.STRING)
    private String otInstalacion;

    /**
     * The ESTADO_* values are not contiguous (1, 2, 3, 5, 7 and 100), so they cannot be treated as
     * a range or an array index.
     */
    public static final transient int ESTADO_PENDIENTE = 100;
    public static final transient int ESTADO_ABIERTA = 1;
    public static final transient int ESTADO_EJECUTADA = 2;
    public static final transient int ESTADO_PARCIAL = 3;
    public static final transient int ESTADO_ENTRAMITE = 5;
    public static final transient int ESTADO_DESASIGNAR = 7;
    /**
     * The OT_* values are the states of the otModificada change flag declared below.
     */
    public transient static final int OT_NUEVA = 1;
    public static final transient int OT_EDITADA = 2;
    public transient static final int OT_SIN_CAMBIOS = 3;




    /**
     * Every new object starts at OT_SIN_CAMBIOS (3), whichever constructor runs.
     */
    @DatabaseField(columnName = "otModificada", dataType = DataType.INTEGER)
    private transient int otModificada = OT_SIN_CAMBIOS;

    private List<HoraJSON> otListHoras = new ArrayList<HoraJSON>();
    private List<ComentarioJSON> otListComentarios = new ArrayList<ComentarioJSON>();
    private List<MaterialOTJSON> otListMaterialOT = new ArrayList<MaterialOTJSON>();
    /**
     * Null after the full constructor when it is passed null; only the no-arg constructor
     * guarantees a list.
     */
    private List<CambioEstado> otListCambiosEstados;

    @DatabaseField(columnName = "otPrecision", dataType = DataType.INTEGER)
    private int precision;

    @DatabaseField(columnName = "motivoAnulacion", dataType = DataType.STRING)
    private String motivoAnulacion;

    /**************** GETTERS & SETTERS ******************/
    public String getMotivoAnulacion() {
        return motivoAnulacion;
    }

    public void setMotivoAnulacion(String motivoAnulacion) {
        this.motivoAnulacion = motivoAnulacion;
    }

    public List<CambioEstado> getOtListCambiosEstados() {
        return otListCambiosEstados;
    }

    public void setOtListCambiosEstados(List<CambioEstado> otListCambiosEstados) {
        this.otListCambiosEstados = otListCambiosEstados;
    }

    public boolean isOtFirmaRequerida() {
        return otFirmaRequerida;
    }

    public void setOtFirmaRequerida(boolean otFirmaRequerida) {
        this.otFirmaRequerida = otFirmaRequerida;
    }

    public int getOtModificada() {
        return otModificada;
    }

    public void setOtModificada(int otModificada) {
        this.otModificada = otModificada;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }


    /**
     * Alias of isOtFirmaRequerida and setOtFirmaRequerida; both pairs read and write the same
     * otFirmaRequerida field.
     */
    public boolean isFirmaRequerida() {
        return otFirmaRequerida;
    }

    public void setFirmaRequerida(boolean otFirmaRequerida) {
        this.otFirmaRequerida = otFirmaRequerida;
    }

    /**
     * Returns the transient type as stored, without deriving it from otTipo.
     */
    public OTType getType() {
        return type;
    }

    /**
     * False for an empty hour list and true otherwise. It expects otListHoras to be non-null,
     * which holds unless a constructor or setter passed null.
     */
    public boolean checkHours(){

        if(this.otListHoras.size() == 0){
            return false;
        }
        else
            return true;
    }

    /**
     * Scans otListHoras and returns on the first entry whose user id equals the profile's. An
     * empty list or no match gives false. perfil must be non-null once the list has entries.
     */
    public boolean checkPerfilHours(PerfilUsuarioJSON perfil){


        for(HoraJSON hora : otListHoras){
            if(hora.getUsuIdUsuario() == perfil.getUsuIdUsuario())
                return true;
        }
        return false;
    }

    /**
     * Same rule as checkHours, applied to otListComentarios.
     */
    public boolean checkComments(){

        if(this.otListComentarios.size() == 0){
            return false;
        }
        else
            return true;
    }

    public int getOtId() {
        return otId;
    }

    public void setOtId(int otId) {
        this.otId = otId;
    }

    public int getOtTipo() {
        return otTipo;
    }

    public void setOtTipo(int otTipo) {
        this.otTipo = otTipo;
    }


    public String getOtNombreCompleto() {
        return otNombreCompleto;
    }

    public void setOtNombreCompleto(String otNombreCompleto) {
        this.otNombreCompleto = otNombreCompleto;
    }

    public int getOtEstado() {
        return otEstado;
    }

    public void setOtEstado(int otEstado) {
        this.otEstado = otEstado;
    }

    public long getOtFechaAlta() {
        return otFechaAlta;
    }

    public void setOtFechaAlta(long otFechaAlta) {
        this.otFechaAlta = otFechaAlta;
    }

    public long getOtFechaFin() {
        return otFechaFin;
    }

    public void setOtFechaFin(long otFechaFin) {
        this.otFechaFin = otFechaFin;
    }

    public String getOtFicheroFirma() {
        return otFicheroFirma;
    }

    public void setOtFicheroFirma(String otFicheroFirma) {
        this.otFicheroFirma = otFicheroFirma;
    }

    public String getOtEmpresa() {
        return otEmpresa;
    }

    public void setOtEmpresa(String otEmpresa) {
        this.otEmpresa = otEmpresa;
    }

    public String getOtInstalacion() {
        return otInstalacion;
    }

    public void setOtInstalacion(String otInstalacion) {
        this.otInstalacion = otInstalacion;
    }

    public List<HoraJSON> getOtListHoras() {
        return otListHoras;
    }

    public void setOtListHoras(List<HoraJSON> otListHoras) {
        this.otListHoras = otListHoras;
    }

    public List<ComentarioJSON> getOtListComentarios() {
        return otListComentarios;
    }

    public void setOtListComentarios(List<ComentarioJSON> otListComentarios) {
        this.otListComentarios = otListComentarios;
    }

    public List<MaterialOTJSON> getOtListMaterialOT() {
        return otListMaterialOT;
    }

    public void setOtListMaterialOT(List<MaterialOTJSON> otListMaterialOT) {
        this.otListMaterialOT = otListMaterialOT;
    }

    @Override
    public String toString() {
        // Leaves out the image, material and state-change lists and motivoAnulacion.
        return "OrdenTrabajo{" +
                "type=" + type +
                ", otId=" + otId +
                ", otTipo=" + otTipo +
                ", otNombreCompleto='" + otNombreCompleto + '\'' +
                ", otEstado=" + otEstado +
                ", otFechaAlta=" + otFechaAlta +
                ", otFechaFin=" + otFechaFin +
                ", precision=" + precision +
                ", latitud=" + latitud +
                ", longitud=" + longitud +
                ", otFirmaRequerida=" + otFirmaRequerida +
                ", otFicheroFirma='" + otFicheroFirma + '\'' +
                ", otEmpresa='" + otEmpresa + '\'' +
                ", otInstalacion='" + otInstalacion + '\'' +
                ", otModificada=" + otModificada +
                ", otListHoras=" + otListHoras +
                ", otListComentarios=" + otListComentarios +
                '}';
    }
}
