package org.ixvito.emteclient.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.StandInTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MainJobsTest extends StandInTest {

    @Test
    public void explore() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("ana");
        ((EditText) login.findViewById(R.id.password)).setText("clave7");
        login.findViewById(R.id.email_sign_in_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        await(() -> MyApplication.db.getCountOTs() > 0);
        System.err.println("DEBUG " + org.ixvito.emteclient.StartApp.screenshot(main, "main"));
        main.findViewById(R.id.filterButton);
    }
}
