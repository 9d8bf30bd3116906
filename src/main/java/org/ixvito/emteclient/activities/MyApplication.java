package org.ixvito.emteclient.activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.beans.CoordenadaJSON;
import org.ixvito.emteclient.beans.HojaConductivoGeoJSON;
import org.ixvito.emteclient.beans.HojaConductivoJSON;
import org.ixvito.emteclient.beans.PerfilUsuarioJSON;
import org.ixvito.emteclient.communication.EMTEhttpClient;
import org.ixvito.emteclient.model.Database;

public class MyApplication extends Application {


    public static Database db;

    /**
     * Null when no user is logged in or the database failed to open in init.
     */
    public static PerfilUsuarioJSON currentUser;

    public static EMTEhttpClient client;

    //origen del lector
    private static int lectorORIGEN;

    //comentario para el nuevo correctivo
    public static String comentarioNuevoCorrectivo;

    //Fichero que almacena la firma del operario
    private static String ficheroFirmaOperarioGeo;

    private static MyApplication instance;

    /**
     * The device's most recent last known location, from any enabled provider; a zero coordinate
     * when none is known or the location permission is not granted.
     */
    public static CoordenadaJSON getLocation() {
        try {
            LocationManager manager = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            if (best != null) return new CoordenadaJSON((int) best.getAccuracy(), best.getLatitude(), best.getLongitude());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return new CoordenadaJSON(0, 0.0, 0.0);
    }

    public static int getLectorOrigen() {
        return lectorORIGEN;
    }

    public static void setLectorOrigen(int lectorORIGEN) {
        MyApplication.lectorORIGEN = lectorORIGEN;
    }

    /**
     * Lista de hojas de conductivo para el operario
     */
    private static List<HojaConductivoJSON> hojasConductivo;

    public static List<HojaConductivoJSON> getHojasConductivo() {
        // May be null until a list is set, unlike getHojasConductivoGeo which creates an empty
        // list on first access.
        return hojasConductivo;
    }

    public static void setHojasConductivo(List<HojaConductivoJSON> hojasConductivo) {
        MyApplication.hojasConductivo = hojasConductivo;
    }

    /**
     * Codigo geogràfico seleccionado
     */
    private static String selectCodigoGeoGrafico;

    public static String getCodigoGeoSelect() {
        return selectCodigoGeoGrafico;
    }

    public static void setCodigoGeoSelect(String codigoGeoGrafico) {
        selectCodigoGeoGrafico = codigoGeoGrafico;
    }

    /**
     * lista de hojas de conductivo geografico
     */
    private static List<HojaConductivoGeoJSON> hojasConductivoGeo;

    public static List<HojaConductivoGeoJSON> getHojasConductivoGeo() {
        // Lazily created so callers can add to it without a null check; setting null later makes
        // the next get create a fresh empty list.
        if (hojasConductivoGeo == null) {
            hojasConductivoGeo = new ArrayList<>();
        }
        return hojasConductivoGeo;
    }

    public static void setHojasConductivoGeo(List<HojaConductivoGeoJSON> hojasConductivoGeo) {
        MyApplication.hojasConductivoGeo = hojasConductivoGeo;
    }

    /**
     * @param context the context
     * @return the version code
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getFicheroFirmaOperarioGeo() {
        return ficheroFirmaOperarioGeo;
    }

    public static void setFicheroFirmaOperarioGeo(String ficheroFirmaOperarioGeo) {
        MyApplication.ficheroFirmaOperarioGeo = ficheroFirmaOperarioGeo;
    }

    /**
     * Aqui cargamos la info del usuario logueado y un puntero a base de datos
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // configure Flurry
        FlurryAgent.setLogEnabled(false);
        // init Flurry
        FlurryAgent.init(this, getString(R.string.MY_FLURRY_APIKEY));

        // Runs before the registration check so the database and REST client exist as early as
        // possible.
        init();

        //check registration
        String registrationId = getRegistrationId(MyApplication.this);
        // An empty id means either never registered or registered under another app version; both
        // trigger a new registration.
        if (registrationId.isEmpty()) {
            // Does nothing at present, so storeRegistrationId is never reached from here.
            registerInBackground();
        }

    }

    /**
     * inicializa la base de datos, el usuario logueado y el cliente REST
     */
    private void init() {
        //cargamos el puntero a la DB
        try {
            // Failures are only printed, so db and currentUser can stay null and callers must
            // allow for that.
            db = new Database(getApplicationContext());
            //comprobamos si hay usuario logueado
            currentUser = db.getPerfilLogueado();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // An empty default server resource skips seeding, leaving the server set absent.
            if (getString(R.string.default_server).length() > 0) {
                // The default applies only when no set is stored; an existing set is written back
                // unchanged, so user-added servers are kept.
                Set<String> servers = sharedPref.getStringSet(getString(R.string.key_post_server), new HashSet<>(Collections.singletonList(getString(R.string.default_server))));
                sharedPref.edit().putStringSet(getString(R.string.key_post_server), servers).apply();
            }

            // init REST client
            client = new EMTEhttpClient(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(toString(), "Registration not found.");
            return "";
        }
        // Check if app was updated; the existing regID is not guaranteed
        // to work with the new app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A registration saved under an older version code is treated as absent, forcing
        // re-registration after an update.
        if (registeredVersion != currentVersion) {
            Log.i(toString(), "App version changed.");
            return "";
        }
        // String registrationId from shared pref
        Log.i(toString(), "registration id from shared pref : " + registrationId);
        return registrationId;
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(toString(), "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        // Saving the version with the id lets getRegistrationId invalidate it after an app update.
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    private void registerInBackground() {
    }

}
