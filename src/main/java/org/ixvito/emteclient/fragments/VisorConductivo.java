/*
 * Displays a conductivo sheet's HTML in a WebView and, on send, reads the edited page back, strips
 * it down to the body content and passes it to enviar. enviar opens a dialog where the operator
 * sets a time, writes an observation and signs, and getSignatureOperario stores the signature as a
 * PNG and records its path in MyApplication. When both a time and a signature exist, a new
 * HojaConductivoGeoJSON is saved through SaveConductivoGeoTask. On success the signature path is
 * cleared and cerrarHoja switches to the sheet list. totalTiempo and the stored signature path are
 * the shared state these steps check.
 */
package org.ixvito.emteclient.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MainActivity;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.HojaConductivoGeoJSON;
import org.ixvito.emteclient.communication.SaveConductivoGeoTask;
import org.ixvito.emteclient.interfaces.WebAppInterface;
import org.ixvito.emteclient.interfaces.WebViewClientCustom;

public class VisorConductivo extends Fragment {

    /**
     * Set in onAttach; getSignatureOperario uses it for its inflater, dialog context and files
     * directory.
     */
    private Activity myAct = null;
    private HojaConductivoGeoJSON selectHojaConductivo;
    /**
     * Inflater from onCreateView, reused by enviar to build the dialog content.
     */
    private LayoutInflater inf;
    /**
     * Duration in minutes picked in the time dialog; 0 means no time has been chosen and blocks
     * saving.
     */
    private int totalTiempo = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inf = inflater;
        View rootView = inflater.inflate(R.layout.fragment_visor_conductivo, container, false);
        // The sheet must be passed as a Serializable under "hojaJson". Its HTML is wrapped by
        // Utils.loadTemplatehtml before display, and its ids and name are reused for the new sheet
        // built in enviar.
        selectHojaConductivo = (HojaConductivoGeoJSON) getArguments().getSerializable("hojaJson");
        String html_to_show= Utils.loadTemplatehtml(getActivity(),selectHojaConductivo.getHtml());

        final WebView webView = (WebView) rootView.findViewById(R.id.web_engine);


        // The page's JavaScript can call the WebAppInterface methods through the global name
        // Android.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Loaded as inline data with an empty base URL; caching is off, so each display starts
        // from this HTML.
        webView.loadDataWithBaseURL("", html_to_show,"text/html", "UTF-8", "");
        webView.setWebViewClient(new WebViewClientCustom());

