package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.R;
import util.StringUtils;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Fragment for posting a load. It checks the form fields, then builds source and destination stop
 * lists for submission; a separate check covers the part-load form.
 */
public class PostaLoad extends Fragment {
    /**
     * Static, so this view and the date state below are reachable without an instance and shared
     * by every PostaLoad; the reference outlives any one fragment's views.
     */
    @SuppressLint("StaticFieldLeak")
    static TextView dateError;
    @SuppressLint("StaticFieldLeak")
    public static EditText dateField;
    /**
     * Dates offered in edit mode. validateAndSubmit reads it through dateIndex only after
     * confirming it is non-empty.
     */
    static final ArrayList<String> dateList = new ArrayList<>();
    /**
     * Empty means no dispatch date chosen, and validateAndSubmit rejects it.
     */
    public static String dispatchDate = "";

    MaterialEditText destPincodeInput, destinationField;
    MaterialAutoCompleteTextView destLocationInput, destinationAutoComplete;
    MaterialAutoCompleteTextView originSuggestion, cityAutoComplete;

    TextView bodyTypeError;
    TextView bodyTypeText;
    int bodyTypeCode = 0;
    Spinner dispatchSpinner;
    int pickupCode = 0;
    Spinner thirdSpinner;
    Spinner categorySpinner;
    TextView destinationLabel, firstLabel2;
    int truckTypeId;
    int bodyTypeCode2 = 0;
    TextView dropLabel, headerText;

    LinearLayout footerLayout, destCityView;
    LinearLayout addSourceCityLayout1, addSourceCityLayout2, addSourceCityLayout3, addSourceCityLayout4, addSourceCityLayout5;
    LinearLayout addDestinationCityLayout1;
    LinearLayout addDestinationCityLayout2;
    LinearLayout addDestinationCityLayout3;
    LinearLayout addDestinationCityLayout4;
    LinearLayout addDestinationCityLayout5;
    LinearLayout sourceLayout1, sourceLayout2, sourceLayout3, sourceLayout4, sourceLayout5;
    LinearLayout destinationLayout1, destinationLayout2, destinationLayout3, destinationLayout4, destinationLayout5;
    TextView sourceCityError, destCityError;
    TextView sourceCityErrorOne, sourceCityErrorTwo, sourceCityErrorThree, sourceCityErrorFour, sourceCityErrorFive;
    TextView destinationCityErrorOne, destinationCityErrorTwo, destinationCityErrorThree, destinationCityErrorFour, destinationCityErrorFive;
    MaterialEditText sourceWeightField1, sourceWeightField2, sourceWeightField3, sourceWeightField4, sourceWeightField5;
    MaterialEditText destinationWeightField1, destinationWeightField2, destinationWeightField3, destinationWeightField4, destinationWeightField5;
    /**
     * Kept as text and only parsed when validated; it must hold digits by then, or parseInt
     * throws.
     */
    String requestedTruckCount = "1";
    Spinner cargoSpinner;
    TextView materialError2;
    Spinner packingSpinner;
    TextView partLoadPickupTypeError;
    Spinner partLoadWeightSpinner;
    TextView partLoadWeightError;
    /**
     * Rebuilt from scratch on every successful validateAndSubmit, so stops hidden since the last
     * call are not carried over.
     */
    JsonArray sourceRequest, destRequest;
    /**
     * Only consulted in validateLocationInputs, when a pincode is non-empty and not 6 characters
     * long.
     */
    boolean destPincodeValid = false, sourcePincodeValid = false;
    /**
     * Zero means no city id is recorded for the typed location text, and validation reports it as
     * an invalid city.
     */
    int destLocationCityId = 0, destinationCityId = 0;
    boolean isEditing = false;
    /**
     * Read as 1-based when non-zero (3 selects dateList.get(2)); 0 also selects the first entry.
     */
    int dateIndex = 0;
    /**
     * Null or empty fails validation. The numbered src/dst fields below stay null until filled,
     * and only the address fields are checked.
     */
    String sourceCity = null;
    String src1City = null;
    String src1Area = null;
    String src1State = null;
    String src1Country = null;
    String src1Pincode = null;
    String src1Address = null;
    String src2City = null;
    String src2Area = null;
    String src2State = null;
    String src2Country = null;
    String src2Pincode = null;
    String src2Address = null;
    String src3City = null;
    String src3Area = null;
    String src3State = null;
    String src3Country = null;
    String src3Pincode = null;
    String src3Address = null;
    String src4City = null;
    String src4Area = null;
    String src4State = null;
    String src4Country = null;
    String src4Pincode = null;
    String src4Address = null;
    String src5City = null;
    String src5Area = null;
    String src5State = null;
    String src5Country = null;
    String src5Pincode = null;
    String src5Address = null;
    String destCity = null;
    String dst1City = null;
    String dst1Area = null;
    String dst1State = null;
    String dst1Country = null;
    String dst1Pincode = null;
    String dst1Address = null;
    String dst2City = null;
    String dst2Area = null;
    String dst2State = null;
    String dst2Country = null;
    String dst2Pincode = null;
    String dst2Address = null;
    String dst3City = null;
    String dst3Area = null;
    String dst3State = null;
    String dst3Country = null;
    String dst3Pincode = null;
    String dst3Address = null;
    String dst4City = null;
    String dst4Area = null;
    String dst4State = null;
    String dst4Country = null;
    String dst4Pincode = null;
    String dst4Address = null;
    String dst5City = null;
    String dst5Area = null;
    String dst5State = null;
    String dst5Country = null;
    String dst5Pincode = null;
    String dst5Address = null;


