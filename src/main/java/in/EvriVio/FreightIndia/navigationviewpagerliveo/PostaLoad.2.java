package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import toast.ToastHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.AppUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostaLoad extends Fragment{

	static TextView scheduleInfoText;
	private static DateListAdapter dateAdapter;
	private static RecyclerView dateRecycler;
	private static Button addDateButton;
	private static Button addMoreDateButton;
    public static EditText dateInputField;
    public static EditText pickupDateInput;
	/**
	 * These lists are static, so their contents are shared by every PostaLoad instance and outlive
	 * a single fragment view.
	 */
	static final ArrayList<String> dateSlots = new ArrayList<>();
	static final ArrayList<String> pendingDates = new ArrayList<>();
	static final ArrayList<String> dateList = new ArrayList<>();
	static final ArrayList <String> formattedScheduleDates = new ArrayList<>();
	public static String dispatchDate = "", pickupDate = "";
	public static String bodyDetail = "";

	AutocompleteSupportFragment sourceCityFragment, destinationPlaceFragment, destinationCityFragment;
	TextView dateLabel, clockText, dateMandatoryLabel, secondDateLabel, headerText,
			pickupLabel, dropLabel, destinationLabel, selectDieselPump, selectTruckDriver;
	Button  submitButton, cancelButton;
	Spinner hoursSpinner, minutesSpinner, bodyTypeSpinner, categorySpinner, loadSpinner, dispatchSpinner,
			packingSpinner, partLoadWeightSpinner, loadingTypeSpinner, partLoadRequirementSpinner;
	ImageView firstDateIcon, secondDateIcon, cargoIcon;
	JsonArray requestData;
	MaterialEditText destPincodeInput, otherPaymentField, partLoadMaterialRemarkField, fullLoadRemarkField, otherTypeInput;
	RadioGroup dateOptionGroup, dateTypeGroup;
	LinearLayout weekDaysLayout, addSourceCityLayout1, addSourceCityLayout2, addSourceCityLayout3, addSourceCityLayout4,
			addSourceCityLayout5, clockLayout, partLoadLayout, dateSelectLayout, addDestinationCityLayout1,
			addDestinationCityLayout2, addDestinationCityLayout3, addDestinationCityLayout4, addDestinationCityLayout5,
			containerLayout;
	CheckBox chSunCheckBox, chMonCheckBox,chTueCheckBox, chWedCheckBox, chThuCheckBox, chFriCheckBox, chSatCheckBox;
	ProgressDialog progressDialog;
	String savedDispatchDate;
	MaterialAutoCompleteTextView destinationAutoComplete, cityAutoComplete, originSuggestion, destLocationInput,autoCompleteField;
	int packingCode, partLoadWeightCode;
	int count = 0, categoryCode = 0, pickupCode = 0, bodyTypeCode2 = 0, destinationCityId = 0, cityCode = 0,
			dateOptionIndex = 0;
	boolean dispatchEnabled = true, dateFilled = false, isDateSelectMode = true;
	int originPlaceIndex = 0, destinationPlaceIndex = 0;
    Activity hostActivity = null;
	boolean isScheduleMode = false;
	ArrayList<String> specialIds = new ArrayList<>();
	ArrayList<String> specialNames = new ArrayList<>();

    private boolean onAddDateTouch(View view, MotionEvent event) {
        // Reacting only to ACTION_UP opens the picker once per tap instead of on every down and
        // move event.
        if(event.getAction() == MotionEvent.ACTION_UP){
            showDatePicker2();
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }

    private boolean onAddMoreDateTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            showDatePicker2();
        }return false;
    }

    private void showScheduleDialog() {
        Dialog dateDialog = new Dialog(hostActivity,in.EvriVio.FreightIndia.R.style.MyDialog);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.setContentView(in.EvriVio.FreightIndia.R.layout.select_schedule_popup);
        addDateButton = dateDialog.findViewById(in.EvriVio.FreightIndia.R.id.add__date);
        addMoreDateButton = dateDialog.findViewById(in.EvriVio.FreightIndia.R.id.add_more_date);
        dateRecycler = dateDialog.findViewById(in.EvriVio.FreightIndia.R.id.date_recycler);
        Button sbmit = dateDialog.findViewById(in.EvriVio.FreightIndia.R.id.submit_date);
        // With at least one slot already present, the "add more" button replaces the first "add"
        // button. Both open the same picker.
        if(dateSlots.size() >=1 ){
            addDateButton.setVisibility(View.GONE);
            addMoreDateButton.setVisibility(View.VISIBLE);
        }else{
            addDateButton.setVisibility(View.VISIBLE);
            addMoreDateButton.setVisibility(View.GONE);
        }
        // The list is attached only when there are pending dates. On an empty list the recycler
        // keeps whatever adapter it had, or none.
        if(pendingDates.size()>=1){
            dateAdapter = new DateListAdapter(getActivity(),pendingDates);
            dateRecycler.setAdapter(dateAdapter);
            dateRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        addDateButton.setOnTouchListener((view, event) -> onAddDateTouch(view, event));

        addMoreDateButton.setOnTouchListener((view, event) -> onAddMoreDateTouch(view, event));
        sbmit.setOnClickListener(view -> onScheduleDatesConfirmed(dateDialog, view));
        // Tapping outside does not close the dialog; only the submit button dismisses it.
        dateDialog.setCanceledOnTouchOutside(false);
        dateDialog.show();
        }

    // Converts the picked "MM dd yyyy" dates to "dd/MM/yyyy" for display
    private void onScheduleDatesConfirmed(Dialog dateDialog, View view) {
        dateDialog.dismiss();
        String schedule_date;
        // Cleared first so that confirming again rebuilds the list instead of appending
        // duplicates.
        formattedScheduleDates.clear();
        for (int i = 0; i < dateList.size(); i++) {
            schedule_date = dateList.get(i);
            DateFormat format = new SimpleDateFormat("MM dd yyyy");
            Date date = null;
            try {
                date = format.parse(schedule_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DateFormat scheduleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            formattedScheduleDates.add(scheduleDateFormat.format(date));
        }
        if(formattedScheduleDates.size()!=0) {
            // ArrayList.toString yields a bracketed, comma-separated list, e.g. "[d1, d2]". With
            // no dates, the prompt text is shown instead.
            dateInputField.setText(formattedScheduleDates.toString());
        }else{
            dateInputField.setText(hostActivity.getString(in.EvriVio.FreightIndia.R.string.select_schedule_date));
        }
    }

    private void populateSpecialSpinner() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(hostActivity,
				in.EvriVio.FreightIndia.R.layout.custom_spinner, specialNames);
		dispatchSpinner.setAdapter(arrayAdapter);
		if (pickupCode != 0) {
			// specialIds and specialNames must be parallel lists in the same order, so the id's
			// index picks the matching name. pickupCode 0 means nothing is preselected.
			dispatchSpinner.setSelection(specialIds.indexOf(String.valueOf(pickupCode)));
		}
	}

	private void onDateTypeChecked(RadioGroup radioGroup, int i) {
		View radioButton = dateTypeGroup.findViewById(i);
		// The position within the group picks the mode, so the child order in the layout must
		// match these cases.
		int radioId = dateTypeGroup.indexOfChild(radioButton);
		switch (radioId) {
			case 0:
				// Entering this mode clears the part-load fields and codes, and resets both dates
				// to today. Values from the hidden form are not carried over.
				dateSelectLayout.setVisibility(View.VISIBLE);
				partLoadLayout.setVisibility(View.GONE);
				isDateSelectMode = true;
				originSuggestion.setText("");
				originPlaceIndex = 0;
				destLocationInput.setText("");
				destinationPlaceIndex = 0;
				partLoadMaterialRemarkField.setText("");
				fullLoadRemarkField.setText("");
				packingSpinner.setSelection(0);
				packingCode = 0;
				Calendar calendar = Calendar.getInstance();
				String today = new SimpleDateFormat("d/M/yyyy").format(calendar.getTime());
				pickupDateInput.setText(today);
				pickupDate = dispatchDate = new SimpleDateFormat("M d yyyy").format(calendar.getTime());
				otherTypeInput.setText("");
				otherTypeInput.setVisibility(View.GONE);
				loadingTypeSpinner.setSelection(0);
				partLoadWeightSpinner.setSelection(0);
				partLoadWeightCode = 0;
				break;
			case 1:
                // Entering this mode clears the city fields and the category and pickup codes, and
                // puts their spinners back at the first entry.
                dateSelectLayout.setVisibility(View.GONE);
                partLoadLayout.setVisibility(View.VISIBLE);
                isDateSelectMode = false;
                destinationAutoComplete.setText("");
                destinationCityId = 0;
                cityAutoComplete.setText("");
                cityCode = 0;
                categoryCode = 0;
                pickupCode = 0;
                categorySpinner.setSelection(0);
                dispatchSpinner.setSelection(0);
                break;
		}
	}

	// Option 0: dispatch date, option 1: schedule dates, option 2: dispatch date with the date icons shown
	private void onDateOptionChecked(View view, RadioGroup radioGroup, int i) {
		View radioButton = dateOptionGroup.findViewById(i);
		// Branches on the button's position in the group, not its view id, so reordering the radio
		// buttons in the layout changes which case runs.
		int optionIndex = dateOptionGroup.indexOfChild(radioButton);
		switch (optionIndex) {
			case 0:
				dateInputField.setText(getString(in.EvriVio.FreightIndia.R.string.select_dispatch_date));
				dropLabel.setVisibility(View.GONE);
				secondDateLabel.setVisibility(View.GONE);
				addDestinationCityLayout1.setVisibility(View.GONE);
				addDestinationCityLayout2.setVisibility(View.GONE);
				addDestinationCityLayout3.setVisibility(View.GONE);
				addDestinationCityLayout4.setVisibility(View.GONE);
				addDestinationCityLayout5.setVisibility(View.GONE);
				addSourceCityLayout1.setVisibility(View.GONE);
				addSourceCityLayout2.setVisibility(View.GONE);
				addSourceCityLayout3.setVisibility(View.GONE);
				addSourceCityLayout4.setVisibility(View.GONE);
				addSourceCityLayout5.setVisibility(View.GONE);
				pickupLabel.setVisibility(View.GONE);
				scheduleInfoText.setVisibility(View.GONE);
				dispatchDate = "";
				isScheduleMode = false;
				dateInputField.setVisibility(View.VISIBLE);
				weekDaysLayout.setVisibility(View.GONE);
				firstDateIcon.setVisibility(View.GONE);
				secondDateIcon.setVisibility(View.GONE);
				dateMandatoryLabel.setText(in.EvriVio.FreightIndia.R.string.dispatch_date_mandot);
				dateOptionIndex = 0;
				dispatchEnabled = true;
				dateFilled = false;
				chSunCheckBox.setChecked(false);
				chMonCheckBox.setChecked(false);
				chTueCheckBox.setChecked(false);
				chWedCheckBox.setChecked(false);
				chThuCheckBox.setChecked(false);
				chFriCheckBox.setChecked(false);
				chSatCheckBox.setChecked(false);
				// This overwrites the prompt set at the top of this case, so the field ends up
				// showing today unless a saved date replaces it below.
				Calendar calendar = Calendar.getInstance();
				String today = new SimpleDateFormat("d/M/yyyy").format(calendar.getTime());
				dateInputField.setText(today);
				pickupDateInput.setText(today);
				// Dispatch and pickup dates are kept unpadded as "M d yyyy", while schedule dates
				// are parsed with "MM dd yyyy". SimpleDateFormat parsing accepts both padded and
				// unpadded numbers.
				pickupDate = dispatchDate = new SimpleDateFormat("M d yyyy").format(calendar.getTime());
				partLoadRequirementSpinner = (Spinner) view.findViewById(in.EvriVio.FreightIndia.R.id.partLoadRequirment);
				// Guards against null, an empty string and the literal text "null" before the
				// string is cut at "T".
				if (savedDispatchDate != null && !savedDispatchDate.isEmpty() && !savedDispatchDate.equals("null")) {
					// The saved value is expected to hold a "T" between the date and time parts
					// (server form "yyyy-MM-dd'T'…"). Cutting at the last "T" leaves "yyyy-MM-dd",
					// which is then reformatted to "MM dd yyyy".
					dispatchDate = savedDispatchDate.substring(0, savedDispatchDate.lastIndexOf("T"));
					DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
					DateFormat targetFormat = new SimpleDateFormat("MM dd yyyy");
					try {
						dispatchDate = targetFormat.format(serverFormat.parse(dispatchDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					DateFormat parseFormat = new SimpleDateFormat("MM dd yyyy");
					Date savedDate = null;
					try {
						savedDate = parseFormat.parse(dispatchDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// A saved date in the past falls back to today
					if (new Date().after(savedDate)) {
						Calendar now = Calendar.getInstance();
						String currentDate = new SimpleDateFormat("d/M/yyyy").format(now.getTime());
						dateInputField.setText(currentDate);
						dispatchDate = new SimpleDateFormat("M d yyyy").format(now.getTime());
					} else {
						// The field shows the raw saved string through AppUtil.formatIsoDateSlash,
						// while dispatchDate keeps the "MM dd yyyy" form built above.
						dateInputField.setText(AppUtil.formatIsoDateSlash(savedDispatchDate));
					}
				}
				break;
			case 1:
				// Schedule mode marks the date as filled and turns dispatch off, since the dates
				// come from the schedule dialog instead.
				isScheduleMode = true;
				dateInputField.setText(getString(in.EvriVio.FreightIndia.R.string.select_schedule_date));
				dateInputField.setVisibility(View.VISIBLE);
				weekDaysLayout.setVisibility(View.GONE);
				addDestinationCityLayout1.setVisibility(View.GONE);
				addDestinationCityLayout2.setVisibility(View.GONE);
				addDestinationCityLayout3.setVisibility(View.GONE);
				addDestinationCityLayout4.setVisibility(View.GONE);
				addDestinationCityLayout5.setVisibility(View.GONE);
				addSourceCityLayout1.setVisibility(View.GONE);
				addSourceCityLayout2.setVisibility(View.GONE);
				addSourceCityLayout3.setVisibility(View.GONE);
				addSourceCityLayout4.setVisibility(View.GONE);
				addSourceCityLayout5.setVisibility(View.GONE);
				scheduleInfoText.setVisibility(View.VISIBLE);
				firstDateIcon.setVisibility(View.GONE);
				secondDateIcon.setVisibility(View.GONE);
				dateMandatoryLabel.setText(in.EvriVio.FreightIndia.R.string.schedule_date_mandot);
				dateOptionIndex = 0;
				dispatchEnabled = false;
				dateFilled = true;
				chSunCheckBox.setChecked(false);
				chMonCheckBox.setChecked(false);
				chTueCheckBox.setChecked(false);
				chWedCheckBox.setChecked(false);
				chThuCheckBox.setChecked(false);
				chFriCheckBox.setChecked(false);
				chSatCheckBox.setChecked(false);
				break;
			case 2:
				dateInputField.setText(getString(in.EvriVio.FreightIndia.R.string.select_dispatch_date));
				isScheduleMode = false;
				dispatchDate = "";
				dropLabel.setVisibility(View.GONE);
				secondDateLabel.setVisibility(View.GONE);
				addDestinationCityLayout1.setVisibility(View.GONE);
				addDestinationCityLayout2.setVisibility(View.GONE);
				addDestinationCityLayout3.setVisibility(View.GONE);
				addDestinationCityLayout4.setVisibility(View.GONE);
				addDestinationCityLayout5.setVisibility(View.GONE);
				addSourceCityLayout1.setVisibility(View.GONE);
				addSourceCityLayout2.setVisibility(View.GONE);
				addSourceCityLayout3.setVisibility(View.GONE);
				addSourceCityLayout4.setVisibility(View.GONE);
				addSourceCityLayout5.setVisibility(View.GONE);
				pickupLabel.setVisibility(View.GONE);
				scheduleInfoText.setVisibility(View.GONE);
				dateInputField.setVisibility(View.VISIBLE);
				weekDaysLayout.setVisibility(View.GONE);
				// This option matches option 0 except that the two date icons are shown and the
				// field starts on the prompt, not today.
				firstDateIcon.setVisibility(View.VISIBLE);
				secondDateIcon.setVisibility(View.VISIBLE);
				dateMandatoryLabel.setText(in.EvriVio.FreightIndia.R.string.dispatch_date_mandot);
				dateOptionIndex = 0;
				dispatchEnabled = true;
				dateFilled = true;
				break;
		}
	}

    private void onNoPreferenceChecked(RadioButton selectDieselPump, RadioButton selectTruckDriverRadio, RadioButton noPreferenceRadio, CompoundButton compoundButton, boolean b) {
        // Acts only when this button becomes checked, so unchecking it leaves bodyTypeCode2 and
        // bodyDetail as they were. The other two options are unchecked here by hand.
        if (b) {
            bodyTypeCode2 = AppUtil.RequestCodes.codeStart;
            bodyDetail = getString(in.EvriVio.FreightIndia.R.string.no_preference);
            selectDieselPump.setChecked(false);
            selectTruckDriverRadio.setChecked(false);
            noPreferenceRadio.setChecked(true);

        }
    }

	private void loadSpecialPreferences() {

		// One progress dialog is reused across retries. It is shown only while the activity is not
		// finishing, to avoid showing a window on a closing activity.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(hostActivity);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(in.EvriVio.FreightIndia.R.string.please_wait_colon));
		if (!requireActivity().isFinishing()) {
			progressDialog.show();
		}
		String id = AppUtil.prefs.getUserId();
		String loginId = AppUtil.prefs.getLoginId();
		JsonObject jsonData= new ApiRequestBuilder().buildSummaryRequest(id, loginId);
		ApiCall<JsonObject> call = ApiClient.getClient().create(ApiService.class)
				.post(ConfigForAPIURL.viewSpecialCustomerAndBillingPref, jsonData);
		call.enqueue(new ApiCallback<JsonObject>() {
			@Override
			public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
				// Dismissed only if still showing and the activity is alive. A retry may have
				// reused the same dialog.
				if (!hostActivity.isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				JsonObject body = response.body();
				if (response.code() == 200) {
					try {
						JSONObject responseObject = new ApiRequestBuilder().decryptResponse(body);
						if (responseObject.getBoolean("IsValid")) {
							if (responseObject.getBoolean("IsAuthorisedUser")) {
								JSONArray special = new JSONArray(responseObject.getString("SpecialAndBillingPref"));
								// Only the first element decides the clock controls. An empty
								// array leaves their visibility unchanged.
								if (special.length() > 0) {
									if (special.getJSONObject(0).getBoolean("isAllowedToSpecialCustomer")) {
										hoursSpinner.setVisibility(View.VISIBLE);
										minutesSpinner.setVisibility(View.VISIBLE);
										clockLayout.setVisibility(View.VISIBLE);
										clockText.setVisibility(View.VISIBLE);
									// Clock times are loaded only for users allowed as special
									// customers, after the controls are made visible.
									loadClockTimes();
									} else {
										hoursSpinner.setVisibility(View.GONE);
										minutesSpinner.setVisibility(View.GONE);
										clockLayout.setVisibility(View.GONE);
										clockText.setVisibility(View.GONE);
									}
								}
							} else {
								// An unauthorised user is logged out, then every activity in the
								// task is closed with finishAffinity.
								AppUtil.logoutUser(hostActivity);
								ToastHelper.makeText(hostActivity, responseObject.getString("Message"),
										Toast.LENGTH_SHORT).show();
								hostActivity.finishAffinity();
							}
						} else {
							ToastHelper.makeText(hostActivity, responseObject.getString("Message"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any non-200 status offers a retry, which calls this method again from the
					// start, or a cancel that closes every activity in the task.
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText(response.message() + " - " + response.code());
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				}
			}

			@Override
			public void onFailure(ApiCall<JsonObject> call, Throwable t) {
				if (!hostActivity.isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// SocketTimeoutException is a subclass of IOException, so this branch must stay
				// ahead of the IOException branch or timeouts would get the generic connection
				// message.
				if (t instanceof SocketTimeoutException) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Connection Timeout");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				} else if (t instanceof com.android.volley.NoConnectionError) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Check your internet connection");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				} else if (t instanceof IOException) {
					// network error
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Check your internet connection");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				} else if (call.isCanceled()) {
					System.out.println("Call was cancelled forcefully");
				} else {
					System.out.println("Network Error :: " + t.getLocalizedMessage());
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Network Error : " + t.getLocalizedMessage());
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				}
			}
		});

	}

}
