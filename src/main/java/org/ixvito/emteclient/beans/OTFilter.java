/*
 * Holds the criteria for a work-order search and carries them between Android components by
 * writing every field to a Parcel and reading them back in the same order. The three constructors
 * fill different sets of fields. One takes cgIds, activosIds and a fechaPrevista range. Another
 * takes cgStrings, prioridad and a fechaAlta range. The third takes only online and referencia.
 * Fields a constructor leaves out keep their initial values. writeToParcel and the private Parcel
 * constructor must stay in lockstep, because the Parcel carries no field names, only values in
 * sequence.
 */
package org.ixvito.emteclient.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Search criteria for work orders, passed between Android components as a Parcelable.
 */
public class OTFilter implements Parcelable {

    /**
     * Defaults to PREVENTIVO, so a filter built with the no-arg or (online, referencia)
     * constructor still carries a type.
     */
    OrdenTrabajo.OTType type = OrdenTrabajo.OTType.PREVENTIVO;

    List<Integer> cgIds = new ArrayList();

    List<String> cgStrings = new ArrayList();

    List<String> instalaciones = new ArrayList();

    /**
     * Starts at -1 rather than 0; only the two criteria constructors and setEstado change it.
     */
    int estado = -1;

    /**
     * Two-slot range read as [0] and [1]; both slots start null and are only sent through the
     * Parcel when both are set.
     */
    Date[] fechaAlta = new Date[2];
    String orderBy;
    boolean ASC = true;

    String inventario;

    boolean online = false;
    /**
     * Starts as an empty string rather than null.
     */
    String referencia = "";
    List<Integer> activosIds = new ArrayList();
    /**
     * Stays 0 unless the cgStrings constructor or setPrioridad sets it.
     */
    int prioridad;
    Date[] fechaPrevista = new Date[2];
    String periodicidad;

    public OTFilter(){

    }


    /**
     * Keeps the caller's lists and array by reference, so later changes to them show through this
     * filter. cgStrings keeps its empty list and prioridad stays 0.
     */
    public OTFilter(OrdenTrabajo.OTType type, List<Integer> cgIds, List<String> instalaciones, List<Integer> activosIds, int estado, Date[] fechaPrevista, String periodicidad, String orderBy, boolean ASC) {
        this.type = type;
        this.cgIds = cgIds;
        this.instalaciones = instalaciones;
        this.activosIds = activosIds;
        this.estado = estado;
        this.fechaPrevista = fechaPrevista;
        this.periodicidad = periodicidad;
        this.orderBy = orderBy;
        this.ASC = ASC;
    }

    /**
     * Counterpart of the other criteria constructor: fills cgStrings, prioridad and fechaAlta,
     * while cgIds and activosIds keep their empty lists and fechaPrevista stays two nulls.
     */
    public OTFilter(OrdenTrabajo.OTType type, List<String> cgStrings, List<String> instalaciones, int estado, int prioridad, Date[] fechaAlta, String orderBy, boolean ASC) {
        this.type = type;
        this.cgStrings = cgStrings;

        this.instalaciones = instalaciones;
        this.estado = estado;
        this.prioridad = prioridad;
        this.fechaAlta = fechaAlta;
        this.orderBy = orderBy;
        this.ASC = ASC;
    }

