/*
 * Seeds the server table from the preference string set when it is empty, then fills the spinner
 * from the database, preselecting the server stored under "lastserverid". The servidores field and
 * the spinner's positions are rebuilt together by loadServers, so selectedServer can map a spinner
 * position back to a row; each add, edit or delete reloads both. A login first checks the fields,
 * then sends the credentials asynchronously and handles the reply on the UI thread in
 * onLoginReply. That method stores the profile and the received data before it opens MainActivity
 * and finishes. Offline entry reuses the profile stored by an earlier login and passes an
 * "offline" extra instead.
 */
package org.ixvito.emteclient.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.beans.PerfilUsuarioJSON;
import org.ixvito.emteclient.beans.Servidores;
import org.ixvito.emteclient.communication.JSONMessage;

/**
 * Start of the app: the user picks a server (added, edited or deleted here), logs in, and
 * MainActivity opens; or enters offline with the profile stored by the last login.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Its row at position i shows servidores.get(i); loadServers sets both together, so they stay
     * aligned.
     */
    private Spinner spinner;
    private EditText emailView, passwordView;
    /**
     * Starts empty, so selectedServer returns null until the first loadServers call replaces this
     * list with the database rows.
     */
    private List<Servidores> servidores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        spinner = (Spinner) findViewById(R.id.spinner);
        emailView = (EditText) findViewById(R.id.email);
        passwordView = (EditText) findViewById(R.id.password);

        // Servers seeded in the preferences (default_server) become rows the first time.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Seeding runs only while the table has no rows, so once a server exists the preference
        // set is ignored; deleting every server brings the seeded ones back on the next start.
        if (MyApplication.db.queryForAllServidores().isEmpty()) {
            // Each seeded address is used as both the name and the address; a failing create is
            // logged inside saveServer and the loop goes on with the next entry.
            for (String direccion : prefs.getStringSet(getString(R.string.key_post_server), new HashSet<String>())) {
                saveServer(new Servidores(direccion, direccion, new Date(), false), true);
            }
        }
        // With no stored id, -1 is passed, which normally matches no row, and loadServers then
        // selects position 0.
        loadServers(prefs.getInt("lastserverid", -1));

        findViewById(R.id.newServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array order sets the meaning of which in the handler below: 0 adds, 1 edits
                // and 2 deletes.
                String[] opciones = {getString(R.string.anadir_conexion), getString(R.string.editar_conexion), getString(R.string.eliminar_conexion)};
                new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.title_dialog_connection).setItems(opciones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Edit and delete need a selected server; with an empty spinner, choosing
                        // them does nothing.
                        Servidores actual = selectedServer();
                        if (which == 0) {
                            serverDialog(null);
                        } else if (actual != null && which == 1) {
                            serverDialog(actual);
                        } else if (actual != null) {
                            deleteServer(actual);
                        }
                    }
                }).show();
            }
        });
        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterOffline();
            }
        });
    }

    /**
     * Rebuilds both the list and the spinner from the database and selects the row whose id equals
     * selectId. If no row matches, for example for -1 after a delete, position 0 stays selected.
     * Each label is the name followed by the address in parentheses.
     */
    private void loadServers(int selectId) {
        servidores = MyApplication.db.queryForAllServidores();
        List<String> nombres = new ArrayList<>();
        int selected = 0;
        for (Servidores s : servidores) {
            // nombres.size() taken before the add is the index this server is about to get, so it
            // is also its spinner position.
            if (s.getSerId() == selectId) selected = nombres.size();
            nombres.add(s.getNombre() + " (" + s.getDireccion() + ")");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nombres);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
    }

    private Servidores selectedServer() {
        // An empty spinner reports a negative position, so the range check turns that case, and
        // any stale position, into null for the callers.
        int position = spinner.getSelectedItemPosition();
        return position >= 0 && position < servidores.size() ? servidores.get(position) : null;
    }

    /** Adds (servidor null) or edits a server; an empty name or address is refused. */
    private void serverDialog(final Servidores servidor) {
        final View layout = View.inflate(this, R.layout.new_server_layout, null);
        final EditText nombre = (EditText) layout.findViewById(R.id.txtV_nombre_server);
        final EditText direccion = (EditText) layout.findViewById(R.id.txtV_ip_server);
        final RadioGroup protocolo = (RadioGroup) layout.findViewById(R.id.protocol);
        // Only when editing are the fields prefilled; a new server starts with the layout's
        // default protocol choice.
        if (servidor != null) {
            nombre.setText(servidor.getNombre());
            direccion.setText(servidor.getDireccion());
            protocolo.check(servidor.isSecure() ? R.id.protocol_https : R.id.protocol_http);
        }
        new AlertDialog.Builder(this)
                .setTitle(servidor == null ? R.string.nueva_conexion : R.string.editar_conexion)
                .setView(layout)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The values are trimmed, so a name or address made only of spaces is
                        // refused just like an empty one; the dialog still closes because the
                        // positive button dismisses it.
                        if (TextUtils.isEmpty(nombre.getText().toString().trim()) || TextUtils.isEmpty(direccion.getText().toString().trim())) {
                            Toast.makeText(LoginActivity.this, servidor == null ? R.string.imposible_agregar : R.string.imposible_editar, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // When editing, the object taken from servidores is changed in place and
                        // then updated; only a new server gets a fresh object, which is created.
                        Servidores s = servidor == null ? new Servidores() : servidor;
                        s.setNombre(nombre.getText().toString().trim());
                        s.setDireccion(direccion.getText().toString().trim());
                        s.setSecure(protocolo.getCheckedRadioButtonId() == R.id.protocol_https);
                        s.setTimestamp(new Date());
                        // On success the spinner is rebuilt and moves to the saved row by its id;
                        // on failure the same add or edit message as for empty fields is shown.
                        if (saveServer(s, servidor == null)) {
                            loadServers(s.getSerId());
                        } else {
                            Toast.makeText(LoginActivity.this, servidor == null ? R.string.imposible_agregar : R.string.imposible_editar, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    @SuppressWarnings("unchecked")
    private boolean saveServer(Servidores servidor, boolean nuevo) {
        try {
            if (nuevo) {
                MyApplication.db.getMyDbHelper().getServidoresDao().create(servidor);
            } else {
                MyApplication.db.getMyDbHelper().getServidoresDao().update(servidor);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks for confirmation showing the server's name. On yes it deletes the row, logs any
     * failure, and reloads with -1, so the spinner falls back to its first row.
     */
    private void deleteServer(final Servidores servidor) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.eliminar_conexion)
                .setMessage(servidor.getNombre())
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            MyApplication.db.getMyDbHelper().getServidoresDao().delete(servidor);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadServers(-1);
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    /**
     * Checks the user, then the password, then the server, and stops at the first failure by
     * marking and focusing that field. The user name is trimmed; the password is sent exactly as
     * typed. With no server in the spinner, the add-server dialog opens instead of a login.
     */
    private void attemptLogin() {
        emailView.setError(null);
        passwordView.setError(null);
        String user = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(user)) {
            emailView.setError(getString(R.string.error_field_required));
            emailView.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.error_field_required));
            passwordView.requestFocus();
            return;
        }
        // Kept final so the reply handler saves the id of the server that was actually used, even
        // if the spinner changes while the request is running.
        final Servidores servidor = selectedServer();
        if (servidor == null) {
            serverDialog(null);
            return;
        }
        Utils.hideSoftInput(this);
        // The progress bar is hidden again at the start of onLoginReply, on every reply path.
        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
        // The callback can arrive off the UI thread, so the reply is posted with runOnUiThread
        // before any view or dialog is touched.
        MyApplication.client.login(Utils.getUrl(servidor.getDireccion(), servidor.isSecure(), this), user, password, Utils.getInfoMovil(this),
                new AsyncHttpClient.StringCallback() {
                    @Override
                    public void onCompleted(final Exception e, AsyncHttpResponse source, final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoginReply(e, result, servidor);
                            }
                        });
                    }
                });
    }

    /**
     * A transport error shows the connection dialog. A reply that can't be parsed, a code other
     * than OK, or a missing profile all show the wrong-credentials dialog. Only a full OK reply
     * stores data and moves on.
     */
    private void onLoginReply(Exception e, String result, Servidores servidor) {
        findViewById(R.id.login_progress).setVisibility(View.GONE);
        if (e != null) {
            new AlertDialog.Builder(this).setTitle(R.string.imposible_conectar).setMessage(R.string.error_al_conectar).setPositiveButton(R.string.aceptar, null).show();
            return;
        }
        JSONMessage msg = null;
        try {
            // Gson yields null for a null or empty body and throws on malformed JSON; both cases
            // end with msg null below.
            msg = new Gson().fromJson(result, JSONMessage.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (msg == null || msg.getMessage_code() != JSONMessage.MESSAGE_CODE_OK || msg.getPerfilUsuario() == null) {
            new AlertDialog.Builder(this).setTitle(R.string.usuario_incorrecto).setMessage(R.string.compruebe_credenciales).setPositiveButton(R.string.aceptar, null).show();
            return;
        }
        PerfilUsuarioJSON perfil = msg.getPerfilUsuario();
        // The stored profile is read before updatePerfil replaces it, so the two user ids can be
        // compared.
        PerfilUsuarioJSON anterior = MyApplication.db.getPerfilLogueado();
        // Another user's orders and catalogues are not kept on the device.
        if (anterior != null && anterior.getUsuIdUsuario() != perfil.getUsuIdUsuario()) {
            MyApplication.db.cleanAll();
        }
        // The profile is saved and the message's data added before currentUser is read back from
        // the database, so the app works with the stored copy.
        MyApplication.db.updatePerfil(perfil);
        MyApplication.db.addInfo(msg);
        MyApplication.currentUser = MyApplication.db.getPerfilLogueado();
        // The server id is saved only after a successful login; onCreate uses it to preselect this
        // server next time.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("lastserverid", servidor.getSerId()).apply();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen, so Back from MainActivity doesn't return to it.
        finish();
    }

    /**
     * Offline entry needs a profile left by an earlier successful login; without one only a
     * message is shown and the screen stays open.
     */
    private void enterOffline() {
        PerfilUsuarioJSON perfil = MyApplication.db.getPerfilLogueado();
        if (perfil == null) {
            Toast.makeText(this, R.string.sin_datos_anteriores, Toast.LENGTH_LONG).show();
            return;
        }
        MyApplication.currentUser = perfil;
        startActivity(new Intent(this, MainActivity.class).putExtra("offline", true));
        finish();
    }
}
