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
    private String messageIdPush;

    public InfoMovilJSON() {
    }

    public String getVersionAndroid() {
        return versionAndroid;
    }

    public void setVersionAndroid(String versionAndroid) {
        this.versionAndroid = versionAndroid;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getFabricante() {
        return fabricante;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public String getAndroidUUID() {
        return androidUUID;
    }

    public void setAndroidUUID(String androidUUID) {
        this.androidUUID = androidUUID;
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

    public String getMessageIdPush() {
        return messageIdPush;
    }

    public void setMessageIdPush(String messageIdPush) {
        this.messageIdPush = messageIdPush;
    }
}