    /**
     * Leaves every other criterion at its initial value, e.g. type PREVENTIVO and estado -1.
     */
    public OTFilter(boolean online, String referencia) {
        this.online = online;
        this.referencia = referencia;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getInventario() {
        return inventario;
    }

    public void setInventario(String inventario) {
        this.inventario = inventario;
    }

    public OrdenTrabajo.OTType getType() {
        return type;
    }

    public void setType(OrdenTrabajo.OTType type) {
        this.type = type;
    }

    public List<Integer> getCgIds() {
        return cgIds;
    }

    public void setCgIds(List<Integer> cgIds) {
        this.cgIds = cgIds;
    }

    public List<String> getCgStrings() {
        return cgStrings;
    }

    public void setCgStrings(List<String> cgStrings) {
        this.cgStrings = cgStrings;
    }

    public List<String> getInstalaciones() {
        return instalaciones;
    }

    public void setInstalaciones(List<String> instalaciones) {
        this.instalaciones = instalaciones;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(int prioridad) {
        this.prioridad = prioridad;
    }

    public Date[] getFechaAlta() {
        return fechaAlta;
    }

    public void setFechaAlta(Date[] fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isASC() {
        return ASC;
    }

    public void setASC(boolean ASC) {
        this.ASC = ASC;
    }

    public List<Integer> getActivosIds() {
        return activosIds;
    }

    public void setActivosIds(List<Integer> activosIds) {
        this.activosIds = activosIds;
    }

    public Date[] getFechaPrevista() {
        return fechaPrevista;
    }

    public void setFechaPrevista(Date[] fechaPrevista) {
        this.fechaPrevista = fechaPrevista;
    }

    public String getPeriodicidad() {
        return periodicidad;
    }

    public void setPeriodicidad(String periodicidad) {
        this.periodicidad = periodicidad;
    }

    /********** PARCEABLE ITEMS **********/
    private OTFilter(Parcel in) {
        // A stored -1 means no type; any other int is an OTType ordinal, so the enum's constant
        // order must be the same on the writing and reading side. Example: 3 decodes to
        // CORRECTIVO.
        int tmpType = in .readInt();
        type =  tmpType == -1 ? null : OrdenTrabajo.OTType.values()[tmpType];

        // Each read below mirrors a write in writeToParcel at the same position; adding a field
        // means adding it at matching spots in both methods.
        cgIds = in.readArrayList(Integer.class.getClassLoader());

        cgStrings = in.readArrayList(String.class.getClassLoader());
        instalaciones = in.readArrayList(String.class.getClassLoader());
        estado = in.readInt();
        prioridad = in.readInt();
        // The writer always emits exactly two longs, so this two-slot buffer matches the length
        // readLongArray expects.
        long[] tempDate = new long[2];
        tempDate[0] = 0;
        tempDate[1] = 0;
        in.readLongArray(tempDate);
        // A 0 in the first slot is the writer's marker for "no range"; in that case fechaAlta
        // keeps its initializer of two null slots.
        if (tempDate[0] != 0)
            fechaAlta = new Date[]{new Date(tempDate[0]), new Date(tempDate[1])};
        orderBy = in.readString();
        ASC = in.readByte() != 0;     //myBoolean == true if byte != 0

        activosIds = in.readArrayList(Integer.class.getClassLoader());
        tempDate = new long[2];
        tempDate[0] = 0;
        tempDate[1] = 0;
        in.readLongArray(tempDate);
        // Same marker rule as fechaAlta, applied to fechaPrevista.
        if (tempDate[0] != 0)
            fechaPrevista = new Date[]{new Date(tempDate[0]), new Date(tempDate[1])};
        periodicidad = in.readString();
        online = in.readByte() != 0;
        referencia = in.readString();
        // Read last because it is written last; no constructor sets inventario, only
        // setInventario.
        inventario = in.readString();

    }

    @Override
    public int describeContents(){
        // 0 declares that the parcelled data holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // Ordinals start at 0, so -1 can stand for a null type.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeList(cgIds);
        dest.writeList(cgStrings);
        dest.writeList(instalaciones);
        dest.writeInt(estado);
        dest.writeInt(prioridad);
        // A range with a null array or either slot null is sent as {0, 0}, which the reader treats
        // as no range.
        if (fechaAlta != null && fechaAlta[0] != null && fechaAlta[1] != null) {
            dest.writeLongArray(new long[]{fechaAlta[0].getTime(), fechaAlta[1].getTime()});
        } else dest.writeLongArray(new long[]{0, 0});
        dest.writeString(orderBy);
        dest.writeByte((byte) (ASC ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeList(activosIds);
        // Same encoding as fechaAlta; the writeString(periodicidad) that follows the else on the
        // same line runs in both cases.
        if (fechaPrevista != null && fechaPrevista[0] != null && fechaPrevista[1] != null) {
            dest.writeLongArray(new long[]{fechaPrevista[0].getTime(), fechaPrevista[1].getTime()});
        } else dest.writeLongArray(new long[]{0, 0});        dest.writeString(periodicidad);
        dest.writeByte((byte) (online ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeString(referencia);
        dest.writeString(inventario);
    }

    /**
     * Android looks up this static CREATOR field to rebuild OTFilter objects; createFromParcel
     * hands off to the private Parcel constructor.
     */
    public static final Parcelable.Creator<OTFilter> CREATOR
            = new Parcelable.Creator<OTFilter>() {
        public OTFilter createFromParcel(Parcel in) {
            return new OTFilter(in);
        }

        public OTFilter[] newArray(int size) {
            return new OTFilter[size];
        }
    };

    @Override
    public String toString() {
        // Arrays.toString prints the contents of the date ranges; inventario is not included.
        return "OTFilter{" +
                "type=" + type +
                ", cgIds=" + cgIds +
                ", cgStrings=" + cgStrings +
                ", instalaciones=" + instalaciones +
                ", estado=" + estado +
                ", prioridad=" + prioridad +
                ", fechaAlta=" + Arrays.toString(fechaAlta) +
                ", orderBy='" + orderBy + '\'' +
                ", ASC=" + ASC +
                ", online=" + online +
                ", referencia='" + referencia + '\'' +
                ", activosIds=" + activosIds +
                ", fechaPrevista=" + Arrays.toString(fechaPrevista) +
                ", periodicidad='" + periodicidad + '\'' +
                '}';
    }
}
