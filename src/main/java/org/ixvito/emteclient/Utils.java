/*
 * Static helpers for the Android client: launching the camera into a new file in public Pictures,
 * whose path is handed back to the calling OTNavigationActivity, building web-service URLs from
 * string-resource formats, hiding the keyboard, and describing the device. getInfoMovil gathers
 * build data, the package version, the push registration id and a per-install id from getDeviceId,
 * which creates and saves that id on first use. Other helpers check connectivity, format the
 * version label and fill the raw HTML template. The only state is in shared preferences and in the
 * static date formats and state table.
 */
package org.ixvito.emteclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

import org.ixvito.emteclient.activities.OTNavigationActivity;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.providers.ImanFileProvider;
import org.ixvito.emteclient.utils.UniqueIdGenerator;

public class Utils {

    /**
     * Request code given to startActivityForResult, so the camera result reaches the activity's
     * onActivityResult under code 11.
     */
    private static final int IMAGE_CAMERA_SELECT = 11;

    /**
     * Seven string resources in fixed order, so a lookup estados[i] needs 0 <= i <= 6.
     */
    public static final int[] estados = new int[]{
            R.string.desconocidomayus,
            R.string.abiertamayus,
            R.string.ejecutadamayus,
            R.string.parcialmayus,
            R.string.anuladamayus,
            R.string.entramite,
            R.string.eliminadamayus
    };

    public static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
    /**
     * Both patterns use the default locale, which decides the month abbreviation MMM prints in
     * sdf2.
     */
    public static SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yy, H:mm");

    /**
     * captura la foto de camara
     */
    public static void dispatchTakePictureIntent(Activity act) {
        PackageManager packageManager = act.getPackageManager();
        // FEATURE_CAMERA_ANY accepts a front, back or external camera; without one the method
        // stops after the toast.
        boolean camaraLibre = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (!camaraLibre) {
            Toast.makeText(act, "Camara no disponible", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createImageFile(act);
        } catch (Exception ex) {
            Toast.makeText(act, "Error al guardar", Toast.LENGTH_SHORT).show();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The URI authority is the package name, and the camera app writes the full-size photo
            // to this URI rather than returning it in the result.
            Uri uri = ImanFileProvider.getUriForFile(act, act.getPackageName(), photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            act.startActivityForResult(takePictureIntent, IMAGE_CAMERA_SELECT);
        }
    }

    /**
     * Crea la imagen
     */
    private static File createImageFile(Activity act) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            // createTempFile inserts random characters between prefix and suffix, so two shots
            // taken in the same second still get distinct names.
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Store the file path in the activity
        OTNavigationActivity compatActivity = (OTNavigationActivity) act;
        // The absolute path is kept on the activity so it can open the photo when the camera
        // result arrives; act must be an OTNavigationActivity.
        compatActivity.setmCurrentPhotoPath(image.getAbsolutePath());
        return image;
    }

    public static String getUrl(String url, boolean securityWS, Context context) {
        String localizedString = context.getString(securityWS ? R.string.restws_secure : R.string.restws);
        StringBuilder builder = new StringBuilder();
        Formatter f = new Formatter(builder);
        // The trimmed url fills the chosen format, so " host " is inserted as "host"; securityWS
        // picks between the two resource formats.
        f.format(localizedString, url.trim());
        return builder.toString();
    }

    public static void hideSoftInput(Activity act) {

        try {
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null and the resulting exception is
            // swallowed, leaving only the hidden-state flag set above.
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    public static String getDeviceId(final Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        String deviceID = prefs.getString("unique_device_id", "");
        // The id is generated once and saved asynchronously with apply, so later calls return the
        // same value until the app data is cleared.
        if (deviceID.isEmpty()) {
            deviceID = UniqueIdGenerator.generateUniqueID15();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("unique_device_id", deviceID);
            editor.apply();
        }
        return deviceID;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // This name matches the file PreferenceManager uses for default preferences, so
        // "unique_device_id" sits alongside "registration_id".
        final String prefsName = context.getPackageName() + "_preferences";
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static InfoMovilJSON getInfoMovil(Context context) {
        InfoMovilJSON movil = new InfoMovilJSON();
        movil.setVersionAndroid(Build.VERSION.RELEASE);
        // The IMEI field receives the generated per-install id from getDeviceId.
        movil.setIMEI(getDeviceId(context));
        movil.setModelo(Build.MODEL);
        movil.setFabricante(Build.MANUFACTURER);
        movil.setAndroidUUID(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            movil.setVersionCode(pInfo.versionCode);
            movil.setVersionName(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string is sent when no push registration id has been saved.
        movil.setMessageIdPush(sharedPref.getString("registration_id", ""));
        return movil;
    }

    /**
     * La conectividad a internet esta disponible?
     *
     * @return True si lo esta, false si no.
     */
    public static boolean isInternetEnabled(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo anInfo : info)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /**
     * Devuelve la version de la aplicacion
     *
     * @param context las actividades
     * @return la cadena de version. Version por defecto = "--"
     */
    public static String getVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String version = "--";
        try {
            // A versionName of "1.2" yields "V1.2"; on lookup failure the default "--" is
            // returned.
            version = "V" + pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Carga la template y reemplaza con el contenido del parametro
     *
     * @param context     el contexto
     * @param replacement la cadena de reemplazo
     * @return la template con el contenido
     */
    public static String loadTemplatehtml(Context context,String replacement) {
        InputStream ins=context.getResources().openRawResource(R.raw.template);
        InputStreamReader inputReader = new InputStreamReader(ins);
        BufferedReader buffreader = new BufferedReader(inputReader);
        String line;
        StringBuilder text=new StringBuilder();
        try {
            while (( line = buffreader.readLine()) != null) {
                // The whole line holding the marker is replaced, not just the marker, and lines
                // are joined without newlines: template lines "<b>", "&replacement&", "</b>" with
                // replacement "Hola" give "<b>Hola</b>".
                if (line.contains("&replacement&")){
                   line=replacement;
                }
                text.append(line);
            }
        } catch (IOException e) {
            // A read failure returns null instead of a partial template, so callers must handle
            // null.
            return null;
        }
        return text.toString();
    }
}
