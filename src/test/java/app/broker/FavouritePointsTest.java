package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.rengwuxian.materialedittext.MaterialEditText;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.Activity.AddFvtLoadingUnloading;
import in.EvriVio.FreightIndia.Activity.EditFvtLoadingUnloading;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.network.FetchAddressIntentService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSession;

/** The customer's favourite loading/unloading points against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavouritePointsTest {
    private NavigationDrawer main;

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** The signed-in customer's points, as the dashboard's tile opens them, once the one seeded point is in. */
    private FavouritePointsFragment points() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        main = TestSession.mainScreen();
        main.findViewById(R.id.sectionFavPoints).performClick();
        TestSession.idleUntil(() -> TestSession.content(main) instanceof FavouritePointsFragment);
        FavouritePointsFragment points = (FavouritePointsFragment) TestSession.content(main);
        RecyclerView rows = points.getView().findViewById(R.id.loadboardListView);
        TestSession.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        return points;
    }

    @Test
    public void thePointsAreListedAndOneIsRenamedAndSwitchedOff() throws Exception {
        FavouritePointsFragment points = points();
        RecyclerView rows = points.getView().findViewById(R.id.loadboardListView);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals("Main warehouse", ((TextView) rows.getChildAt(0).findViewById(R.id.pointName)).getText().toString());

        points.getView().findViewById(R.id.fab_add).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFvtLoadingUnloading.class.getName(), add.getComponent().getClassName());
        AddFvtLoadingUnloading map = TestSession.start(AddFvtLoadingUnloading.class, add);
        map.findViewById(R.id.submit).performClick();
        assertEquals(map.getString(R.string.please_provide_point_name), ((MaterialEditText) map.findViewById(R.id.pointName)).getError().toString());
        assertEquals(map.getString(R.string.please_provide_location), ((MaterialEditText) map.findViewById(R.id.location)).getError().toString());
        assertNull(Store.lastRequest("addFvtLoadingUnloading"));

        rows.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditFvtLoadingUnloading.class.getName(), edit.getComponent().getClassName());
        EditFvtLoadingUnloading editor = TestSession.start(EditFvtLoadingUnloading.class, edit);
        ((MaterialEditText) editor.findViewById(R.id.pointName)).setText("Second gate");
        ((Spinner) editor.findViewById(R.id.status)).setSelection(1);
        editor.findViewById(R.id.submit).performClick();
        TestSession.idleUntil(editor::isFinishing);
        JSONObject point = Store.find("fvtPoints", "Id", 1);
        assertEquals("Second gate", point.getString("PointName"));
        assertFalse(point.getBoolean("ActiveInActive"));
        assertEquals("18.5089", point.getString("GpsLocationLatitude"));
    }

    @Test
    public void aPointIsPickedByMovingTheMapAndListedOnceSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FavouritePointsFragment points = points();
        points.getView().findViewById(R.id.fab_add).performClick();
        AddFvtLoadingUnloading screen = TestSession.start(AddFvtLoadingUnloading.class, shadowOf(main).getNextStartedActivity());

        // A pan moves the map's camera; its new target is the point's position.
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.52, 73.85), 16)));
        shadowOf(Looper.getMainLooper()).idle();
        // The street lookup for it: Robolectric's geocoder knows no address, so the user types one.
        Robolectric.buildIntentService(FetchAddressIntentService.class, shadowOf(screen).getNextStartedService()).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialEditText) screen.findViewById(R.id.location)).setText("Station Road, Pune");
        ((MaterialEditText) screen.findViewById(R.id.pointName)).setText("North gate");
        screen.findViewById(R.id.submit).performClick();
        TestSession.idleUntil(screen::isFinishing);
        JSONObject saved = Store.lastRequest("addFvtLoadingUnloading");
        assertEquals("18.52,73.85,Station Road, Pune", saved.getString("GpsLocationLatitude") + "," + saved.getString("GpsLocationLongitude") + "," + saved.getString("Location"));

        points.onRefresh();
        RecyclerView rows = points.getView().findViewById(R.id.loadboardListView);
        TestSession.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals("North gate", ((TextView) rows.getChildAt(1).findViewById(R.id.pointName)).getText().toString());
    }
}
