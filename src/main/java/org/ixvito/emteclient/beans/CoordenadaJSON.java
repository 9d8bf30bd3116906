package org.ixvito.emteclient.beans;

/**
 * Position stored with each state change: precision in metres, latitude and longitude.
 */
public class CoordenadaJSON {

    /**
     * There are no setters, so the values are fixed at construction. Precision is whole metres.
     */
    private int precision;
    private double latitud;
    private double longitud;

    public CoordenadaJSON(int precision, double latitud, double longitud) {
        this.precision = precision;
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public int getPrecision() {
        return precision;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }
}
