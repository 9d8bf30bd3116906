/*
 * Synchronises work orders with the server in the background while a progress dialog is shown.
 * doInBackground sends the finished or partial orders read from the local database. On a 200 reply
 * it rewrites the image addresses, passes the sent orders to updateOTs and stores the reply with
 * addInfo. Whenever any reply arrives, it also deletes empty image files from the public Pictures
 * folder. The reply is kept in resultMessage so that onPostExecute, on the UI thread, can show the
 * server's comment on failure before calling the listener.
 */
package org.ixvito.emteclient.communication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.ImageItemJSON;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;

public class Synchronizer extends AsyncTask<Void, Void, Integer> {
	private final OnFinished listener;
	private final Context context;
	private InfoMovilJSON info = new InfoMovilJSON();
	private ProgressDialog ringProgressDialog;
	/**
	 * Written in doInBackground and read in onPostExecute; null means no reply arrived from the
	 * client.
	 */
	private JSONMessage resultMessage;

    public Synchronizer(final Context context, final OnFinished listener) {
    	this.context = context;   
        this.listener = listener;      
        info = Utils.getInfoMovil(context);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();        
        ringProgressDialog = new ProgressDialog(context);
        ringProgressDialog.setMessage(context.getResources().getString(R.string.sincronizando));
        ringProgressDialog.show();
	}
 
    @Override
	protected Integer doInBackground(Void... arg0) {
		List<OrdenTrabajo> otCheckedList = MyApplication.db.getFinishedPartialOTs();
		int countOTs = MyApplication.db.getCountOTs();
		// The last argument is true only when the local database holds no work orders.
		resultMessage = MyApplication.client.synchronizeOT(otCheckedList, info, (countOTs == 0));
		// Returning here skips both the database updates and the empty-image cleanup below.
		if (resultMessage == null) return JSONMessage.MESSAGE_CODE_ERROR;
		
		if (resultMessage.getMessage_code() == JSONMessage.MESSAGE_CODE_OK){
			try {
				URI uri = new URI(MyApplication.client.mainUrl);
				// Builds host:port from the client's main URL, so host h with port 8080 gives
				// h:8080. That string replaces the URL_REPLACE marker in every image address of
				// both order lists.
				String replaceURL = uri.getHost() + ":";
				replaceURL += uri.getPort();
				for (OrdenTrabajoJSON otJSON : resultMessage.getListOT())  
					for (ImageItemJSON imgJSON : otJSON.getOtListImages()) {
						imgJSON.setImgURL(imgJSON.getImgURL().replace("URL_REPLACE", replaceURL));
					}
				for (OrdenTrabajoCorrectivoJSON otJSON : resultMessage.getListOTCorrectivo()) 
					for (ImageItemJSON imgJSON : otJSON.getOtListImages()) {
						imgJSON.setImgURL(imgJSON.getImgURL().replace("URL_REPLACE", replaceURL));
					}
			} catch (Exception e) {
				// A failure while rewriting addresses is only logged; the database updates below
				// still run with whatever was rewritten.
				e.printStackTrace();
			}
			
			MyApplication.db.updateOTs(otCheckedList);
			MyApplication.db.addInfo(resultMessage);
		}
		
		//check for deleting 0 size images from gallery
    	File direcDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    	// Names are lower-cased before the check, so .JPG and .Png files match as well.
    	File[] filesEnDir = direcDownload.listFiles(new FilenameFilter() {
    	    public boolean accept(File dir, String name) {
    	        name = name.toLowerCase();
    	        return name.endsWith(".jpg") || name.endsWith(".png");
    	    }
    	});
    	// listFiles returns null when the folder is missing or cannot be read, and then the
    	// deletion loop is skipped.
    	if (filesEnDir != null) {
    		for (File fichero : filesEnDir) {
    			if (fichero.length() == 0)
    				fichero.delete();
    		}
    	}
		
		return resultMessage.getMessage_code();
	}
    
   
    @Override
    protected void onPostExecute(Integer result) {
    	super.onPostExecute(result);
    	try {
			if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
				ringProgressDialog.dismiss(); 
			}
		} catch (Exception e) { }		
		
		// A null reply (-1) shows the generic error message; any other code but 200 shows the
		// server's comment.
		if (result != JSONMessage.MESSAGE_CODE_OK) {
			if(resultMessage != null) {
				try {
					 // The server comment loses its first and last characters before display. Any
					 // exception while building the dialog, including one from a null comment, is
					 // swallowed, and the listener still gets false.
					 new AlertDialog.Builder(context)
				         .setTitle(context.getString(R.string.atencion))
				         .setMessage("Imposible sincronizar. " + resultMessage.getComentario().substring(1, resultMessage.getComentario().length() - 1))
				         .setPositiveButton(R.string.ok, null).show();
				} catch (Exception e) { }
				listener.onFinished(false);
			} else {
				try {
					 new AlertDialog.Builder(context)
				         .setTitle(context.getString(R.string.atencion))
				         .setMessage(R.string.error_al_sincronizar)
				         .setPositiveButton(R.string.ok, null).show();
				} catch (Exception e) { }
				listener.onFinished(false);
			}			
		} else {
			listener.onFinished(true);
		}
    }
    
	public interface OnFinished {	    
	    void onFinished(boolean result);
	}
}
