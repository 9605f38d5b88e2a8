package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.Activity.AddFvtLoadingUnloading;
import in.EvriVio.FreightIndia.Activity.EditFvtLoadingUnloading;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSession;

/** The customer's favourite loading/unloading points against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavouritePointsTest {

    /** No answer of this test may reach the next one. */
    @After
    public void settle() throws InterruptedException {
        TestSession.settle();
    }


    @Test
    public void thePointsAreListedAndOneIsRenamedAndSwitchedOff() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        NavigationDrawer main = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the login's own start of the main screen
        }
        FavouritePointsFragment points = new FavouritePointsFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, points).commitNow();
        RecyclerView rows = points.getView().findViewById(R.id.loadboardListView);
        TestSession.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals("Main warehouse", ((TextView) rows.getChildAt(0).findViewById(R.id.pointName)).getText().toString());

        points.getView().findViewById(R.id.fab_add).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFvtLoadingUnloading.class.getName(), add.getComponent().getClassName());
        AddFvtLoadingUnloading map = Robolectric.buildActivity(AddFvtLoadingUnloading.class, add).setup().get();
        map.findViewById(R.id.submit).performClick();
        assertEquals(map.getString(R.string.please_provide_point_name), ((MaterialEditText) map.findViewById(R.id.pointName)).getError().toString());
        assertEquals(map.getString(R.string.please_provide_location), ((MaterialEditText) map.findViewById(R.id.location)).getError().toString());
        assertNull(Store.lastRequest("addFvtLoadingUnloading"));

        rows.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditFvtLoadingUnloading.class.getName(), edit.getComponent().getClassName());
        EditFvtLoadingUnloading editor = Robolectric.buildActivity(EditFvtLoadingUnloading.class, edit).setup().get();
        ((MaterialEditText) editor.findViewById(R.id.pointName)).setText("Second gate");
        ((Spinner) editor.findViewById(R.id.status)).setSelection(1);
        editor.findViewById(R.id.submit).performClick();
        TestSession.idleUntil(editor::isFinishing);
        JSONObject point = Store.find("fvtPoints", "Id", 1);
        assertEquals("Second gate", point.getString("PointName"));
        assertFalse(point.getBoolean("ActiveInActive"));
        assertEquals("18.5089", point.getString("GpsLocationLatitude"));
    }
}
