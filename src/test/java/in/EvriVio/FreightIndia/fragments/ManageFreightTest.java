package in.EvriVio.FreightIndia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.clickForDialog;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.Activity.AddFreight;
import in.EvriVio.FreightIndia.Activity.ViewDetails;
import in.EvriVio.FreightIndia.Activity.ViewPreferredTransporter;
import in.EvriVio.FreightIndia.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The customer's freight contracts (ManageFreight and the screens it opens) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManageFreightTest {

    @After
    public void close() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** Runs the main looper's pending frames, where a spinner's choice takes effect. */
    private static void frames() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /**
     * Starts the screen and draws its first frame before the API answers, as a device does: work a
     * screen posts to its views in onCreate runs then (the stand-in waits while Store is held).
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        synchronized (Store.class) {
            T started = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return started;
        }
    }

    /** The contract list, from the customer's menu entry on the main screen. */
    private static ManageFreight open() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        ManageFreight list = (ManageFreight) TestSession.menu(TestSession.mainScreen(), R.id.nav_manage_freight);
        idleUntil(() -> Store.lastRequest("customerAllFreight") != null);
        return list;
    }

    /** A stored contract of the customer (102), Pune to Mumbai, with two lines and one preferred transporter. */
    private static JSONObject storedContract() throws Exception {
        JSONObject line = new JSONObject().put("Id", 1).put("MaterialId", 1).put("WeightId", 2).put("TruckTypeId", 2)
                .put("FreightRateFor", 0).put("Freight", "18000");
        JSONObject line2 = new JSONObject(line.toString()).put("Id", 2).put("MaterialId", 2).put("Freight", "30000");
        return Store.add("freights", new JSONObject().put("LoginId", 102).put("ContractNo", "C-77").put("FromCityId", 1)
                .put("ToCityId", 2).put("ApplicableFromDate", "2026-01-01T00:00").put("ApplicableToDate", "2027-12-31T00:00")
                .put("IsActive", true).put("Remark", "Yearly lane").put("TransportersId", "[101]")
                .put("AddedDt", "2026-01-01T10:00:00").put("Lines", new JSONArray().put(line).put(line2)));
    }

    private static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing was started", next != null);
        return next;
    }

    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Picks the date in the picker the touch opened (a platform DialogFragment tagged "Date Picker"). */
    private static void pickDate(Activity screen, View field, Calendar day) throws InterruptedException {
        touch(field);
        idleUntil(() -> screen.getFragmentManager().findFragmentByTag("Date Picker") != null);
        android.app.DialogFragment picker = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Date Picker");
        ((android.app.DatePickerDialog.OnDateSetListener) picker).onDateSet(null, day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
        idleUntil(() -> screen.getFragmentManager().findFragmentByTag("Date Picker") == null);
    }

    /**
     * Fills the contract form: Pune to Mumbai, the weight at that position with its truck type, a
     * rate and remark, and with the header (after add more it is locked) the dates and a transporter.
     */
    private static void fillContract(AddFreight form, int weight, boolean header) throws InterruptedException {
        Spinner from = form.findViewById(R.id.from), to = form.findViewById(R.id.to);
        idleUntil(() -> from.getCount() > 2);
        from.setSelection(1);
        to.setSelection(2);
        fillLine(form, weight, header);
    }

    /** The same form without its two cities. */
    private static void fillLine(AddFreight form, int weight, boolean header) throws InterruptedException {
        idleUntil(() -> ((Spinner) form.findViewById(R.id.weightSpinner)).getCount() > 1
                && ((Spinner) form.findViewById(R.id.materialTypeSpinner)).getCount() > 1);
        ((Spinner) form.findViewById(R.id.materialTypeSpinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.weightSpinner)).setSelection(weight);
        frames();
        Spinner truckType = form.findViewById(R.id.truckTypeSpinner);
        idleUntil(() -> truckType.getCount() > 1 && truckType.getItemAtPosition(1).equals(Store.find("truckTypes", "WeightId", weight).optString("Name")));
        frames(); // Robolectric's spinner reports a choice twice: the second truck type list has come

        truckType.setSelection(1);
        frames();
        ((MaterialEditText) form.findViewById(R.id.rate)).setText("42000");
        ((MaterialEditText) form.findViewById(R.id.remark)).setText("Monthly cotton lane");
        if (!header) {
            return;
        }
        Calendar day = Calendar.getInstance();
        pickDate(form, form.findViewById(R.id.applicableFor), day);
        day.add(Calendar.MONTH, 6);
        pickDate(form, form.findViewById(R.id.applicableTo), day);
        form.findViewById(R.id.prefTransSpinner).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog transporters = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = transporters.getListView();
        names.performItemClick(names.getChildAt(0), 0, names.getItemIdAtPosition(0));
        transporters.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !((TextView) form.findViewById(R.id.prefTransSpinner)).getText().toString().isEmpty());
    }

    @Test
    public void aContractAddedFromTheListIsListedWithItsTransporters() throws Exception {
        ManageFreight list = open();
        idleUntil(() -> list.emptyText.getVisibility() == View.VISIBLE);
        list.addFab.performClick();
        Intent add = started(list.getActivity());
        assertEquals(AddFreight.class.getName(), add.getComponent().getClassName());

        AddFreight form = Robolectric.buildActivity(AddFreight.class, add).setup().get();
        fillContract(form, 3, true);
        form.findViewById(R.id.btnSubmit).performClick();
        idleUntil(form::isFinishing);

        JSONObject contract = Store.table("freights").getJSONObject(0);
        assertEquals(1, contract.getInt("FromCityId"));
        assertEquals(2, contract.getInt("ToCityId"));
        assertEquals("[101]", contract.getString("TransportersId"));
        assertEquals("42000", contract.getJSONArray("Lines").getJSONObject(0).getString("Freight"));

        list.onRefresh();
        RecyclerView rows = list.getView().findViewById(R.id.loadboardListView);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        View row = rows.getChildAt(0);
        assertEquals("Pune", ((TextView) row.findViewById(R.id.source)).getText().toString());
        assertEquals("Mumbai", ((TextView) row.findViewById(R.id.destination)).getText().toString());

        row.findViewById(R.id.viewPrefTrans).performClick();
        Intent preferred = started(list.getActivity());
        assertEquals(ViewPreferredTransporter.class.getName(), preferred.getComponent().getClassName());
        ViewPreferredTransporter transporterList = start(ViewPreferredTransporter.class, preferred);
        RecyclerView transporterRows = transporterList.findViewById(R.id.loadboardListView);
        idleUntil(() -> transporterRows.getAdapter() != null && transporterRows.getAdapter().getItemCount() == 1);
        transporterRows.measure(0, 0);
        transporterRows.layout(0, 0, 480, 2000);
        assertEquals("Ravi Roadlines", ((TextView) transporterRows.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    /** Lays the list out and returns its row. */
    private static View row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        return rows.getChildAt(position);
    }

    @Test
    public void aContractLineIsEditedAndDeletedFromItsDetails() throws Exception {
        ManageFreight list = open();
        JSONObject contract = storedContract();
        list.onRefresh();
        RecyclerView rows = list.getView().findViewById(R.id.loadboardListView);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        row(rows, 0).findViewById(R.id.viewDetails).performClick();
        Intent details = started(list.getActivity());
        assertEquals(ViewDetails.class.getName(), details.getComponent().getClassName());

        ViewDetails lines = start(ViewDetails.class, details);
        RecyclerView lineRows = lines.findViewById(R.id.loadboardListView);
        idleUntil(() -> lineRows.getAdapter() != null && lineRows.getAdapter().getItemCount() == 2);
        assertEquals("Cement bags", ((TextView) row(lineRows, 1).findViewById(R.id.material)).getText().toString());
        row(lineRows, 1).findViewById(R.id.btnEdit).performClick();
        Intent edit = started(lines);
        assertEquals("1", edit.getStringExtra("FreightId"));

        Activity editor = start(in.EvriVio.FreightIndia.Activity.EditFreightDetail.class, edit);
        Spinner truckType = editor.findViewById(R.id.truckTypeSpinner);
        idleUntil(() -> truckType.getCount() > 1 && truckType.getSelectedItemPosition() > 0);
        frames();
        ((MaterialEditText) editor.findViewById(R.id.rate)).setText("19500");
        editor.findViewById(R.id.btnSubmit).performClick();
        idleUntil(editor::isFinishing);
        assertEquals("19500", contract.getJSONArray("Lines").getJSONObject(1).getString("Freight"));
        assertEquals("18000", contract.getJSONArray("Lines").getJSONObject(0).getString("Freight"));

        Dialog confirm = clickForDialog(row(lineRows, 0).findViewById(R.id.btnDelete));
        confirm.findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> contract.optJSONArray("Lines").length() == 1);
    }

    @Test
    public void addMoreFromALineEditorSendsTheLineFreightFor() throws Exception {
        ManageFreight list = open();
        JSONObject contract = storedContract();
        list.onRefresh();
        RecyclerView rows = list.getView().findViewById(R.id.loadboardListView);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        row(rows, 0).findViewById(R.id.viewDetails).performClick();
        ViewDetails lines = start(ViewDetails.class, started(list.getActivity()));
        RecyclerView lineRows = lines.findViewById(R.id.loadboardListView);
        idleUntil(() -> lineRows.getAdapter() != null && lineRows.getAdapter().getItemCount() == 2);
        row(lineRows, 1).findViewById(R.id.btnEdit).performClick();

        Activity editor = start(in.EvriVio.FreightIndia.Activity.EditFreightDetail.class, started(lines));
        Spinner truckType = editor.findViewById(R.id.truckTypeSpinner);
        idleUntil(() -> truckType.getCount() > 1 && truckType.getSelectedItemPosition() > 0
                && ((Spinner) editor.findViewById(R.id.materialTypeSpinner)).getSelectedItemPosition() == 2);
        frames();
        ((MaterialEditText) editor.findViewById(R.id.rate)).setText("31000");
        editor.findViewById(R.id.btnAddMore).performClick();
        idleUntil(editor::isFinishing);
        JSONObject line = contract.getJSONArray("Lines").getJSONObject(1);
        assertEquals("31000 0", line.getString("Freight") + " " + line.getInt("FreightRateFor"));
    }

    @Test
    public void aContractIsDeletedFromTheList() throws Exception {
        ManageFreight list = open();
        storedContract();
        list.onRefresh();
        RecyclerView rows = list.getView().findViewById(R.id.loadboardListView);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        Dialog confirm = clickForDialog(row(rows, 0).findViewById(R.id.btnDelete));
        confirm.findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> Store.table("freights").length() == 0 && rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theFilterSendsAPickedSourceCityUntilItIsEmptied() throws Exception {
        ManageFreight list = open();
        storedContract();
        list.onRefresh();
        RecyclerView rows = list.getView().findViewById(R.id.loadboardListView);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        list.actionButton.performClick();
        Dialog filter = list.filterDialog;
        TestSession.pickCity(filter.findViewById(R.id.sourceCity), "Mumbai");
        filter.findViewById(R.id.btnSearch).performClick();
        TestSession.settle();
        assertEquals(2, Store.lastRequest("customerAllFreight").getInt("FromCityId"));
        assertEquals(0, rows.getAdapter().getItemCount());
        // The dialog shows the city again; emptied, the search lists the contract again.
        list.actionButton.performClick();
        Dialog again = list.filterDialog;
        ((TextView) again.findViewById(R.id.sourceCity)).setText("");
        again.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void addMoreKeepsTheContractForItsNextLine() throws Exception {
        ManageFreight list = open();
        list.addFab.performClick();
        AddFreight form = Robolectric.buildActivity(AddFreight.class, started(list.getActivity())).setup().get();
        fillContract(form, 3, true);
        form.findViewById(R.id.btnAddMore).performClick();
        idleUntil(() -> Store.table("freights").length() == 1 && !((MaterialEditText) form.findViewById(R.id.contractNo)).isEnabled());
        fillContract(form, 2, false);
        form.findViewById(R.id.btnSubmit).performClick();
        idleUntil(form::isFinishing);

        assertEquals(1, Store.table("freights").length());
        JSONArray lines = Store.table("freights").getJSONObject(0).getJSONArray("Lines");
        assertEquals(2, lines.length());
        assertEquals(3, lines.getJSONObject(0).getInt("WeightId"));
        assertEquals(2, lines.getJSONObject(1).getInt("WeightId"));
    }

    @Test
    public void addMoreWithAFailedCityListSendsNothing() throws Exception {
        ManageFreight list = open();
        list.addFab.performClick();
        Store.table("districts").put(new JSONObject().put("StateId", 1)); // a broken row (no name): the city list cannot be read
        AddFreight form = Robolectric.buildActivity(AddFreight.class, started(list.getActivity())).setup().get();
        fillLine(form, 3, true);
        form.findViewById(R.id.btnAddMore).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, form.findViewById(R.id.sourcecityIdError).getVisibility());
        assertEquals(null, Store.lastRequest("addFreightDetailForCustomer"));
    }

    @Test
    public void anIncompleteContractIsNotSent() throws Exception {
        ManageFreight list = open();
        list.addFab.performClick();
        AddFreight form = Robolectric.buildActivity(AddFreight.class, started(list.getActivity())).setup().get();
        idleUntil(() -> ((Spinner) form.findViewById(R.id.from)).getCount() > 2);
        form.findViewById(R.id.btnSubmit).performClick();

        TextView cityError = form.findViewById(R.id.sourcecityIdError);
        assertEquals(View.VISIBLE, cityError.getVisibility());
        assertEquals(form.getString(R.string.source_city1), cityError.getText().toString());
        assertEquals(form.getString(R.string.please_select_atleast_one_transporter),
                ((TextView) form.findViewById(R.id.prefTransError)).getText().toString());
        assertEquals(null, Store.lastRequest("addFreightDetailForCustomer"));
    }
}
