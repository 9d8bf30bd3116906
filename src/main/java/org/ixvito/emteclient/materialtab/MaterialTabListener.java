package org.ixvito.emteclient.materialtab;

/**
 * Callbacks for tab selection changes.
 */
public interface MaterialTabListener {

    /**
     * Implementers must define all three callbacks, because none has a default body.
     */
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);

}
