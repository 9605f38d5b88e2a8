package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import apiserver.Store;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.ManageTruckTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSession;

/** Posting when and where a truck is free, as a ManageTruck row's "Post availability" opens it. */
@RunWith(RobolectricTestRunner.class)
public class PostRegisterTruckTest {
    private PostRegisterTruck screen;

    @Before
    public void setUp() throws Exception {
        screen = TestSession.start(PostRegisterTruck.class, ManageTruckTest.rowOpens("MH12AB1234", R.id.availability));
        idleUntil(() -> screen.cityNames.size() == 3);
    }

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    private void choose(int spinnerId, int position) throws InterruptedException {
        Spinner spinner = screen.findViewById(spinnerId);
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the start of a city and taps the first suggestion. */
    private static void city(AutoCompleteTextView field, String typed) throws InterruptedException {
        field.setText(typed);
        idleUntil(() -> field.getAdapter().getCount() == 1);
        ListView suggestions = new ListView(field.getContext());
        suggestions.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
    }

    @Test
    public void postsTheTrucksAvailabilityForADate() throws Exception {
        assertEquals("12", ((android.widget.TextView) screen.findViewById(R.id.VNO)).getText().toString());
        assertEquals("9822011111", ((android.widget.TextView) screen.findViewById(R.id.MNO)).getText().toString());
        city(screen.findViewById(R.id.postatruckSourceCity), "Pun");
        city(screen.findViewById(R.id.postatruckDestinationCity), "Ahm");
        choose(R.id.PTWeight, 1);
        choose(R.id.truckTypespinner, 1);
        screen.findViewById(R.id.TSubmit).performClick();
        idleUntil(screen::isFinishing);

        JSONObject post = Store.table("truckPosts").getJSONObject(0);
        assertEquals("MH12AB1234", post.getString("VehicleNumber"));
        assertEquals(1, post.getInt("FromCityId"));
        assertEquals(3, post.getInt("DestinationIds"));
        assertEquals(java.time.LocalDate.now().toString(), post.getString("Date"));
    }

    @Test
    public void aCityRetypedWithoutPickingIsRefused() throws Exception {
        city(screen.findViewById(R.id.postatruckSourceCity), "Pun");
        AutoCompleteTextView destination = screen.findViewById(R.id.postatruckDestinationCity);
        city(destination, "Ahm");
        destination.setText("Mumbai");
        choose(R.id.PTWeight, 1);
        choose(R.id.truckTypespinner, 1);
        screen.findViewById(R.id.TSubmit).performClick();
        assertEquals(screen.getString(R.string.invalid_city), destination.getError().toString());
        assertNull(Store.lastRequest("addTruckPost"));
    }

    @Test
    public void weekdaysNeedAtLeastOneDay() throws Exception {
        city(screen.findViewById(R.id.postatruckSourceCity), "Mum");
        city(screen.findViewById(R.id.postatruckDestinationCity), "Pun");
        choose(R.id.PTWeight, 1);
        choose(R.id.truckTypespinner, 1);
        ((RadioButton) ((RadioGroup) screen.findViewById(R.id.radioGroup)).getChildAt(2)).setChecked(true);
        screen.findViewById(R.id.TSubmit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.truckPostWeekDaysError).getVisibility());
        assertNull(Store.lastRequest("addTruckPost"));
    }
}
