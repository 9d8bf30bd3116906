/*
 * Sends the locally kept check sheets to the server on a background thread through
 * client.guardarChecksLists. It shows a progress dialog while the call runs. On an OK reply it
 * clears the cached sheets in MyApplication. onPostExecute closes the dialog, shows a toast on
 * failure and reports a boolean to OnFinished.
 */
package org.ixvito.emteclient.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.InfoMovilJSON;

public class SaveCheckListTask extends AsyncTask<Void, String, Integer> {
	
    private ProgressDialog ringProgressDialog;
    /**
     * Replaced by Utils.getInfoMovil in the constructor, so device info is read once, on the
     * thread that builds the task.
     */
    private InfoMovilJSON info = new InfoMovilJSON();
    private final Context context;
	private final OnFinished l;
	
	public SaveCheckListTask(Context c, OnFinished l) {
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
        
        // Only OK reports true; -1, meaning no response, and any other server code count as failure.
        if (result != JSONMessage.MESSAGE_CODE_OK) {
    		Toast.makeText(context, R.string.error_al_guardar_check, Toast.LENGTH_LONG).show();
			l.onFinished(false);
    	} else {
			l.onFinished(true);    		
    	}
    }
    
	@Override
	protected Integer doInBackground(Void... params) {
		// The call takes no request argument. Everything sent besides the device info comes from
		// the client itself.
		JSONMessage resp = MyApplication.client.guardarChecksLists(info);
		if (resp != null) {
			if (resp.getMessage_code() == JSONMessage.MESSAGE_CODE_OK) {
				// Cleared only after the server confirms with OK. On no reply or any other code,
				// the sheets stay in MyApplication, and a later run can send them again.
				MyApplication.setHojasConductivo(null);
				if (resp.getComentario() != null) {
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
        
    }
    
	/**
	 * Called once from onPostExecute on the UI thread. true means the save succeeded and the cache
	 * was cleared.
	 */
	public interface OnFinished {
		public void onFinished(boolean result);
	}

}
