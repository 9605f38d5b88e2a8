package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import toast.ToastHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import java.util.ArrayList;
import java.util.Objects;

public class PostaLoad extends Fragment{
    int bodyTypeCode = 0, pickupCode, bodyTypeCode2 = 0;

    MaterialAutoCompleteTextView destinationCity1, destinationCity2, destinationCity3, destinationCity4,
            autoCompleteField;

    ArrayList<Integer> optionIds = new ArrayList<>();
    ArrayList<String> optionNames = new ArrayList<>();
    int pickupCode1 = 0,
            destinationCityId = 0;

    Activity hostActivity = null;

    TextView bodyTypeText, dropLabel;
    TextView detailsLabel, detailsLabelTwo;

    static TextView dateError;

    /**
     * Static, so the label is shared by every instance of this fragment.
     */
    public static String bodyType = "";

    Context context;

    LinearLayout addSourceCityLayout1, addDestinationCityLayout1, addDestinationCityLayout2, addDestinationCityLayout3,
            addDestinationCityLayout4, destinationLayout5, addDestinationCityLayout5, detailsPanel, detailsContainer;

    Spinner thirdSpinner;
    ImageView detailsIcon, addDestinationCityButton;

    boolean isEditing = false;

    int firstCode, firstCodeUnused, firstSelectedIndex, pendingCodeB;

    TextView bodyTypeError, sourceCityError, dateLabel, dateHint;

    MaterialEditText destinationWeightField1,remarksField;

    // Reveals the first hidden destination row and focuses its field
    private void showNextInputRow(View v) {
        // Rows open in a fixed order, one per call. Once all five are visible, further calls do
        // nothing.
        if (addDestinationCityLayout1.getVisibility() == View.GONE) {
            addDestinationCityLayout1.setVisibility(View.VISIBLE);
            destinationCity1.requestFocus();
        } else if (addDestinationCityLayout2.getVisibility() == View.GONE) {
            addDestinationCityLayout2.setVisibility(View.VISIBLE);
            destinationCity2.requestFocus();
        } else if (addDestinationCityLayout3.getVisibility() == View.GONE) {
            addDestinationCityLayout3.setVisibility(View.VISIBLE);
            destinationCity3.requestFocus();
        } else if (addDestinationCityLayout4.getVisibility() == View.GONE) {
            addDestinationCityLayout4.setVisibility(View.VISIBLE);
            destinationCity4.requestFocus();
        } else if (addDestinationCityLayout5.getVisibility() == View.GONE) {
            addDestinationCityLayout5.setVisibility(View.VISIBLE);
            autoCompleteField.requestFocus();
        }
    }