    /**
     * Runs every full-load check before deciding, so all failing fields show their messages at
     * once. Submits only if none fail.
     */
    private void validateAndSubmit() {
        originSuggestion.setError(null);
        cityAutoComplete.setError(null);
        boolean hasError = false;
        // Each failing check overwrites this, so the last failing check in this method's order
        // gets focus. Checks must keep setting it whenever they set hasError, or requestFocus
        // below throws.
        View focusView = null;

        sourceCityError.setError(null);
        destCityError.setError(null);
        if (StringUtils.isEmpty(sourceCity)) {
            sourceCityError.setVisibility(View.VISIBLE);
            sourceCityError.setText("Please Provide Source City");
            focusView = footerLayout;
            hasError = true;
        } else {
            sourceCityError.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(destCity)) {
            destCityError.setVisibility(View.VISIBLE);
            destCityError.setText("Please Provide Destination City");
            focusView = destCityView;
            hasError = true;
        } else {
            destCityError.setVisibility(View.GONE);
        }
        // matches() must match the whole string, so only the exact texts "0" and "00" count as
        // zero here. Any other value is parsed and must not exceed 10.
        if (requestedTruckCount.matches("0") || requestedTruckCount.matches("00")) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(getString(R.string.provide_no_of_truck));
            focusView = headerText;
            hasError = true;
        } else if (Integer.parseInt(requestedTruckCount) > 10) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(getString(R.string.trucks_can_not_exceed));
            focusView = headerText;
            hasError = true;
        }

        // Position 0 is treated as no choice, and the stored code must also be non-zero. Both
        // conditions are needed to pass.
        if (dispatchSpinner.getSelectedItemPosition() == 0 || pickupCode == 0) {
            dropLabel.setVisibility(View.VISIBLE);
            dropLabel.setText(getString(R.string.provide_weight));
            focusView = dispatchSpinner;
            hasError = true;
        } else {
            dropLabel.setVisibility(View.GONE);
        }
        if (dispatchDate.isEmpty()) {
            dateError.setVisibility(View.VISIBLE);
            dateError.setText(R.string.provide_date);
            dateError.setTextSize(12);
            focusView = dateField;
            hasError = true;
        } else {
            dateError.setVisibility(View.GONE);
        }

        // Runs after the dispatchDate check and writes the same dateError view, so in edit mode
        // this outcome decides whether the message stays visible. A hasError set earlier stays
        // set.
        if (isEditing) {
            if (dateList.size() == 0) {
                dateError.setVisibility(View.VISIBLE);
                dateError.setText(R.string.provide_date);
                dateError.setTextSize(12);
                focusView = dateField;
                hasError = true;
            } else {
                dateError.setVisibility(View.GONE);
            }
        }
        // 0 means no body type chosen.
        if (bodyTypeCode == 0) {
            bodyTypeError.setVisibility(View.VISIBLE);
            bodyTypeError.setText(getString(R.string.please_choose_body_type));
            bodyTypeError.setTextSize(12);
            focusView = bodyTypeText;
            hasError = true;
        } else {
            bodyTypeError.setVisibility(View.GONE);
        }

        if (thirdSpinner.getSelectedItemPosition() == 0 || truckTypeId == 0) {
            destinationLabel.setVisibility(View.VISIBLE);
            destinationLabel.setText(getString(R.string.provide_truck_type));
            focusView = thirdSpinner;
            hasError = true;
        }
        if (categorySpinner.getSelectedItemPosition() == 0 || bodyTypeCode2 == 0) {
            firstLabel2.setVisibility(View.VISIBLE);
            firstLabel2.setText(getString(R.string.provide_material));
            focusView = categorySpinner;
            hasError = true;
        }
        // Only stops whose layout is visible are required. Slots run 5 down to 1, so the
        // lowest-numbered empty slot ends up with focus.
        if (addDestinationCityLayout5.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst5Address)) {
                destinationCityErrorFive.setVisibility(View.VISIBLE);
                destinationCityErrorFive.setText("Please Provide Destination City");
                focusView = destinationLayout5;
                hasError = true;
            } else {
                destinationCityErrorFive.setVisibility(View.GONE);
            }
        }
        if (addDestinationCityLayout4.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst4Address)) {
                destinationCityErrorFour.setVisibility(View.VISIBLE);
                destinationCityErrorFour.setText("Please Provide Destination City");
                focusView = destinationLayout4;
                hasError = true;
            } else {
                destinationCityErrorFour.setVisibility(View.GONE);
            }
        }
        if (addDestinationCityLayout3.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst3Address)) {
                destinationCityErrorThree.setVisibility(View.VISIBLE);
                destinationCityErrorThree.setText("Please Provide Destination City");
                focusView = destinationLayout3;
                hasError = true;
            } else {
                destinationCityErrorThree.setVisibility(View.GONE);
            }
        }
        if (addDestinationCityLayout2.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst2Address)) {
                destinationCityErrorTwo.setVisibility(View.VISIBLE);
                destinationCityErrorTwo.setText("Please Provide Destination City");
                focusView = destinationLayout2;
                hasError = true;
            } else {
                destinationCityErrorTwo.setVisibility(View.GONE);
            }
        }


        if (addDestinationCityLayout1.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst1Address)) {
                destinationCityErrorOne.setVisibility(View.VISIBLE);
                destinationCityErrorOne.setText("Please Provide Destination City");
                focusView = destinationLayout1;
                hasError = true;
            } else {
                destinationCityErrorOne.setVisibility(View.GONE);
            }
        }

        // Source slots are checked after destination slots, so an empty source slot takes focus
        // over any destination error.
        if (addSourceCityLayout5.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src5Address)) {
                sourceCityErrorFive.setVisibility(View.VISIBLE);
                sourceCityErrorFive.setText("Please Provide Source City");
                focusView = sourceLayout5;
                hasError = true;
            } else {
                sourceCityErrorFive.setVisibility(View.GONE);
            }
        }
        if (addSourceCityLayout4.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src4Address)) {
                sourceCityErrorFour.setVisibility(View.VISIBLE);
                sourceCityErrorFour.setText("Please Provide Source City");
                focusView = sourceLayout4;
                hasError = true;
            } else {
                sourceCityErrorFour.setVisibility(View.GONE);
            }
        }
        if (addSourceCityLayout3.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src3Address)) {
                sourceCityErrorThree.setVisibility(View.VISIBLE);
                sourceCityErrorThree.setText("Please Provide Source City");
                focusView = sourceLayout3;
                hasError = true;
            } else {
                sourceCityErrorThree.setVisibility(View.GONE);
            }
        }
        if (addSourceCityLayout2.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src2Address)) {
                sourceCityErrorTwo.setVisibility(View.VISIBLE);
                sourceCityErrorTwo.setText("Please Provide Source City");
                focusView = sourceLayout2;
                hasError = true;
            } else {
                sourceCityErrorTwo.setVisibility(View.GONE);
            }
        }
        if (addSourceCityLayout1.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src1Address)) {
                sourceCityErrorOne.setVisibility(View.VISIBLE);
                sourceCityErrorOne.setText("Please Provide Source City");
                focusView = sourceLayout1;
                hasError = true;
            } else {
                sourceCityErrorOne.setVisibility(View.GONE);
            }
        }

        // focusView is non-null here because every branch that sets hasError also sets it.
        if (hasError) {
            focusView.requestFocus();
        } else {
            // Stops are appended in slot order 1 to 5, independent of the reverse order used for
            // checking. Hidden slots are left out entirely, so the array can be shorter than five.
            sourceRequest = new JsonArray();
            if (addSourceCityLayout1.getVisibility() == View.VISIBLE) {
                JsonObject one = new JsonObject();
                // Gson stores a null String as JSON null, so city, area, state, country and
                // pincode go out as null when never filled. Only the address was required above.
                one.addProperty("CityName", src1City);
                one.addProperty("AreaName", src1Area);
                one.addProperty("StateName", src1State);
                one.addProperty("CountryName", src1Country);
                one.addProperty("Pincode", src1Pincode);
                one.addProperty("FullAddress", src1Address);
                // Weight is the trimmed field text, sent as a string. An empty field is sent as
                // "", and a null Editable throws NullPointerException.
                one.addProperty("Weight", Objects.requireNonNull(sourceWeightField1.getText()).toString().trim());
                sourceRequest.add(one);
            }
            if (addSourceCityLayout2.getVisibility() == View.VISIBLE) {
                JsonObject two = new JsonObject();
                two.addProperty("CityName", src2City);
                two.addProperty("AreaName", src2Area);
                two.addProperty("StateName", src2State);
                two.addProperty("CountryName", src2Country);
                two.addProperty("Pincode", src2Pincode);
                two.addProperty("FullAddress", src2Address);
                two.addProperty("Weight", Objects.requireNonNull(sourceWeightField2.getText()).toString().trim());
                sourceRequest.add(two);
            }
            if (addSourceCityLayout3.getVisibility() == View.VISIBLE) {
                JsonObject three = new JsonObject();
                three.addProperty("CityName", src3City);
                three.addProperty("AreaName", src3Area);
                three.addProperty("StateName", src3State);
                three.addProperty("CountryName", src3Country);
                three.addProperty("Pincode", src3Pincode);
                three.addProperty("FullAddress", src3Address);
                three.addProperty("Weight", Objects.requireNonNull(sourceWeightField3.getText()).toString().trim());
                sourceRequest.add(three);
            }

            if (addSourceCityLayout4.getVisibility() == View.VISIBLE) {
                JsonObject four = new JsonObject();
                four.addProperty("CityName", src4City);
                four.addProperty("AreaName", src4Area);
                four.addProperty("StateName", src4State);
                four.addProperty("CountryName", src4Country);
                four.addProperty("Pincode", src4Pincode);
                four.addProperty("FullAddress", src4Address);
                four.addProperty("Weight", Objects.requireNonNull(sourceWeightField4.getText()).toString().trim());
                sourceRequest.add(four);
            }
            if (addSourceCityLayout5.getVisibility() == View.VISIBLE) {
                JsonObject five = new JsonObject();
                five.addProperty("CityName", src5City);
                five.addProperty("AreaName", src5Area);
                five.addProperty("StateName", src5State);
                five.addProperty("CountryName", src5Country);
                five.addProperty("Pincode", src5Pincode);
                five.addProperty("FullAddress", src5Address);
                five.addProperty("Weight", Objects.requireNonNull(sourceWeightField5.getText()).toString().trim());
                sourceRequest.add(five);
            }

            // Same layout as sourceRequest; the two arrays are built independently, and either may
            // be empty.
            destRequest = new JsonArray();
            if (addDestinationCityLayout1.getVisibility() == View.VISIBLE) {
                JsonObject one = new JsonObject();
                one.addProperty("CityName", dst1City);
                one.addProperty("AreaName", dst1Area);
                one.addProperty("StateName", dst1State);
                one.addProperty("CountryName", dst1Country);
                one.addProperty("Pincode", dst1Pincode);
                one.addProperty("FullAddress", dst1Address);
                one.addProperty("Weight", Objects.requireNonNull(destinationWeightField1.getText()).toString().trim());
                destRequest.add(one);
            }
            if (addDestinationCityLayout2.getVisibility() == View.VISIBLE) {
                JsonObject two = new JsonObject();
                two.addProperty("CityName", dst2City);
                two.addProperty("AreaName", dst2Area);
                two.addProperty("StateName", dst2State);
                two.addProperty("CountryName", dst2Country);
                two.addProperty("Pincode", dst2Pincode);
                two.addProperty("FullAddress", dst2Address);
                two.addProperty("Weight", Objects.requireNonNull(destinationWeightField2.getText()).toString().trim());
                destRequest.add(two);
            }
            if (addDestinationCityLayout3.getVisibility() == View.VISIBLE) {
                JsonObject three = new JsonObject();
                three.addProperty("CityName", dst3City);
                three.addProperty("AreaName", dst3Area);
                three.addProperty("StateName", dst3State);
                three.addProperty("CountryName", dst3Country);
                three.addProperty("Pincode", dst3Pincode);
                three.addProperty("FullAddress", dst3Address);
                three.addProperty("Weight", Objects.requireNonNull(destinationWeightField3.getText()).toString().trim());
                destRequest.add(three);
            }

            if (addDestinationCityLayout4.getVisibility() == View.VISIBLE) {
                JsonObject four = new JsonObject();
                four.addProperty("CityName", dst4City);
                four.addProperty("AreaName", dst4Area);
                four.addProperty("StateName", dst4State);
                four.addProperty("CountryName", dst4Country);
                four.addProperty("Pincode", dst4Pincode);
                four.addProperty("FullAddress", dst4Address);
                four.addProperty("Weight", Objects.requireNonNull(destinationWeightField4.getText()).toString().trim());
                destRequest.add(four);
            }
            if (addDestinationCityLayout5.getVisibility() == View.VISIBLE) {
                JsonObject five = new JsonObject();
                five.addProperty("CityName", dst5City);
                five.addProperty("AreaName", dst5Area);
                five.addProperty("StateName", dst5State);
                five.addProperty("CountryName", dst5Country);
                five.addProperty("Pincode", dst5Pincode);
                five.addProperty("FullAddress", dst5Address);
                five.addProperty("Weight", Objects.requireNonNull(destinationWeightField5.getText()).toString().trim());
                destRequest.add(five);
            }
            // In edit mode the date comes from dateList, which the check above guaranteed is
            // non-empty. Otherwise dispatchDate is sent.
            if (isEditing){
                // Both 0 and 1 map to the first entry. dateIndex must not exceed dateList.size(),
                // or get() throws.
                if (dateIndex == 0){
                    submitLoad(dateList.get(dateIndex));
                }else {
                    submitLoad(dateList.get(dateIndex - 1));
                }
            }else {
                submitLoad(dispatchDate);
            }
        }
    }



    /**
     * Validation for the part-load form. Like validateAndSubmit, it shows every failure and
     * focuses the field of the last failing check, here the destLocationInput check when it fails.
     */
    private void validateLocationInputs() {
        originSuggestion.setError(null);
        cityAutoComplete.setError(null);
        boolean hasError = false;
        View focusView = null;

        // Position 0 of each spinner is treated as no selection. These three error views are never
        // hidden in this method.
        if (partLoadWeightSpinner.getSelectedItemPosition() == 0) {
            partLoadWeightError.setVisibility(View.VISIBLE);
            partLoadWeightError.setText(R.string.provide_weight);
            partLoadWeightError.setTextSize(12);
            focusView = partLoadWeightSpinner;
            hasError = true;
        }
        if (cargoSpinner.getSelectedItemPosition() == 0) {
            materialError2.setVisibility(View.VISIBLE);
            materialError2.setText(R.string.provide_material);
            materialError2.setTextSize(12);
            focusView = cargoSpinner;
            hasError = true;
        }
        if (packingSpinner.getSelectedItemPosition() == 0) {
            partLoadPickupTypeError.setVisibility(View.VISIBLE);
            partLoadPickupTypeError.setText(R.string.provide_pickup_type);
            partLoadPickupTypeError.setTextSize(12);
            focusView = packingSpinner;
            hasError = true;
        }

        // An empty pincode is allowed. Text is trimmed only for this emptiness test.
        if (!Objects.requireNonNull(destinationField.getText()).toString().trim().isEmpty()) {
            // Exactly 6 characters passes without consulting any flag. Other lengths fail unless
            // sourcePincodeValid is true; e.g. "41100" fails while the flag is false.
            if (destinationField.getText().length() != 6) {
                if (!sourcePincodeValid) {
                    destinationField.setError(getText(R.string.invalid_pincode));
                    destinationField.setErrorColor(Color.parseColor("#CC0000"));
                    focusView = destinationField;
                    hasError = true;
                }
            }
        }

        // Not trimmed, so whitespace-only text counts as provided and falls through to the city id
        // test.
        if (TextUtils.isEmpty(destinationAutoComplete.getText().toString())) {
            destinationAutoComplete.setError(getText(R.string.provide_loaction));
            destinationAutoComplete.setErrorColor(Color.parseColor("#CC0000"));
            focusView = destinationAutoComplete;
            hasError = true;
        } else if (destinationCityId == 0) {
            destinationAutoComplete.setError(getText(R.string.invalid_city));
            destinationAutoComplete.setErrorColor(Color.parseColor("#CC0000"));
            focusView = destinationAutoComplete;
            hasError = true;
        }
        // Same rule as the first pincode field, but gated by destPincodeValid.
        if (!Objects.requireNonNull(destPincodeInput.getText()).toString().trim().isEmpty()) {
            if (destPincodeInput.getText().length() != 6) {
                if (!destPincodeValid) {
                    destPincodeInput.setError(getText(R.string.invalid_pincode));
                    destPincodeInput.setErrorColor(Color.parseColor("#CC0000"));
                    focusView = destPincodeInput;
                    hasError = true;
                }
            }
        }
        if (TextUtils.isEmpty(destLocationInput.getText().toString())) {
            destLocationInput.setError(getText(R.string.provide_loaction));
            destLocationInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = destLocationInput;
            hasError = true;
        } else if (destLocationCityId == 0) {
            destLocationInput.setError(getText(R.string.invalid_city));
            destLocationInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = destLocationInput;
            hasError = true;
        }

        // Submission happens only when every check above passed.
        if (hasError) {
            focusView.requestFocus();
        } else {
            submitPartLoad();
        }
    }
}
