/*
 * Fetches materials on a background thread for the request given to the constructor. It shows a
 * progress dialog, calls client.getMateriales and passes the whole reply to onPostExecute.
 * onPostExecute hands the material list, or null on failure, to OnFinished.
 */
package org.ixvito.emteclient.communication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.MaterialJSON;
import org.ixvito.emteclient.beans.SolicitudMaterialJSON;

public class ObtenerMaterial extends AsyncTask<MaterialJSON, String, JSONMessage> {
	
    private ProgressDialog ringProgressDialog;
    private InfoMovilJSON info = new InfoMovilJSON();
    private final Context context;
	private final OnFinished l;
	/**
	 * The request is fixed at construction. The arguments passed to execute are ignored.
	 */
	private SolicitudMaterialJSON solicitudMaterial;
	
	public ObtenerMaterial(Context c, SolicitudMaterialJSON solicitudMaterial, OnFinished l) {
		this.context = c;
		this.l = l;
		this.solicitudMaterial = solicitudMaterial;
		
		info = Utils.getInfoMovil(context);
		
	}
	
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ringProgressDialog = new ProgressDialog(context);
        ringProgressDialog.setMessage(context.getString(R.string.syncMateriales));
        ringProgressDialog.show();

    }

    @Override
    protected void onPostExecute(JSONMessage result) {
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
        
        // Failure means no reply or code -1 only. A reply with any other code, OK or not, reaches
        // the callback as its material list, which may be null. The callback therefore gets null
        // both on failure and when a reply carries no list.
        if (result == null || result.getMessage_code() == JSONMessage.MESSAGE_CODE_ERROR) {
    		Toast.makeText(context, R.string.error_al_sincronizar, Toast.LENGTH_LONG).show();
			l.onFinished(null);
    	} else {
			l.onFinished(result.getListMaterial());
    	}
    }
    
	@Override
	protected JSONMessage doInBackground(MaterialJSON... params) {
		// Device info was read in the constructor, so this worker thread only uses the stored
		// object.
		JSONMessage resp = MyApplication.client.getMateriales(info, solicitudMaterial);
		return resp;

	}
	
    @Override
    protected void onProgressUpdate(String... values) {
        new AlertDialog.Builder(context)
        .setMessage("" + values[0])
        .setPositiveButton(R.string.aceptar, null)
        .show();

        
    }
    
	/**
	 * Called once from onPostExecute on the UI thread, with the list or null.
	 */
	public interface OnFinished {
		public void onFinished(List<MaterialJSON> result);
	}

}