    private void confirmBodyType(RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4, Dialog dialog,
                                 View v) {
        // With nothing chosen, the third spinner is emptied and disabled, and the dialog stays
        // open so a type can still be picked.
        if (!r2x1.isChecked() && !r2x2.isChecked() && !r2x3.isChecked() && !r2x4.isChecked()) {
            thirdSpinner.setAdapter(null);
            thirdSpinner.setEnabled(false);
            ToastHelper.makeText(hostActivity, getString(R.string.please_select_atleast_one_body_type),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Open body goes on to the special requirement dialog instead of finishing here, which
            // is why its button reads Next.
            if(r2x1.isChecked()){
               showSpecialRequirementDialog(PostaLoad.bodyType);
            }else{
                bodyTypeText.setText(PostaLoad.bodyType);
                // Zero means "not chosen yet", so the item list is fetched only once pickup and
                // both body type codes are set.
                if(pickupCode!=0 && bodyTypeCode2!=0 && bodyTypeCode!=0){
                    bodyTypeError.setVisibility(View.GONE);
                    fetchItemList(pickupCode,bodyTypeCode2,bodyTypeCode);
                }
            }
            dialog.dismiss();
        }
    }

    private void onPickupItemSelected(AdapterView<?> p1, View v, int pos, long id) {
        String st1 = (String) p1.getItemAtPosition(pos);
        // optionIds and optionNames are parallel lists: the name's index in optionNames picks its
        // id, so both must be filled in the same order. A name missing from optionNames gives
        // index -1 and get throws.
        int cd1 = optionIds.get(optionNames.indexOf(st1));
        pickupCode1 = cd1;
        InputMethodManager in1 = ((InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        // Needs a focused view: requireNonNull throws if the activity has no current focus.
        in1.hideSoftInputFromWindow(Objects.requireNonNull(hostActivity.getCurrentFocus()).getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void onOpenBodyClicked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                   View v) {
        // Unlike the other body types, this handler leaves bodyTypeCode2 as it was.
        bodyType = getString(R.string.open_body);
        btnNext.setText(getString(R.string.next));
        r2x1.setChecked(true);
        r2x2.setChecked(false);
        r2x3.setChecked(false);
        r2x4.setChecked(false);
    }

    /**
     * Each body type handler keeps exactly one of the four radio buttons checked and stores the
     * chosen label in the shared static bodyType.
     */
    private void onContainerClicked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                    View v) {
        bodyType = getString(R.string.container);
        bodyTypeCode2 = AppUtil.RequestCodes.codeFourth;
        btnNext.setText(getString(R.string.submit));
        r2x1.setChecked(false);
        r2x2.setChecked(true);
        r2x3.setChecked(false);
        r2x4.setChecked(false);
    }

    private void onDropItemSelected(AdapterView<?> p1, View v, int pos, long id) {
        String st1 = (String) p1.getItemAtPosition(pos);
        // Uses the same parallel-list lookup as the pickup selection, so it has the same ordering
        // and missing-name rules.
        int cd1 = optionIds.get(optionNames.indexOf(st1));
        destinationCityId = cd1;
        InputMethodManager in1 = ((InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        in1.hideSoftInputFromWindow(Objects.requireNonNull(hostActivity.getCurrentFocus()).getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void onFlatBedClicked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                  View v) {
        bodyType = getString(R.string.flat_bed);
        bodyTypeCode2 = AppUtil.RequestCodes.codeFifth;
        btnNext.setText(getString(R.string.submit));
        r2x1.setChecked(false);
        r2x2.setChecked(false);
        r2x3.setChecked(true);
        r2x4.setChecked(false);
    }

    private void showDetailsViews(View v) {
        detailsLabel.setVisibility(View.VISIBLE);
        detailsIcon.setVisibility(View.VISIBLE);
        detailsPanel.setVisibility(View.VISIBLE);
        detailsContainer.setVisibility(View.VISIBLE);
    }

    private void onTrailerDalaClicked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                      View v) {
        bodyType = getString(R.string.trailer_dala_body);
        bodyTypeCode2 = AppUtil.RequestCodes.codeSixth;
        btnNext.setText(getString(R.string.submit));
        r2x1.setChecked(false);
        r2x2.setChecked(false);
        r2x3.setChecked(false);
        r2x4.setChecked(true);
    }

    /**
     * Acts only on ACTION_UP, so one tap opens one dialog. Editing opens the schedule dialog,
     * otherwise the date picker.
     */
    private boolean onFieldTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (isEditing) {
                showScheduleDialog();
            } else {
                showDatePicker();
                dateError.setVisibility(View.GONE);
            }
        }
        // Returning false leaves the event unconsumed, so the field still gets its normal touch
        // handling.
        return false;
    }

    private void onOpenBodyChecked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                   CompoundButton b, boolean checked) {
        // Unchecking is ignored; the other button's handler clears this one.
        if (checked) {
            btnNext.setText(getString(R.string.next));
            bodyType = getString(R.string.open_body);
            // setChecked(true) on an already checked button does not notify listeners again, so
            // this handler does not re-enter itself.
            r2x1.setChecked(true);
            r2x2.setChecked(false);
            r2x3.setChecked(false);
            r2x4.setChecked(false);
        }
    }

    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        // Uses the activity's framework fragment manager because DatePickerFragment is shown as an
        // android.app.DialogFragment, while this class is an androidx Fragment.
        newFragment.show(hostActivity.getFragmentManager(), "Date Picker");
    }

    @Override
    public void onAttach(Context c){
        super.onAttach(c);
        context=c;
    }
}
