package org.ixvito.emteclient.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.StandInTest;
import org.ixvito.emteclient.StartApp;
import org.ixvito.emteclient.fragments.OTListFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OTJobsTest extends StandInTest {

    static OTNavigationActivity openOT(int position) throws Exception {
        MainActivity main = MainJobsTest.loggedIn();
        MainJobsTest.drawer(main, 1);
        await(() -> OTListFragment.mAdapter.getCount() > position);
        ListView list = main.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        OTNavigationActivity nav = Robolectric.buildActivity(OTNavigationActivity.class, intent).setup().visible().get();
        await(() -> nav.findViewById(R.id.pager) != null);
        Thread.sleep(2000);
        idle();
        return nav;
    }

    @Test
    public void explore() throws Exception {
        OTNavigationActivity nav = openOT(0);
        System.err.println("DEBUG " + StartApp.screenshot(nav, "ot"));
    }
}
