/*
 * Sends a SolicitudAutoAsignacionJSON request to MyApplication.client.asignarOtsByReferencia in
 * the background and reports success or failure to an OnFinished listener. A progress dialog is
 * shown from onPreExecute until onPostExecute. On a MESSAGE_CODE_OK reply the task stores the
 * message with MyApplication.db.addInfo and publishes any comment, which onProgressUpdate shows in
 * an alert. onPostExecute turns the returned code into the boolean for the listener and shows a
 * toast when that boolean is false.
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

public class AssignerByReferencia extends AsyncTask<SolicitudAutoAsignacionJSON, String, Integer>{

	/**
	 * Filled in the constructor with Utils.getInfoMovil, so the request carries the device info
	 * read when the task is built.
	 */
	private InfoMovilJSON info = new InfoMovilJSON();
	private ProgressDialog ringProgressDialog;
	
	private final Context context;
	private final OnFinished listener;
	
	public AssignerByReferencia(Context context, OnFinished listener){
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
		
		// Only a 200 reply reports true; -1, meaning the client returned no message, and any other
		// code are treated as failure.
		if (result != JSONMessage.MESSAGE_CODE_OK) {
			Toast.makeText(context, R.string.error_al_asignar, Toast.LENGTH_LONG).show();
			listener.onFinished(false);
		} else {
			listener.onFinished(true);
		}
	}

	@Override
	protected Integer doInBackground(SolicitudAutoAsignacionJSON... params) {
		
		// Only params[0] is used; the task needs one request passed to execute.
		SolicitudAutoAsignacionJSON solicitud = params[0];
		
		JSONMessage msg = MyApplication.client.asignarOtsByReferencia(solicitud, info);
		if (msg == null) {
			return JSONMessage.MESSAGE_CODE_ERROR;
		}
		if (msg.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
			MyApplication.db.addInfo(msg);
			// publishProgress hands the comment to onProgressUpdate on the UI thread, because the
			// alert cannot be built on this worker thread.
			if (msg.getComentario() != null)
				publishProgress(msg.getComentario());
		}
		return msg.getMessage_code();
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// Shows the server's comment with a single accept button whose null listener just
		// dismisses the alert.
		new AlertDialog.Builder(context).setMessage(values[0]+"").setPositiveButton(R.string.aceptar, null).show();
	}
	
	public interface OnFinished {
		public void onFinished(boolean asignado);
	}
	
}
