/*
 * Maps one row of the ORMLite table "Photos": a URL, a title, an imgOTId and a boolean column,
 * keyed by a generated imgId. There is no equals or hashCode override, so two instances for the
 * same row compare unequal unless they are the same object.
 */
package org.ixvito.emteclient.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "Photos")
public class ImageItemJSON {
    /**
     * ORMLite fills in this generated key on create; until then it holds whatever the constructor
     * or setter gave it, 0 by default.
     */
    @DatabaseField(generatedId = true)
    private int imgId;
    @DatabaseField(columnName = "imgURL", dataType = DataType.STRING)
    private String imgURL;
    @DatabaseField(columnName = "imgTitle", dataType = DataType.STRING)
    private String imgTitle;
    @DatabaseField(columnName = "imgOTId", dataType = DataType.INTEGER)
    private int imgOTId;
    /**
     * Stored through ORMLite's BOOLEAN type; a primitive, so false until set.
     */
    @DatabaseField(columnName = "imgIsPreventivo", dataType = DataType.BOOLEAN)
    private boolean imgIsPreventivo;

    /**
     * No-argument constructor, which ORMLite needs in order to build instances when reading rows.
     */
    public ImageItemJSON() {
    }

    public ImageItemJSON(int imgId, String imgURL, String imgTitle, int imgOTId, boolean imgIsPreventivo) {
        this.imgId = imgId;
        this.imgURL = imgURL;
        this.imgTitle = imgTitle;
        this.imgOTId = imgOTId;
        this.imgIsPreventivo = imgIsPreventivo;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getImgTitle() {
        return imgTitle;
    }

    public void setImgTitle(String imgTitle) {
        this.imgTitle = imgTitle;
    }

    public int getImgOTId() {
        return imgOTId;
    }

    public void setImgOTId(int imgOTId) {
        this.imgOTId = imgOTId;
    }

    public boolean isImgIsPreventivo() {
        return imgIsPreventivo;
    }

    public void setImgIsPreventivo(boolean imgIsPreventivo) {
        this.imgIsPreventivo = imgIsPreventivo;
    }
}
