/*
 * Fetches spare parts on a background thread for the request given to the constructor. It shows a
 * progress dialog, calls client.getRecambios and returns only the list from the reply.
 * onPostExecute closes the dialog and passes that list, or null, straight to OnFinished. No toast
 * or other error message is shown here.
 */
package org.ixvito.emteclient.communication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.MaterialJSON;
import org.ixvito.emteclient.beans.RecambioJSON;
import org.ixvito.emteclient.beans.SolicitudMaterialJSON;

public class ObtenerRecambio extends AsyncTask<MaterialJSON, String, List<RecambioJSON>> {
	
    private ProgressDialog ringProgressDialog;
    private InfoMovilJSON info = new InfoMovilJSON();
    private final Context context;
	private final OnFinished l;
	/**
	 * The request is fixed at construction. Arguments to execute are not read.
	 */
	private SolicitudMaterialJSON solicitudMaterial;
	
	public ObtenerRecambio(Context c, SolicitudMaterialJSON solicitudMaterial, OnFinished l) {
		this.context = c;
		this.l = l;
		this.solicitudMaterial = solicitudMaterial;
		
		info = Utils.getInfoMovil(context);
		
	}
	
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ringProgressDialog = new ProgressDialog(context);
        ringProgressDialog.setMessage(context.getString(R.string.syncRecambio));
        ringProgressDialog.show();

    }

    @Override
    protected void onPostExecute(List<RecambioJSON> result) {
        super.onPostExecute(result);
    	try {
    		if (ringProgressDialog!= null) {
	    		if (ringProgressDialog.isShowing()) {
	    			ringProgressDialog.dismiss();
	    		}
    		}
    	} catch(Exception e) 
    	{
    		
    	}
        
    	// No error check happens on this path, so the callback must treat null as a failure. The
    	// callback cannot tell whether null came from no reply or from a reply without a list.
    	l.onFinished(result);
    }
    
	@Override
	protected List<RecambioJSON> doInBackground(MaterialJSON... params) {
		JSONMessage resp = MyApplication.client.getRecambios(info, solicitudMaterial);
		// The message code is not checked. Any reply, including one with an error code, yields its
		// list, which may be null.
		if (resp == null) {
			return null;
		} else {
			return resp.getListRecambio();
		}

	}
	
    @Override
    protected void onProgressUpdate(String... values) {
        new AlertDialog.Builder(context)
        .setMessage("" + values[0])
        .setPositiveButton(R.string.aceptar, null)
        .show();

        
    }
    
	/**
	 * Called once per run from onPostExecute, on the UI thread.
	 */
	public interface OnFinished {
		public void onFinished(List<RecambioJSON> result);
	}

}
