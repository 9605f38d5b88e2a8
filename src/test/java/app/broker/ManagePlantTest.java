package app.broker;

import static app.broker.AccountScreens.dialogWith;
import static app.broker.AccountScreens.pick;
import static app.broker.AccountScreens.rows;
import static app.broker.AccountScreens.text;
import static app.broker.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSession;

/** Manufacturing plants (job 5), from the vendor's menu: a vendor lists, filters, adds, edits and deletes plants. */
@RunWith(RobolectricTestRunner.class)
public class ManagePlantTest {
    private View screen;

    @Before
    public void setUp() throws Exception {
        screen = AccountScreens.open("9988776655", "Vend@123", R.id.nav_manage_plant);
    }

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    private List<View> plants(int count) throws InterruptedException {
        return rows(screen, R.id.manage_plant_page_listView, count);
    }

    @Test
    public void listsThePlantsAndFiltersThemByStatus() throws Exception {
        List<View> all = plants(2);
        assertEquals("Chakan Works", text(all.get(0), R.id.mfg_unit_name_text));
        assertEquals("InActive", text(all.get(1), R.id.status_text));
        assertEquals("Naroda", text(all.get(1), R.id.area_text));

        screen.findViewById(R.id.manage_plant_filter).performClick();
        Dialog filter = dialogWith(R.id.buttonSearch);
        ((Spinner) filter.findViewById(R.id.status_spinner)).setSelection(2);
        TestSession.settle();
        filter.findViewById(R.id.buttonSearch).performClick();

        idleUntil(() -> Store.lastRequest("vendorPlantDataByLoginId").optInt("Status") == 2);
        assertEquals("Naroda Unit", text(plants(1).get(0), R.id.mfg_unit_name_text));
    }

    @Test
    public void addsAPlant() throws Exception {
        plants(2);
        screen.findViewById(R.id.add_manufacturing_plant).performClick();
        Dialog form = dialogWith(R.id.plant_name_edit);
        View view = form.getWindow().getDecorView();
        type(view, R.id.plant_name_edit, "Sanand Plant");
        type(view, R.id.plant_person_name_edit, "Ritu Shah");
        type(view, R.id.mobile_no_edit, "9876501234");
        type(view, R.id.address_line1_edit, "Survey 12, GIDC");
        pick(view.findViewById(R.id.state_spinner), "Gujarat");
        pick(view.findViewById(R.id.district_spinner), "Ahmedabad");
        pick(view.findViewById(R.id.city_spinner), "Ahmedabad");
        pick(view.findViewById(R.id.area_spinner), "Naroda");
        view.findViewById(R.id.buttonSubmit).performClick();

        idleUntil(() -> !form.isShowing());
        assertEquals("Sanand Plant", text(plants(3).get(2), R.id.mfg_unit_name_text));
        assertEquals(3, Store.find("plants", "PlantName", "Sanand Plant").getInt("AreaId"));
    }

    @Test
    public void anotherStateWhoseDistrictsFailAddsNoPlant() throws Exception {
        screen.findViewById(R.id.add_manufacturing_plant).performClick();
        View view = dialogWith(R.id.plant_name_edit).getWindow().getDecorView();
        type(view, R.id.plant_name_edit, "Sanand Plant");
        type(view, R.id.plant_person_name_edit, "Ritu Shah");
        type(view, R.id.mobile_no_edit, "9876501234");
        type(view, R.id.address_line1_edit, "Survey 12, GIDC");
        pick(view.findViewById(R.id.state_spinner), "Gujarat");
        pick(view.findViewById(R.id.district_spinner), "Ahmedabad");
        pick(view.findViewById(R.id.city_spinner), "Ahmedabad");
        pick(view.findViewById(R.id.area_spinner), "Naroda");
        Store.table("districts").put(new JSONObject().put("StateId", 1)); // a broken row: Maharashtra's districts answer 500
        pick(view.findViewById(R.id.state_spinner), "Maharashtra");
        view.findViewById(R.id.buttonSubmit).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, view.findViewById(R.id.districtError).getVisibility());
        assertNull(Store.lastRequest("addVendorPlant"));
    }

    @Test
    public void editsAPlant() throws Exception {
        plants(2).get(0).findViewById(R.id.edit_manufacturing_plant).performClick();
        Dialog form = dialogWith(R.id.plant_name_edit);
        View view = form.getWindow().getDecorView();
        assertEquals("Chakan Works", text(view, R.id.plant_name_edit));
        Spinner area = view.findViewById(R.id.area_spinner);
        idleUntil(() -> "Hadapsar".equals(String.valueOf(area.getSelectedItem())));
        type(view, R.id.plant_person_name_edit, "Neha Rao");
        view.findViewById(R.id.buttonSubmit).performClick();

        idleUntil(() -> !form.isShowing());
        idleUntil(() -> "Neha Rao".equals(Store.find("plants", "Id", 1).optString("PlantPersonName")));
        assertEquals("Neha Rao", text(plants(2).get(0), R.id.mfg_unit_person_name_text));
    }

    @Test
    public void deletesAPlantAfterConfirmation() throws Exception {
        plants(2).get(1).findViewById(R.id.delete_manufacturing_plant).performClick();
        Dialog confirm = dialogWith(R.id.dialog_ok);
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.dialog_info).endsWith(" Naroda Unit?"));
        confirm.findViewById(R.id.dialog_ok).performClick();

        idleUntil(() -> !confirm.isShowing());
        assertEquals("Chakan Works", text(plants(1).get(0), R.id.mfg_unit_name_text));
        assertNull(Store.find("plants", "Id", 2));
    }

    @Test
    public void aPlantWithoutNameOrMobileShowsTheirMessages() throws Exception {
        screen.findViewById(R.id.add_manufacturing_plant).performClick();
        View view = dialogWith(R.id.plant_name_edit).getWindow().getDecorView();
        view.findViewById(R.id.buttonSubmit).performClick();

        assertEquals(screen.getContext().getString(R.string.provide_plant_name),
                String.valueOf(((MaterialEditText) view.findViewById(R.id.plant_name_edit)).getError()));
        assertEquals(screen.getContext().getString(R.string.provide_mobile_no),
                String.valueOf(((MaterialEditText) view.findViewById(R.id.mobile_no_edit)).getError()));
        assertNull(Store.lastRequest("addVendorPlant"));
    }
}
