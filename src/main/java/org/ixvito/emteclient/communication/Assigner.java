/*
 * Sends a list of work orders to the server on a background thread while a progress dialog is
 * shown, then tells the caller's OnFinished listener whether it worked. The constructor reads the
 * device info once. doInBackground passes the first list and that info to
 * MyApplication.client.asignarOT, hands a MESSAGE_CODE_OK reply to MyApplication.db.addInfo and
 * returns the reply's code. onPostExecute runs on the UI thread: it closes the dialog, shows a
 * toast for any other code and calls the listener.
 */
package org.ixvito.emteclient.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;

public class Assigner extends AsyncTask<List<OrdenTrabajo>, Void, Integer>{

	private final Context context;
	/**
	 * The empty instance made here is replaced in the constructor by the result of
	 * Utils.getInfoMovil.
	 */
	private InfoMovilJSON info = new InfoMovilJSON();
	private final OnFinished listener;
	
	/**
	 * Created in onPreExecute, before the background work starts, and closed in onPostExecute;
	 * AsyncTask runs both on the UI thread.
	 */
	private ProgressDialog ringProgressDialog;
	
	public Assigner(Context context, OnFinished listener){
		this.context = context;
		this.listener = listener;
		this.info = Utils.getInfoMovil(context);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		ringProgressDialog = new ProgressDialog(context);
		ringProgressDialog.setMessage(context.getResources().getString(R.string.asignando));
		ringProgressDialog.show();
		
	}
		
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		// Errors from dismissing are swallowed so the result still reaches the listener below.
		try{
			if (ringProgressDialog != null && ringProgressDialog.isShowing())
				ringProgressDialog.dismiss();
		} catch(Exception ex) {}
		
		// Only a 200 reply counts as success; a missing response (-1) or any other code reaches
		// the listener as false.
		if (result != JSONMessage.MESSAGE_CODE_OK) {
			Toast.makeText(context, R.string.error_al_asignar, Toast.LENGTH_LONG).show();
			listener.onFinished(false);
		} else {
			listener.onFinished(true);
		}
	}

	@SafeVarargs
	@Override
	protected final Integer doInBackground(List<OrdenTrabajo>... params) {
		
		// Only the first argument is read, so execute must be given at least one list.
		List<OrdenTrabajo> ordenes = params[0];
		
		// Runs off the UI thread; a null reply is mapped to -1, which onPostExecute treats as a
		// failure like any code other than 200.
		JSONMessage msg = MyApplication.client.asignarOT(ordenes, info);
		if (msg == null) {
			return JSONMessage.MESSAGE_CODE_ERROR;
		}
		if (msg.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
			MyApplication.db.addInfo(msg);
		}
		
		return msg.getMessage_code();
	}
	
	public interface OnFinished {
		public void onFinished(boolean asignado);
	}
	
}
