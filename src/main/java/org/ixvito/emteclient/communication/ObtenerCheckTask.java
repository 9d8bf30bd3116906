/*
 * Downloads check sheets on a background thread for the request passed to execute. It shows a
 * progress dialog, calls client.obtenerChecksBtCentro, and on an OK reply stores the returned list
 * in MyApplication. It then reports a boolean to OnFinished. Android runs these in order:
 * onPreExecute, doInBackground, any onProgressUpdate for the server comment, then onPostExecute on
 * the UI thread.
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
import org.ixvito.emteclient.beans.SolicitudDescargaChecksJSON;

public class ObtenerCheckTask extends AsyncTask<SolicitudDescargaChecksJSON, String, Integer> {
	
    private ProgressDialog ringProgressDialog;
    /**
     * The new object is replaced in the constructor, so the device info is read once, on the
     * thread that builds the task.
     */
    private InfoMovilJSON info = new InfoMovilJSON();
    private final Context context;
	private final OnFinished l;
	
	public ObtenerCheckTask(Context c, OnFinished l) {
		this.context = c;
		this.l = l;
		
		info = Utils.getInfoMovil(context);
		
	}
	
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ringProgressDialog = new ProgressDialog(context);
        ringProgressDialog.setMessage(context.getString(R.string.asignando));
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
        
        // Only OK reports true; -1, meaning no response, and any other server code count as
        // failure. The value is never null, because doInBackground always returns an int.
        if (result != JSONMessage.MESSAGE_CODE_OK) {
    		Toast.makeText(context, R.string.error_al_obtener_check, Toast.LENGTH_LONG).show();
			l.onFinished(false);
    	} else {
			l.onFinished(true);    		
    	}
    }
    
	@Override
	protected Integer doInBackground(SolicitudDescargaChecksJSON... params) {
		// Only the first argument is used. Calling execute with no arguments would fail here with
		// an index error.
		SolicitudDescargaChecksJSON solicitudDescargaChecksJSON = params[0];
		JSONMessage resp = MyApplication.client.obtenerChecksBtCentro(solicitudDescargaChecksJSON, info);
		if (resp != null) {
			if (resp.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
				// The cache is replaced only on OK, and with whatever list came back, which may be
				// null. On any other reply the previous list stays in MyApplication.
				MyApplication.setHojasConductivo(resp.getListHojasConductivo());
				if (resp.getComentario() != null) {
			        // The comment is queued to onProgressUpdate on the UI thread, where it appears
			        // as a dialog.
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
	 * Called once per run from onPostExecute, on the UI thread.
	 */
	public interface OnFinished {
		public void onFinished(boolean result);
	}

}
