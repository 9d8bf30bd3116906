package org.ixvito.emteclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.Servidores;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.MaintenanceServer;

/**
 * Base of the tests that run against the stand-in maintenance server, started in-process on a
 * free port, with a Servidores row pointing the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected MaintenanceServer server;
    protected Servidores servidor;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, read back through port(). The data path is
        // relative to the working directory.
        server = MaintenanceServer.start(Paths.get("stubs/server/data.json"), 0);
        servidor = new Servidores("Stand-in", "127.0.0.1:" + server.port(), new Date(), false);
        // Saved in the app's database, so the login below can find the server by this row's id.
        MyApplication.db.getMyDbHelper().getServidoresDao().create(servidor);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the client in as the given user, the way LoginActivity does, and waits for the reply. */
    protected String login(String user, String password) throws Exception {
        // An array, so the anonymous callback can write the reply into it.
        final String[] reply = new String[1];
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("lastserverid", servidor.getSerId()).commit();
        MyApplication.client.login(Utils.getUrl(servidor.getDireccion(), false, RuntimeEnvironment.getApplication()), user, password,
                Utils.getInfoMovil(RuntimeEnvironment.getApplication()), new AsyncHttpClient.StringCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
                        // A null result becomes "", so a failed login still ends the wait. The
                        // caller then sees an empty reply.
                        reply[0] = result == null ? "" : result;
                    }
                });
        await(() -> reply[0] != null);
        return reply[0];
    }

    protected static Activity activity() {
        return Robolectric.setupActivity(Activity.class);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // At most 20 seconds, then an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round runs what background tasks have posted to the main thread. The sleep
            // gives those threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass, so anything posted together with the last result has run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
