/*
 * Sends a SolicitudCorrectivoJSON request to MyApplication.client.crearCorrectivo in the
 * background behind a progress dialog and reports to OnFinished whether it was created. On a
 * MESSAGE_CODE_OK reply the message goes to MyApplication.db.addInfo. Any comment is saved in the
 * static MyApplication.comentarioNuevoCorrectivo and also published, so onProgressUpdate shows it
 * in an alert. Failures are shown in a titled alert rather than a toast, and then the listener is
 * called with false.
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
import org.ixvito.emteclient.beans.SolicitudCorrectivoJSON;

public class CorrectivoCreator extends AsyncTask<SolicitudCorrectivoJSON, String, Integer>{

	/**
	 * Overwritten in the constructor with the value from Utils.getInfoMovil.
	 */
	private InfoMovilJSON info = new InfoMovilJSON();
	private final Context context;
	private final OnFinished listener;
	private ProgressDialog ringProgressDialog;
	
	public CorrectivoCreator(Context context, OnFinished listener){
		this.context = context;
		this.listener = listener;
		this.info = Utils.getInfoMovil(context);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		ringProgressDialog = new ProgressDialog(context);
		ringProgressDialog.setMessage(context.getString(R.string.correctivo_creator));
		ringProgressDialog.show();
		
	}
		
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		try{
			if (ringProgressDialog != null && ringProgressDialog.isShowing())
				ringProgressDialog.dismiss();
		} catch(Exception ex) {}
		
		// Any code other than MESSAGE_CODE_OK, including MESSAGE_CODE_ERROR from a null reply,
		// shows the alert and reports false; exceptions from building or showing the alert are
		// swallowed so the listener is still called.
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
	protected Integer doInBackground(SolicitudCorrectivoJSON... params) {
		
		// Only the first request given to execute is sent.
		SolicitudCorrectivoJSON solicitudes = params[0];
		JSONMessage msg = MyApplication.client.crearCorrectivo(solicitudes, info);
		if (msg == null) {
			return JSONMessage.MESSAGE_CODE_ERROR;
		}
		if (msg.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
			MyApplication.db.addInfo(msg);
			if(msg.getComentario() != null){
				// The comment is written to a static field of MyApplication from this background
				// thread, so it outlives this task. It is set before publishProgress.
				MyApplication.comentarioNuevoCorrectivo=msg.getComentario();
				publishProgress(msg.getComentario());
			}
		}
		
		return msg.getMessage_code();
		
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		new AlertDialog.Builder(context).setMessage(values[0]+"").setPositiveButton(R.string.aceptar, null).show();
	}
	
	public interface OnFinished {
		public void onFinished(boolean created);
	}
	
}
