/*
 * Holds a version code, a version name, a download URL and a description. All four are set at
 * construction, the only constructor, and can be changed afterwards through setters.
 */
package org.ixvito.emteclient.beans;

import java.net.URL;

public class InfoVersion {

    /**
     * Package-private, so other classes in this package can read and write these fields directly,
     * bypassing the setters.
     */
    int versionCode;
    String versionName;
    URL urlDescarga;
    String descripcion;

    public InfoVersion(int versionCode, String versionName, URL urlDescarga, String descripcion) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.urlDescarga = urlDescarga;
        this.descripcion = descripcion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public URL getUrlDescarga() {
        return urlDescarga;
    }

    public void setUrlDescarga(URL urlDescarga) {
        this.urlDescarga = urlDescarga;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
