/*
 * Fetches the list of geo sheets on a background thread for the request passed to execute. It
 * shows a progress dialog and clears the cached list in MyApplication. It then calls
 * client.obtenerListaConductivo and stores the sheets from the reply only when the code is OK. The
 * server comment, if any, is shown in a dialog. onPostExecute closes the progress dialog, shows a
 * toast on failure and reports a boolean to OnFinished.
 */
package org.ixvito.emteclient.communication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.SolicitudConductivoGeoJSON;

public class ObtenerListaConductivo extends AsyncTask<SolicitudConductivoGeoJSON, String, Integer> {
	
    private ProgressDialog ringProgressDialog;
    /**
     * Replaced in the constructor by Utils.getInfoMovil, so device info is captured once, on the
     * constructing thread.
     */
    private InfoMovilJSON info = new InfoMovilJSON();
    private final Context context;
	private final OnFinished l;
	
	public ObtenerListaConductivo(Context c, OnFinished l) {
		this.context = c;
		this.l = l;
		
		info = Utils.getInfoMovil(context);
		
	}
	
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ringProgressDialog = new ProgressDialog(context);
        ringProgressDialog.setMessage(context.getString(R.string.obteniendoHojas));
        ringProgressDialog.show();

    }

    @Override
    protected void onPostExecute(Integer result) {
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
        
        // Only OK reports true; -1, meaning no response, and any other server code are failures,
        // with the cache left null.
        if (result != JSONMessage.MESSAGE_CODE_OK) {
    		Toast.makeText(context, R.string.error_al_obtener_lista, Toast.LENGTH_LONG).show();
			l.onFinished(false);
    	} else {
			l.onFinished(true);    		
    	}
    }
    
	@Override
	protected Integer doInBackground(SolicitudConductivoGeoJSON... params) {
		// Only the first argument is read. execute needs at least one.
		SolicitudConductivoGeoJSON solicitudConductivoGeoJSON = params[0];
		
		// Cleared before the request, so a failed call can never leave an older list looking
		// current.
		MyApplication.setHojasConductivoGeo(null);
		
		JSONMessage resp = MyApplication.client.obtenerListaConductivo(solicitudConductivoGeoJSON, info);
		if (resp != null) {
			if (resp.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
				// getSolicitudConductivoGeo creates an empty object when the reply has none, so
				// this chain does not throw at that step. The stored list is whatever
				// getListaHojas returns.
				MyApplication.setHojasConductivoGeo(resp.getSolicitudConductivoGeo().getListaHojas());
				if (resp.getComentario() != null) {
			        // The comment is queued to the UI thread and shown by onProgressUpdate before
			        // the result is reported.
			        publishProgress(resp.getComentario());
				}
			}
			return resp.getMessage_code();
		} else {
			return JSONMessage.MESSAGE_CODE_ERROR;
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
	 * Called once per run from onPostExecute on the UI thread. true means the cache was refreshed.
	 */
	public interface OnFinished {
		public void onFinished(boolean result);
	}

}
