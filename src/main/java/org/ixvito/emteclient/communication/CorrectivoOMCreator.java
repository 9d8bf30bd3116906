/*
 * Creates a SolicitudOtrosMantenimientosJSON request through
 * MyApplication.client.crearCorrectivoOM while a progress dialog is shown, and reports the outcome
 * to OnFinished. doInBackground returns MESSAGE_CODE_ERROR when no reply arrives, and otherwise
 * returns the reply's own code. A MESSAGE_CODE_OK reply is stored with MyApplication.db.addInfo,
 * and any comment it carries is published and shown by onProgressUpdate in an alert. onPostExecute
 * closes the progress dialog, shows the titled error alert for a failure and then passes true or
 * false to the listener.
 */
package org.ixvito.emteclient.communication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.SolicitudOtrosMantenimientosJSON;

public class CorrectivoOMCreator extends AsyncTask<SolicitudOtrosMantenimientosJSON, String, Integer>{

	private final Context context;
	/**
	 * The default instance is discarded: the constructor assigns the device info returned by
	 * Utils.getInfoMovil.
	 */
	private InfoMovilJSON info = new InfoMovilJSON();
	private final OnFinished listener;
	
	private ProgressDialog ringProgressDialog;
	
	public CorrectivoOMCreator(Context context, OnFinished listener){
		this.context = context;
		this.listener = listener;
		this.info = Utils.getInfoMovil(context);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The message comes from the correctivo_creator_OM string; the dialog is closed in
		// onPostExecute.
		ringProgressDialog = new ProgressDialog(context);
		ringProgressDialog.setMessage(context.getString(R.string.correctivo_creator_OM));
		ringProgressDialog.show();
		
	}
		
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		try{
			if (ringProgressDialog != null && ringProgressDialog.isShowing())
				ringProgressDialog.dismiss();
		} catch(Exception ex) {}
		
		// Any reply other than 200, including the -1 sentinel, triggers the error alert and a false
		// result; the alert's own failures are swallowed so the listener is always called.
		if (result != JSONMessage.MESSAGE_CODE_OK) {
			try{
				new AlertDialog.Builder(context).setTitle(context.getString(R.string.atencion)).
				setMessage(R.string.error_al_sincronizar).setPositiveButton(R.string.ok, null).show();
				
			}catch(Exception e){}
			listener.onFinished(false);
			
		} else {
			listener.onFinished(true);
		}
	}

	@Override
	protected Integer doInBackground(SolicitudOtrosMantenimientosJSON... params) {
		
		// Only the first request passed to execute is used.
		SolicitudOtrosMantenimientosJSON solicitud = params[0];
		
		JSONMessage msg = MyApplication.client.crearCorrectivoOM(solicitud, info);
		if (msg == null) {
			return JSONMessage.MESSAGE_CODE_ERROR;
		}
		// Non-200 replies are neither stored nor shown, and are returned to be reported as a
		// failure.
		if (msg.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
			MyApplication.db.addInfo(msg);
			// Publishing moves the comment to the UI thread, where onProgressUpdate builds the
			// alert.
			if (msg.getComentario() != null) {
				publishProgress(msg.getComentario());
			}
		}
		return msg.getMessage_code();
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// The accept button has a null listener, so it only dismisses the alert.
		new AlertDialog.Builder(context).setMessage(values[0]+"").setPositiveButton(R.string.aceptar, null).show();
	}

	public interface OnFinished {
		public void onFinished(boolean asignado);
	}
	
}
