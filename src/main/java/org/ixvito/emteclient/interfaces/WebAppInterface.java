/*
 * Gives page JavaScript three calls: one shows a message in a dialog with an OK button, one
 * returns a fixed string, and one shows a field name with its checked state in a dialog without
 * buttons. Both dialog calls post their work to the main looper and return at once, so the dialog
 * appears after the script call has ended.
 */
package org.ixvito.emteclient.interfaces;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Methods exposed to JavaScript running inside the WebView.
 */
public class WebAppInterface {

    /**
     * Owner context for every dialog this class builds.
     */
    Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showDialog(final String msg)
    {
        // Page scripts call in on the WebView's own thread; dialogs are built on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
        dlgAlert.setMessage(msg)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = dlgAlert.create();
        alert.show();
        }});
    }

    @JavascriptInterface
    public String test()
    {
        return "este es el mensaje";
    }

    @JavascriptInterface
    public String reportCheckboxState(String fieldName, boolean isChecked)
    {
        // For example, a fieldName of "agree" and true give "agree is true".
        final String msg = fieldName + " is " + isChecked;
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
        dlgAlert.setMessage(msg);
        AlertDialog alert = dlgAlert.create();
        alert.show();
        }});
        // Returns an empty string at once, before the dialog is shown.
        return "";
    }
}
