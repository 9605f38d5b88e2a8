package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import app.broker.LoadBoardFragment;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;

import com.google.android.libraries.places.widget.AutocompleteSupportFragment;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.loadboard.Screens;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** Posting a load (PostaLoad) as the seeded customer against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostaLoadTest {

    @Before
    public void signIn() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
    }

    @After
    public void close() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** The customer's "book a load" tile on the main screen: PostaLoad, filled in from the last post. */
    private static PostaLoad open() throws Exception {
        NavigationDrawer main = TestSession.mainScreen();
        main.findViewById(R.id.sectionBookLoad).performClick();
        idleUntil(() -> TestSession.content(main) instanceof PostaLoad);
        PostaLoad form = (PostaLoad) TestSession.content(main);
        idleUntil(() -> form.dispatchSpinner.getCount() > 1 && form.categorySpinner.getCount() > 1);
        return form;
    }

    private static void choosePlace(AutocompleteSupportFragment box, String place) {
        EditText field = (EditText) box.getView();
        field.setText(place);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Picks the entry once the lists on their way have come (a list that comes later drops the pick). */
    private static void select(Spinner spinner, int position) throws InterruptedException {
        TestSession.settle();
        spinner.setSelection(position);
        idleUntil(() -> true);
    }

    /** The payment terms dialog (PostaLoad.AddPaymentDialog) once it shows. */
    private static Dialog paymentTerms() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass().getSimpleName().equals("AddPaymentDialog") && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aFullLoadIsPostedAndItsPaymentTermsSaved() throws Exception {
        PostaLoad form = open();
        choosePlace(form.materialFragment, "Pune, Maharashtra, India");
        choosePlace(form.destinationCityFragment, "Mumbai, Maharashtra, India");
        select(form.dispatchSpinner, 2);
        select(form.categorySpinner, 1);
        form.bodyTypeText.performClick();
        Dialog bodyType = ShadowDialog.getLatestDialog();
        ((RadioButton) bodyType.findViewById(R.id.containerRadioButton)).setChecked(true);
        bodyType.findViewById(R.id.ok_button).performClick();
        select(form.thirdSpinner, 1);
        form.getView().findViewById(R.id.post_load_button).performClick();
        idleUntil(() -> paymentTerms() != null);

        JSONObject post = Store.find("loadPosts", "GoogleSource", "Pune, Maharashtra, India");
        assertEquals("Mumbai, Maharashtra, India", post.getString("GoogleDestination"));
        assertEquals(2, post.getInt("WeightId"));
        assertEquals(1, post.getInt("MaterialId"));
        assertEquals(form.loadIdentifier, post.get("Id").toString());

        Dialog terms = paymentTerms();
        idleUntil(() -> ((Spinner) terms.findViewById(R.id.spinnerUnit)).getCount() > 1);
        ((Spinner) terms.findViewById(R.id.spinnerUnit)).setSelection(5);
        idleUntil(() -> true);
        terms.findViewById(R.id.buttonSubmit).performClick();
        idleUntil(() -> post.has("PaymentType"));
        assertEquals(5, post.getInt("PaymentType"));

        // A quote of Rs 18750 per tonne: the received quotations show its total for the 10 t weight.
        Store.add("quotations", new JSONObject().put("LoadPostId", post.get("Id")).put("LoginId", 101).put("Freight", "18750").put("Unit", 1));
        NavigationDrawer main = (NavigationDrawer) form.getActivity();
        TestSession.menu(main, R.id.nav_home).getView().findViewById(R.id.sectionReceivedQuotation).performClick();
        idleUntil(() -> TestSession.content(main) instanceof LoadBoardFragment);
        RecyclerView posts = TestSession.content(main).getView().findViewById(R.id.loadboardListView);
        idleUntil(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 3);
        assertEquals("187500", Screens.text(Screens.row(posts, 2), R.id.l1));
    }

    /** Types the city and taps its suggestion, as the city list offers it. */
    private static void chooseCity(MaterialAutoCompleteTextView field, String city) {
        field.requestFocus();
        // Robolectric's activity reports the focused view only when told
        shadowOf((android.app.Activity) field.getContext()).setCurrentFocus(field);
        field.setText(city);
        ListView suggestions = new ListView(field.getContext());
        suggestions.setAdapter(field.getAdapter());
        @SuppressWarnings("unchecked") int position = ((android.widget.ArrayAdapter<String>) field.getAdapter()).getPosition(city);
        field.getOnItemClickListener().onItemClick(suggestions, null, position, position);
    }

    @Test
    public void aPartLoadWithCheckedPincodesGoesOnToItsExpectedFreight() throws Exception {
        PostaLoad form = open();
        form.getView().findViewById(R.id.part_load_radio).performClick();
        assertEquals(View.VISIBLE, form.partLoadLayout.getVisibility());
        idleUntil(() -> form.originSuggestion.getAdapter() != null);
        chooseCity(form.originSuggestion, "Pune");
        form.destinationField.setText("411001");
        idleUntil(() -> Store.lastRequest("isPinCodeExistPincode") != null && !form.progressDialog.isShowing());
        chooseCity(form.destinationAutoComplete, "Mumbai");
        form.destPincodeInput.setText("999999");
        idleUntil(() -> form.destPincodeInput.getError() != null && !form.progressDialog.isShowing());
        assertEquals(form.getString(R.string.pincode_not_exist), form.destPincodeInput.getError().toString());
        form.destPincodeInput.setText("400001");
        idleUntil(() -> "400001".equals(Store.lastRequest("isPinCodeExistPincode").optString("PinCode")) && !form.progressDialog.isShowing());
        select(form.dispatchSpinner, 1);
        select(form.categorySpinner, 2);
        select(form.packingSpinner, 1);
        form.getView().findViewById(R.id.post_load_button).performClick();
        TestSession.settle();

        JSONObject post = Store.find("loadPosts", "IsPartLoad", true);
        assertEquals("Pune", post.getString("FromCity"));
        assertEquals("Mumbai", post.getString("Destination"));
        assertEquals("411001", post.getString("ToPinCode"));
        assertEquals("400001", post.getString("FromPinCode"));
        Intent next = shadowOf(form.getActivity()).getNextStartedActivity();
        assertEquals(PartLoadExpectedFright.class.getName(), next.getComponent().getClassName());
        assertEquals(post.getInt("Id"), next.getIntExtra("PartLoadPostingId", 0));

        PartLoadExpectedFright freight = TestSession.start(PartLoadExpectedFright.class, next);
        select(freight.findViewById(R.id.partLoadPayment), 2);
        ((EditText) freight.findViewById(R.id.instruction)).setText("Handle with care");
        freight.findViewById(R.id.btnSubmit).performClick();
        idleUntil(freight::isFinishing);
        assertEquals(3, post.getJSONObject("ExpectedFreight").getInt("PaymentMode"));
        assertEquals("Handle with care", post.getJSONObject("ExpectedFreight").getString("SpecialInstruction"));
    }

    @Test
    public void aScheduleOfDatesPostsOneLoadPerDate() throws Exception {
        PostaLoad form = open();
        choosePlace(form.materialFragment, "Pune, Maharashtra, India");
        choosePlace(form.destinationCityFragment, "Ahmedabad, Gujarat, India");
        select(form.dispatchSpinner, 1);
        select(form.categorySpinner, 3);
        form.bodyTypeText.performClick();
        Dialog bodyType = ShadowDialog.getLatestDialog();
        ((RadioButton) bodyType.findViewById(R.id.flatBodyRadioButton)).setChecked(true);
        bodyType.findViewById(R.id.ok_button).performClick();
        select(form.thirdSpinner, 1);
        form.getView().findViewById(R.id.flexible_date_radio).performClick();
        form.getView().findViewById(R.id.schedule_date_radio).performClick();
        PostaLoad.dateInputField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog schedule = ShadowDialog.getLatestDialog();
        java.util.Calendar day = java.util.Calendar.getInstance();
        for (int i = 1; i <= 2; i++) {
            day.add(java.util.Calendar.DATE, 1);
            View add = schedule.findViewById(i == 1 ? R.id.add__date : R.id.add_more_date);
            assertEquals(View.VISIBLE, add.getVisibility());
            add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            idleUntil(() -> form.getActivity().getFragmentManager().findFragmentByTag("Date Picker") != null);
            PostaLoad.ScheduleDatePickerFragment picker = (PostaLoad.ScheduleDatePickerFragment)
                    form.getActivity().getFragmentManager().findFragmentByTag("Date Picker");
            picker.onDateSet(null, day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
            picker.dismiss();
            idleUntil(() -> form.getActivity().getFragmentManager().findFragmentByTag("Date Picker") == null);
        }
        schedule.findViewById(R.id.submit_date).performClick();
        int before = Store.table("loadPosts").length();
        form.getView().findViewById(R.id.post_load_button).performClick();
        idleUntil(() -> Store.table("loadPosts").length() == before + 2 && !form.progressDialog.isShowing());

        JSONObject first = Store.table("loadPosts").getJSONObject(before), second = Store.table("loadPosts").getJSONObject(before + 1);
        assertEquals("Ahmedabad, Gujarat, India", first.getString("GoogleDestination"));
        assertEquals("Ahmedabad, Gujarat, India", second.getString("GoogleDestination"));
        assertTrue(first.getString("Date").compareTo(second.getString("Date")) < 0);
        assertTrue(PostaLoad.dateList.isEmpty());
    }

    @Test
    public void aPartLoadWhoseWeightListFailedIsNotPosted() throws Exception {
        Store.table("weights").put(new JSONObject().put("Id", 99)); // a broken row (no name): the weight list cannot be read
        NavigationDrawer main = TestSession.mainScreen();
        main.findViewById(R.id.sectionBookLoad).performClick();
        idleUntil(() -> TestSession.content(main) instanceof PostaLoad);
        PostaLoad form = (PostaLoad) TestSession.content(main);
        form.getView().findViewById(R.id.part_load_radio).performClick();
        idleUntil(() -> form.originSuggestion.getAdapter() != null && form.categorySpinner.getCount() > 1);
        chooseCity(form.originSuggestion, "Pune");
        chooseCity(form.destinationAutoComplete, "Mumbai");
        select(form.categorySpinner, 2);
        select(form.packingSpinner, 1);
        form.getView().findViewById(R.id.post_load_button).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, form.partLoadWeightError.getVisibility());
        assertNull(Store.lastRequest("addLoadPost"));
    }

    @Test
    public void anEmptyFormIsNotPosted() throws Exception {
        JSONArray posts = Store.table("loadPosts");
        while (posts.length() > 0) {
            posts.remove(0); // without a last post the tile opens a blank form
        }
        PostaLoad form = open();
        form.getView().findViewById(R.id.post_load_button).performClick();

        assertEquals(View.VISIBLE, form.sourceCityError.getVisibility());
        assertEquals("Please Provide Source City", form.sourceCityError.getText().toString());
        assertEquals("Please Provide Destination City", form.destCityError.getText().toString());
        assertNull(Store.lastRequest("addLoadPost"));
    }
}
