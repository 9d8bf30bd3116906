/*
 * Work order bean stored by ORMLite in the OrdenesTrabajo table, extending OrdenTrabajo with a
 * list of geographic codes whose elements hold the order's detail lines. The numeric type code
 * passed to setOtTipo is mapped to an OTType value. getType derives that value lazily when it is
 * still unset. checkOT walks the code, element and detail tree to decide whether every pending
 * detail is finished.
 */
package org.ixvito.emteclient.beans;

import android.util.Log;

import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "OrdenesTrabajo")
public class OrdenTrabajoJSON extends OrdenTrabajo {

    private static final String LOG_TAG = OrdenTrabajoJSON.class.getSimpleName();

    /**
     * Counters held only in memory: being transient, Java serialization skips them, and only their
     * setters change them.
     */
    transient int numElementos = 0;
    transient int numActividades = 0;
    private List<CodigoGeograficoJSON> listCG;

    public OrdenTrabajoJSON() {
        this.listCG = new ArrayList<CodigoGeograficoJSON>();
    }

    public OrdenTrabajoJSON(int otId, int otTipo, String codes, int otEstado, long otFechaIni, long otFechaFin, int urgencia, double lat, double lon, boolean urgente,
                            String descripcion, String observaciones, String solicitante, List<HoraJSON> horas, List<ComentarioJSON> comentarios,
                            List<CodigoGeograficoJSON> listCG, List<MaterialOTJSON> listMat, List<CambioEstado> listCambioEstados) {
        super(otId, otTipo, codes, otEstado, otFechaIni, otFechaFin, descripcion, observaciones, solicitante, horas, comentarios, listMat, listCambioEstados);
        this.listCG = new ArrayList<CodigoGeograficoJSON>();
        // The list passed in is kept as given, so a null argument leaves listCG null, and checkOT
        // would then throw on its first loop.
        this.listCG = listCG;
        // Runs this class's override so the OTType mapping below also applies to objects built
        // through this constructor.
        this.setOtTipo(otTipo);
    }

    public int getNumElementos() {
        return numElementos;
    }

    public void setNumElementos(int numElementos) {
        this.numElementos = numElementos;
    }

    public int getNumActividades() {
        return numActividades;
    }

    public void setNumActividades(int numActividades) {
        this.numActividades = numActividades;
    }

    @Override
    public OTType getType() {
        // When type is still null, it is derived from the stored otTipo before the parent returns
        // it. An unknown code only logs and leaves it null.
        if (this.type == null)
            setOtTipo(this.otTipo);
        return super.getType();
    }

    @Override
    public void setOtTipo(int otTipo) {
        super.setOtTipo(otTipo);
        // Codes 2 and 3 both map to CONDUCTIVO. For example, setOtTipo(3) stores 3 and sets
        // CONDUCTIVO, while setOtTipo(7) stores 7, logs an error and leaves type unchanged.
        switch (otTipo) {
            case 1:
                type = OTType.PREVENTIVO;
                break;
            case 2:
            case 3:
                type = OTType.CONDUCTIVO;
                break;
            case 4:
                type = OTType.PREDICTIVO;
                break;
            default:
                Log.e(LOG_TAG, "UNKNOWN OT TYPE: " + otTipo);
        }
    }

    /**
     * Scans every detail in order, skipping those with a sub-activity: any other detail neither
     * done nor marked not-applicable gives false. An empty tree gives true.
     */
    public boolean checkOT() {
        for (CodigoGeograficoJSON cgj : this.listCG)
            for (ElementoJSON ej : cgj.getListElemento())
                for (DetalleOrdenTrabajoJSON dt : ej.getListDetallesOT()){
                    // Details with a sub-activity are not counted toward completion at all.
                    if (dt.hasSubActividad())
                        continue;
                    if (!dt.isOtdRealizado() && !dt.isDetNoProcede())
                        return false;
                }

        return true;
    }

    public List<CodigoGeograficoJSON> getListCG() {
        return listCG;
    }

    public void setListCG(List<CodigoGeograficoJSON> listCG) {
        this.listCG = listCG;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
