/*
 * Sends a SolicitudAutoAsignacionJSON request to MyApplication.client.asignarOtsCentro off the UI
 * thread behind a progress dialog, then reports the outcome to OnFinished as a boolean. A
 * MESSAGE_CODE_OK reply is stored through MyApplication.db.addInfo. If that reply carries a
 * comment, it is published so that onProgressUpdate can show it in an alert on the UI thread.
 * onPostExecute closes the progress dialog, shows a toast for any other code and calls the
 * listener.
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
import org.ixvito.emteclient.beans.SolicitudAutoAsignacionJSON;

public class AssignerByCentro extends AsyncTask<SolicitudAutoAsignacionJSON, String, Integer>{
	
	private ProgressDialog ringProgressDialog;
	/**
	 * Replaced in the constructor by the device info from Utils.getInfoMovil; the task sends that
	 * value with its request.
	 */
	private InfoMovilJSON info = new InfoMovilJSON();
	
	private final Context context;
	private final OnFinished listener;

	public AssignerByCentro(Context context, OnFinished listener){
		this.context = context;
		this.listener = listener;
		this.info = Utils.getInfoMovil(context);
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
		
		try{
			if (ringProgressDialog != null && ringProgressDialog.isShowing())
				ringProgressDialog.dismiss();
		} catch(Exception ex) {}
		
		// Only a 200 reply is reported as true; the -1 sentinel from a null response and any error
		// code are failures.
		if (result != JSONMessage.MESSAGE_CODE_OK) {
			Toast.makeText(context, R.string.error_al_asignar, Toast.LENGTH_LONG).show();
			listener.onFinished(false);
		} else {
			listener.onFinished(true);
		}
	}

	@Override
	protected Integer doInBackground(SolicitudAutoAsignacionJSON... params) {
		
		// Only the first request passed to execute is sent.
		SolicitudAutoAsignacionJSON solicitud = params[0];
		
		JSONMessage msg = MyApplication.client.asignarOtsCentro(solicitud, info);
		if (msg == null) {
			return JSONMessage.MESSAGE_CODE_ERROR;
		}
		if (msg.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
			MyApplication.db.addInfo(msg);
			// A reply without a comment produces no alert; only the stored info and the success
			// result follow.
			if (msg.getComentario() != null) {
				publishProgress(msg.getComentario());
			}
		}
		
		return msg.getMessage_code();
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// The accept button has no click handler, so pressing it only closes the alert; the alert
		// stays up after the task has finished.
		new AlertDialog.Builder(context).setMessage(values[0]+"").setPositiveButton(R.string.aceptar, null).show();
	}

	public interface OnFinished {
		public void onFinished(boolean asignado);
	}
	
}
