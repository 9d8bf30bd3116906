package org.ixvito.emteclient.fragments;

import org.ixvito.emteclient.beans.OrdenTrabajo;

/**
 * What OTNavigationActivity asks of the page that shows the current OT.
 */
public interface OTPageFragmentInterface {

    /**
     * The OT on the page currently shown.
     */
    OrdenTrabajo getCurrentOT();

    void onNewPhoto(String photoPath);

    void onAddButtonPressed();

    void setScrollState(int scrollState);
}
