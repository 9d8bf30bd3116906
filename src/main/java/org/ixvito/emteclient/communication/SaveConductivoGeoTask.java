/*
 * Sends one geo conduction sheet to the server on a background thread while a progress dialog is
 * shown, then reports the outcome to a callback supplied by the caller. The constructor captures
 * the device info once. onPreExecute shows the dialog, and doInBackground passes the sheet and
 * that info to the shared client and returns its message code. onPostExecute closes the dialog,
 * shows a toast on failure and calls the listener with true only for code 200. The device info is
 * taken when the task is built, not when it runs.
 */
package org.ixvito.emteclient.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.HojaConductivoGeoJSON;
import org.ixvito.emteclient.beans.InfoMovilJSON;

public class SaveConductivoGeoTask extends AsyncTask<HojaConductivoGeoJSON, String, Integer> {  
	private final OnFinished listener;
	private final Context context;
	private InfoMovilJSON info = new InfoMovilJSON();
	private ProgressDialog ringProgressDialog;
	
    public SaveConductivoGeoTask(final Context context, final OnFinished listener) {
    	this.context = context;   
        this.listener = listener;      
        // Replaces the empty default object, so the info sent describes the device as it was when
        // the task was constructed.
        info = Utils.getInfoMovil(context);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();        
        ringProgressDialog = new ProgressDialog(context);
        ringProgressDialog.setMessage(context.getString(R.string.enviando_conductivo));
        ringProgressDialog.show();
    }
    
	protected Integer doInBackground(HojaConductivoGeoJSON... arg0) {
		// Only the first sheet is sent: execute must be given at least one, and any further sheets
		// are ignored.
		HojaConductivoGeoJSON hc = arg0[0];
		JSONMessage jsonMessage = MyApplication.client.enviarConductivoCG(hc, info);
		// A null reply becomes -1, which onPostExecute treats as a failure like any code but 200.
		if (jsonMessage == null) return JSONMessage.MESSAGE_CODE_ERROR;
		
		if (jsonMessage.getMessage_code() == JSONMessage.MESSAGE_CODE_OK){
			if (jsonMessage.getComentario() != null) this.publishProgress(jsonMessage.getComentario());
		}
		// Only a 200 reply counts as success downstream.
		return jsonMessage.getMessage_code();
	} 
   	
    protected void onProgressUpdate(String... progress) {    	
    }
   
    @Override
    protected void onPostExecute(Integer result) {
    	super.onPostExecute(result);
    	// Errors while dismissing are swallowed, so the listener is still called even when the
    	// dialog can no longer be closed.
    	try {
			if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
				ringProgressDialog.dismiss(); 
			}
		} catch (Exception e) { }		
		
		// Any code other than 200, including -1, shows the error toast and calls the listener with
		// false.
		if (result != JSONMessage.MESSAGE_CODE_OK) {
			Toast.makeText(context, R.string.error_enviando_conductivo, Toast.LENGTH_LONG).show();
			listener.onFinished(false);
		} else {
			listener.onFinished(true);
		}
    }
    
	public interface OnFinished {	    
	    void onFinished(boolean result);
	}
}
