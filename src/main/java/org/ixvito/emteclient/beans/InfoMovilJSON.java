/*
 * Holds device details that are filled only through setters. There are no getters, so fields are
 * read only by whatever serializes the object; any field never set stays null, or 0 for
 * versionCode.
 */
package org.ixvito.emteclient.beans;

/**
 * Description of the device, sent with every request and as the body of the login.
 */
public class InfoMovilJSON {

    private String versionAndroid;
    private String IMEI;
    private String modelo;
    private String fabricante;
    private String androidUUID;
    private int versionCode;
    private String versionName;
    /**
     * Stays null unless a push message id is set.
     */
    private String messageIdPush;

    public InfoMovilJSON() {
    }

    public void setVersionAndroid(String versionAndroid) {
        this.versionAndroid = versionAndroid;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public void setAndroidUUID(String androidUUID) {
        this.androidUUID = androidUUID;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setMessageIdPush(String messageIdPush) {
        this.messageIdPush = messageIdPush;
    }
}