        Button sendButton = (Button) rootView.findViewById(R.id.button5);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // evaluateJavascript delivers the script's result as a JSON string literal, so the
                // page arrives wrapped in quotes, with characters such as < and newlines escaped;
                // the cleanup below undoes that.
                webView.evaluateJavascript(
                    "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            // The order matters: escapes are turned back into characters before
                            // the backslashes are stripped and the wrapper tags are removed. The
                            // entities that escape markup in the typed text stay as they are.
                            html = html.replace("\\u003C", "<");
                            html = html.replace("&nbsp;", " ");
                            html = html.replace("&apos;", "'");
                            html = html.replace("\\n", "");
                            html = html.replace("\\t", "");
                            html = html.replace("\\", "");
                            html = html.replace("<html>", "");
                            html = html.replace("</html>", "");
                            html = html.replace("<head>", "");
                            html = html.replace("</head>", "");
                            html = html.replace("<body>", "");
                            html = html.replace("</body>", "");
                            // Removes the opening quote of the JSON literal; the closing quote is
                            // then the last character, which the substring below drops.
                            html = html.replaceFirst("\"", "");
                            html = html.replaceFirst("Â", "");
                            String newHtml = html.substring(0, html.length() - 1);
                                enviar(newHtml);
                        }
                    });
            }
        });

        return rootView;
    }

    /**
     * Pide el tiempo, la observación y la firma del operario y guarda el nuevo conductivo
     * @param newHtml html del conductivo generado
     */
    public void enviar(final String newHtml) {
        // Each dialog starts without a time, so a duration picked in an earlier attempt has to be
        // chosen again.
        totalTiempo = 0;

        final View cont = inf.inflate(R.layout.dialog_conductivo, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(cont)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Saving needs a picked time above zero and a stored signature
                                // path. Otherwise one toast appears per missing item, so both
                                // appear when both are missing, and the dialog closes without
                                // saving.
                                if(totalTiempo > 0 && MyApplication.getFicheroFirmaOperarioGeo()!=null){
                                    HojaConductivoGeoJSON[] listHc = new HojaConductivoGeoJSON[1];
                                    HojaConductivoGeoJSON hc = new HojaConductivoGeoJSON();
                                    listHc[0] = hc;
                                    EditText comentario = (EditText) cont.findViewById(R.id.editText3);
                                    String comentarioTexto = comentario.getText().toString();
                                    hc.setHcObservacion(comentarioTexto);
                                    // The new sheet keeps the geographic code and company of the
                                    // shown sheet, takes the current time as its date and -1 as
                                    // its hoja id. Its name is the selected code, then " - ", then
                                    // the shown sheet's name; for example, code X and name Y give
                                    // "X - Y".
                                    hc.setHcgFecha(Calendar.getInstance().getTimeInMillis());
                                    hc.setCodGeograficoId(selectHojaConductivo.getCodGeograficoId());
                                    hc.setHcgIdEmpresa(selectHojaConductivo.getHcgIdEmpresa());
                                    hc.setHcgIdHoja(-1);
                                    hc.setHcgNombre(MyApplication.getCodigoGeoSelect()+" - "+selectHojaConductivo.getHcgNombre());
                                    hc.setHcgTiempo(totalTiempo);
                                    hc.setHtml(newHtml);
                                    // Only a successful save clears the signature path and the
                                    // time and closes the sheet; after a failure the signature
                                    // path stays stored, so sending again reuses it.
                                    SaveConductivoGeoTask gt = new SaveConductivoGeoTask(getActivity(), new SaveConductivoGeoTask.OnFinished() {
                                        @Override
                                        public void onFinished(boolean success) {
                                            if (success) {
                                                MyApplication.setFicheroFirmaOperarioGeo(null);
                                                totalTiempo = 0;
                                                cerrarHoja();
                                            }
                                        }
                                    });
                                    gt.execute(listHc);
                                }else{
                                    if(MyApplication.getFicheroFirmaOperarioGeo()==null) {
                                        Toast.makeText(getActivity(),"Es obligatorio firmar la hoja",Toast.LENGTH_LONG).show();
                                    }
                                    if(totalTiempo==0){
                                        Toast.makeText(getActivity(),"El tiempo es obligatorio",Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        final Button buttonTime = (Button) cont.findViewById(R.id.button9);
        buttonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at 00:00 in 24-hour mode.
                RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
                        .newInstance(new RadialTimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
                                if(dialog.isVisible()){
                                    // Hours and minutes are folded into minutes: 1:30 gives 90,
                                    // which is shown back as "01:30". Choosing 00:00 yields 0,
                                    // which the save check treats as no time. The value is only
                                    // taken while the picker is still visible.
                                    totalTiempo = hourOfDay*60+minute;
                                    String time = String.format("%02d:%02d", totalTiempo / 60, totalTiempo % 60);
                                    buttonTime.setText(time);
                                }
                            }
                        }, 0, 0, true);
                timePickerDialog.setThemeDark(false);
                timePickerDialog.setDoneText(VisorConductivo.this.getResources().getString(R.string.aceptar));
                timePickerDialog.show(getActivity().getSupportFragmentManager(), "OTPageFragment_Hora");
            }
        });

        // Focus goes to the observation field once the dialog is on screen.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                cont.findViewById(R.id.editText3).requestFocus();
            }
        });
        dialog.show();


        // The signature dialog opened from here writes the path that the save check above reads.
        final Button button = (Button) cont.findViewById(R.id.firmaOperario);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getSignatureOperario();
            }
        });
    }

    /**
     * Replaces the container's fragment with the conductivo sheet list.
     */
    public void cerrarHoja(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ListaHojasConductivoGeo myFragment = new ListaHojasConductivoGeo();
        Bundle bundle = new Bundle();
        // The list fragment is opened with destino VER_LISTA_CONDUCTIVO and tag "id99", and the
        // change goes on the back stack so Back returns from the list.
        bundle.putInt("destino", MainActivity.VER_LISTA_CONDUCTIVO);
        myFragment.setArguments(bundle);
        ft.replace(R.id.container, myFragment,"id99");

        ft.addToBackStack(null).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar's home arrow acts like the Back key; the event is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Obtiene y guarda la firma del operario
     */
    private void getSignatureOperario() {
        // Requires onAttach to have run, since myAct supplies the inflater, the dialog context and
        // the files directory.
        final View view = myAct.getLayoutInflater().inflate(R.layout.signature_layout, null);
        final SignaturePad sig = (SignaturePad) view.findViewById(R.id.signature_pad);
        view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sig.clear();
            }
        });

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(myAct)
                .setTitle(R.string.firma_requerida_operario)
                .setView(view)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Bitmap signatureBitmap = sig.getSignatureBitmap();

                            File dir = myAct.getFilesDir();

                            // The file name is fixed, so each new signature overwrites the
                            // previous one in the app's private files directory.
                            File file = new File(dir, "firma_OPERARIO_GEO.png");
                            FileOutputStream ostream = new FileOutputStream(file);
                            // PNG is lossless, so the quality value 85 is ignored.
                            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 85, ostream);
                            ostream.flush();
                            ostream.close();

                            // The path is recorded only after the file is written; if writing
                            // throws, the exception is printed and the stored path is left
                            // unchanged.
                            MyApplication.setFicheroFirmaOperarioGeo(file.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        // Accept is enabled only while the pad holds a stroke: signing enables it and clearing
        // disables it again.
        sig.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }

            @Override
            public void onClear() {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        dialog.show();
        // getButton returns the button only once the dialog is shown, so Accept is disabled here,
        // leaving it off until the first stroke.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myAct = activity;
    }
}
