/*
 * Supplies one page fragment per work order in the given list: OTPageFragment for JSON orders and
 * OTCorrectivoPageFragment for the rest. An order whose id already exists through the matching DAO
 * is passed by id; otherwise the order object itself is passed.
 */
package org.ixvito.emteclient.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.fragments.OTCorrectivoPageFragment;
import org.ixvito.emteclient.fragments.OTPageFragment;

public class OTPagesAdapter extends FragmentStatePagerAdapter{

    /**
     * Kept by reference, so getCount follows later changes to the caller's list.
     */
    private List<OrdenTrabajo> ordenes;
    private Fragment current = null;

    public OTPagesAdapter(FragmentManager fm, List<OrdenTrabajo> ordenes) {
        super(fm);
        new ArrayList<>();
        this.ordenes = ordenes;
    }


    @Override
    public int getCount() {
        return ordenes.size();
    }


    @Override
    public Fragment getItem(int position) {
        try{
            // Every page creation resets the shared group position in MyExpandableListAdapter to
            // -1.
            MyExpandableListAdapter.groupPos = -1;
            if(ordenes.get(position) instanceof OrdenTrabajoJSON) {
                if(MyApplication.db.getMyDbHelper().getOrdenTrabajoDao().idExists(ordenes.get(position).getOtId())){
                    current = OTPageFragment.newInstance(ordenes.get(position).getOtId());
                }else {
                    current = OTPageFragment.newInstance(ordenes.get(position));
                }
            }else{
                if(MyApplication.db.getMyDbHelper().getOrdenTrabajoCorrectivoDao().idExists(ordenes.get(position).getOtId())){
                    current = OTCorrectivoPageFragment.newInstance(ordenes.get(position).getOtId());
                }else {
                    current = OTCorrectivoPageFragment.newInstance(ordenes.get(position));
                }
            }

        }catch (Exception e){
            // On any exception the trace is printed and the fragment from the previous call is
            // returned, or null if no call has succeeded yet.
            e.printStackTrace();
        }
        return current;
    }
}
