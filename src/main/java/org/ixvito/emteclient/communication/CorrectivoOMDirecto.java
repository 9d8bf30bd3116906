/*
 * Sends a SolicitudOtrosMantenimientosJSON request to MyApplication.client.crearCorrectivoDirecto
 * in the background and reports the result to OnFinished. A progress dialog with the
 * correctivo_creator_directo text stays up from onPreExecute until onPostExecute. A reply with
 * MESSAGE_CODE_OK is saved through MyApplication.db.addInfo. If that reply has a comment, it is
 * published and onProgressUpdate shows it in an alert. Any other result, including a missing
 * reply, produces a titled error alert and false.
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

public class CorrectivoOMDirecto extends AsyncTask<SolicitudOtrosMantenimientosJSON, String, Integer>{

	private final Context context;
	/**
	 * Set in the constructor from Utils.getInfoMovil, replacing this empty default.
	 */
	private InfoMovilJSON info = new InfoMovilJSON();
	private final OnFinished listener;
	
	private ProgressDialog ringProgressDialog;
	
	public CorrectivoOMDirecto(Context context, OnFinished listener){
		this.context = context;
		this.listener = listener;
		this.info = Utils.getInfoMovil(context);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		ringProgressDialog = new ProgressDialog(context);
		ringProgressDialog.setMessage(context.getString(R.string.correctivo_creator_directo));
		ringProgressDialog.show();
		
	}
		
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		try{
			if (ringProgressDialog != null && ringProgressDialog.isShowing())
				ringProgressDialog.dismiss();
		} catch(Exception ex) {}
		
		// Exceptions while building or showing the error alert are swallowed, so the listener
		// below is still called with false.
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
		
		// Only params[0] is read; execute must supply one request.
		SolicitudOtrosMantenimientosJSON solicitud = params[0];
		
		JSONMessage msg = MyApplication.client.crearCorrectivoDirecto(solicitud, info);
		if (msg == null) {
			return JSONMessage.MESSAGE_CODE_ERROR;
		}
		// Only a 200 reply is stored and its comment shown; other codes pass through unchanged and
		// count as a failure.
		if (msg.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
			MyApplication.db.addInfo(msg);
			// No alert is shown when the reply has no comment.
			if(msg.getComentario() != null){ publishProgress(msg.getComentario());
			}
		}
		return msg.getMessage_code();
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// Builds the comment alert on the UI thread; its accept button has no handler and only
		// closes it.
		new AlertDialog.Builder(context).setMessage(values[0]+"").setPositiveButton(R.string.aceptar, null).show();
	}

	public interface OnFinished {
		public void onFinished(boolean asignado);
	}
	
}
