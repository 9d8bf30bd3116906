/*
 * Asks the server, through MyApplication.client.desAsignarOT, to unassign work, sending only the
 * device info read in the constructor. A progress dialog stays up while this runs. doInBackground
 * returns MESSAGE_CODE_ERROR when there is no reply, and otherwise the reply's code, storing a
 * MESSAGE_CODE_OK reply with MyApplication.db.addInfo. onPostExecute closes the dialog, shows an
 * error_al_desasignar toast for a failure and calls OnFinished with the result.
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

public class DesAssigner extends AsyncTask<List<OrdenTrabajo>, Void, Integer>{

	private final Context context;
	private final OnFinished listener;
	
	/**
	 * Replaced in the constructor by Utils.getInfoMovil, and that value is the only data the
	 * request carries.
	 */
	private InfoMovilJSON info = new InfoMovilJSON();
	
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	private ProgressDialog ringProgressDialog;
	
	public DesAssigner(Context context, OnFinished listener){
		this.context = context;
		this.listener = listener;
		this.info = Utils.getInfoMovil(context);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		ringProgressDialog = new ProgressDialog(context);
		ringProgressDialog.setMessage(context.getString(R.string.desasignando));
		ringProgressDialog.show();
		
	}
		
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		try{
			if (ringProgressDialog != null && ringProgressDialog.isShowing())
				ringProgressDialog.dismiss();
		} catch(Exception ex) {}
		
		// Only a 200 reply is reported as desasignado true; -1 from a null reply and any error code
		// are failures.
		if (result != JSONMessage.MESSAGE_CODE_OK) {
			Toast.makeText(context, R.string.error_al_desasignar, Toast.LENGTH_LONG).show();
			listener.onFinished(false);
		} else {
			listener.onFinished(true);
		}
	}

	@SafeVarargs
	@Override
	protected final Integer doInBackground(List<OrdenTrabajo>... params) {
		
		// desAsignarOT is called with info alone; nothing from params is read here.
		JSONMessage msg = MyApplication.client.desAsignarOT(info);
		if (msg == null) {
			return JSONMessage.MESSAGE_CODE_ERROR;
		}
		if (msg.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
			MyApplication.db.addInfo(msg);
		}
		
		return msg.getMessage_code();
	}
	
	public interface OnFinished {
		public void onFinished(boolean desasignado);
	}
	
}
