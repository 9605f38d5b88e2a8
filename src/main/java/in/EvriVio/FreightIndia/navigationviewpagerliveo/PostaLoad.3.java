package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import toast.ToastHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that collects and posts full-load and part-load requests. The static fields hold
 * account flags and the pickup date for every instance, so a value set through one instance is
 * seen by all of them.
 */
public class PostaLoad extends Fragment {
	public static EditText dateInputField;
	Activity hostActivity = null;
	ProgressDialog progressDialog;

	Context context;
	LinearLayout detailsPanel, bottomLayout, addDestinationCityLayout1, addDestinationCityLayout2, addDestinationCityLayout3,
			addSourceCityLayout1, addSourceCityLayout2, addSourceCityLayout3, addSourceCityLayout4, addSourceCityLayout5, clockLayout, containerLayout;
	TextView dropLabel, firstLabel, detailsLabelTwo, sourceCityErrorFour, headerText, destCityError, firstLabel2, dateLabel2, dateMandatoryLabel, dateHint;
	ImageView cargoIcon;
	Button truckCountButton1, truckCountButton3, truckCountButton4, truckCountButton5, submitButton;
	MaterialAutoCompleteTextView originSuggestion, destinationAutoComplete, sourceCity1, sourceCity2, sourceCity3, sourceCity4, sourceCity5, cityAutoComplete;
	MaterialEditText destPincodeInput, destinationField, sourceWeightField1, sourceWeightField2, firstEditText, amountField, sourceWeightField5,
			partLoadMaterialRemarkField, fullLoadRemarkField;
	Button cancelButton;
	int dateOptionIndex;
	Spinner cargoSpinner, dispatchSpinner, countrySpinner, partLoadWeightSpinner, timeSpinner, hoursSpinner, minutesSpinner, categorySpinner, partLoadTimeSpinner,
			thirdSpinner;
	CheckBox chMonCheckBox, checkBox, preselectCheckBox;

	boolean isEditing = false, isUpdating = false;
	String weightLabel, dropTimeText, loadIdentifier, requestedTruckCount = "1";
	int lastSelectedPosition = -1, purchaseId = 0, partLoadDestinationCityId = 0, partLoadSourceCityId = 0, rateIndex, pendingCount,
			sourceCityId1, sourceCityId2, sourceCityId3, sourceCityId4, sourceCityId5,
			count = 0, stepIndex = 0, truckTypeId, bodyTypeCode2 = 0;
	static int accountType = 0;
	static boolean hasPreferredTransporter = false, isSubscribed = false, isPremium = false;
	public static String pickupDate = "";

	MaterialAutoCompleteTextView partLoadSourceCity;
	int originPlaceIndex = 0, destinationCityId = 0, dispatchOptionIndex = 0;
	JsonArray gson = new JsonArray(), sourceRequest, destRequest;
	int sourceIndex = 0;
	int pickupCode = 0, bodyTypeCode = 0;

	AutocompleteSupportFragment sourceCityFragment1, destinationPlaceFragment, sourceCityFragment3, sourceCityFragment4, sourceCityFragment5;
	int loadPostId;
	Toast toast = null;
	String sourceDistrict = null, sourceArea = null, extraValue1 = null, extraValue2 = null, extraValue3 = null, sourceCity = null,
			src1City = null, extraValue4 = null, extraValue5 = null, extraValue6 = null, extraValue7 = null, extraValue8 = null,
			extraValue9 = null;

	/**
	 * Each truck-count handler stores its count as a string for the request, gives its own button
	 * the selected background and gives the other four the default one.
	 */
	private void selectTruckCount1(View view) {
		requestedTruckCount = "1";
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	/**
	 * Here submitButton carries the selected background for a count of 2, so every other count
	 * handler resets submitButton along with the remaining count buttons.
	 */
	private void selectTruckCount2(View view) {
		requestedTruckCount = "2";
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	private void selectTruckCount3(View view) {
		requestedTruckCount = "3";
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	private void selectTruckCount4(View view) {
		requestedTruckCount = "4";
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	private void selectTruckCount5(View view) {
		requestedTruckCount = "5";
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	/**
	 * Each remove handler hides its row and clears its city text, weight field and place field. It
	 * also resets the row's id to 0, the same value as its unset default.
	 */
	private void removeSourceCity1(View view) {
		addSourceCityLayout1.setVisibility(View.GONE);
		sourceCity1.setText("");
		sourceCityId1 = 0;
		sourceWeightField1.setText("");
		sourceCityFragment1.setText("");
		dropLabel.setVisibility(View.GONE);
	}

	private void removeSourceCity2(View view) {
		addSourceCityLayout2.setVisibility(View.GONE);
		sourceCity2.setText("");
		sourceCityId2 = 0;
		sourceWeightField2.setText("");
		destinationPlaceFragment.setText("");
		detailsLabelTwo.setVisibility(View.GONE);
	}

	private void removeSourceCity3(View view) {
		addSourceCityLayout3.setVisibility(View.GONE);
		sourceCity3.setText("");
		sourceCityId3 = 0;
		firstEditText.setText("");
		sourceCityFragment3.setText("");
		dateHint.setVisibility(View.GONE);
	}

	private void removeSourceCity4(View view) {
		addSourceCityLayout4.setVisibility(View.GONE);
		sourceCity4.setText("");
		sourceCityId4 = 0;
		amountField.setText("");
		sourceCityFragment4.setText("");
		sourceCityErrorFour.setVisibility(View.GONE);
	}

	private void removeSourceCity5(View view) {
		addSourceCityLayout5.setVisibility(View.GONE);
		sourceCity5.setText("");
		sourceCityId5 = 0;
		sourceWeightField5.setText("");
		sourceCityFragment5.setText("");
		firstLabel.setVisibility(View.GONE);
	}

	/* Shows the first hidden source city row */
	private void addSourceCity(View view) {
		// Rows are revealed in order from 1 to 5. When all five are already visible, the call
		// changes nothing.
		if (addSourceCityLayout1.getVisibility() == View.GONE) {
			addSourceCityLayout1.setVisibility(View.VISIBLE);
			sourceCity1.requestFocus();
		} else if (addSourceCityLayout2.getVisibility() == View.GONE) {
			addSourceCityLayout2.setVisibility(View.VISIBLE);
			sourceCity2.requestFocus();
		} else if (addSourceCityLayout3.getVisibility() == View.GONE) {
			addSourceCityLayout3.setVisibility(View.VISIBLE);
			sourceCity3.requestFocus();
		} else if (addSourceCityLayout4.getVisibility() == View.GONE) {
			addSourceCityLayout4.setVisibility(View.VISIBLE);
			sourceCity4.requestFocus();
		} else if (addSourceCityLayout5.getVisibility() == View.GONE) {
			addSourceCityLayout5.setVisibility(View.VISIBLE);
			sourceCity5.requestFocus();
		}
	}

	/* Load full load post */

	final void postFullLoad(String loadValue) {
		// The dialog is created once and reused for later posts. It is not cancelable, so the user
		// cannot dismiss it while the request is in flight.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(hostActivity);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(in.EvriVio.FreightIndia.R.string.please_wait_colon));
		// The dialog is not shown while the activity is finishing, because it cannot attach to a
		// window that is going away.
		if (!requireActivity().isFinishing()) {
			progressDialog.show();
		}

		String userId = AppUtil.prefs.getUserId();
		String authToken = AppUtil.prefs.getLastLoginTime();
		String sourceCityText = partLoadSourceCity.getText().toString();
		String sourceCityIdText = Integer.toString(originPlaceIndex);
		String destinationCityText = cityAutoComplete.getText().toString();
		String destinationCityIdText = Integer.toString(destinationCityId);
		String bodyTypeText = Integer.toString(bodyTypeCode);
		String truckTypeText = Integer.toString(truckTypeId);
		String bodyType2Text = Integer.toString(bodyTypeCode2);
		// Unit words and spaces are stripped from the weight label, so "9 MT" becomes "9" and "500
		// KG" becomes "500". Each pattern is case-sensitive, so only the listed spellings are
		// removed.
		String weight = weightLabel.replaceAll("Mt", "").replaceAll("MT", "").replaceAll("mt", "")
				.replaceAll(" ", "").replaceAll("KG", "").replaceAll("truck", "");
		// requireNonNull throws NullPointerException when the field returns no Editable, and this
		// happens before any request is built.
		String remark = Objects.requireNonNull(fullLoadRemarkField
				.getText()).toString().trim();
		boolean isChecked = preselectCheckBox.isChecked();
		int selectedItemPosition = timeSpinner.getSelectedItemPosition();
		// && binds tighter than ||, so free time is sent when there is a preferred transporter, or
		// when the account is not subscribed, not premium and not type 4. Spinner positions start
		// at 0, so position 0 sends 1. In all other cases -1 is sent.
		int hoursFreeTime = (hasPreferredTransporter || !isSubscribed && !isPremium && accountType != 4) ? hoursSpinner.getSelectedItemPosition() + 1 : -1;
		int minutes = (hasPreferredTransporter || !isSubscribed && !isPremium && accountType != 4) ? minutesSpinner.getSelectedItemPosition() + 1 : -1;
		JsonObject body = new ApiRequestBuilder().buildPurchaseLoadPostRequest(
				userId,
				authToken,
				purchaseId,
				sourceCityText,
				sourceCityIdText,
				destinationCityText,
				destinationCityIdText,
				bodyTypeText,
				truckTypeText,
				bodyType2Text,
				dispatchOptionIndex,
				loadValue,
				sourceRequest,
				destRequest,
				pickupCode,
				weight,
				requestedTruckCount,
				gson,
				remark,
				isChecked,
				selectedItemPosition,
				hoursFreeTime,
				minutes,
				sourceDistrict,
				sourceArea,
				extraValue1,
				extraValue2,
				extraValue3,
				sourceCity,
				extraValue4,
				extraValue5,
				extraValue6,
				extraValue7,
				extraValue8,
				extraValue9
		);
		// The request runs asynchronously. SaveCallback receives the response together with
		// loadValue.
		ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.addLoadPost, body).enqueue(new SaveCallback(this, loadValue));
	}

	/* Part load post */

	private void postPartLoad() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(hostActivity);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(in.EvriVio.FreightIndia.R.string.please_wait_colon));
		if (!requireActivity().isFinishing()) {
			progressDialog.show();
		}

		String userId = AppUtil.prefs.getUserId();
		String authToken = AppUtil.prefs.getLastLoginTime();
		String sourceText = originSuggestion.getText().toString().trim();
		// Both city ids start at 0 and are reset to 0 after a successful save.
		String sourceIdText = Integer.toString(partLoadSourceCityId);
		String sourcePincode = Objects.requireNonNull(destPincodeInput.getText()).toString().trim();
		String destinationText = destinationAutoComplete.getText().toString().trim();
		String destinationIdText = Integer.toString(partLoadDestinationCityId);
		String destinationDetails = Objects.requireNonNull(destinationField.getText()).toString().trim();
		String rateText = Integer.toString(rateIndex);
		String pendingText = Integer.toString(pendingCount);
		String bodyType2Text = Integer.toString(bodyTypeCode2);
		String dateOptionText = Integer.toString(dateOptionIndex);
		String remark = Objects.requireNonNull(partLoadMaterialRemarkField
				.getText()).toString().trim();
		int selectedItemPosition = partLoadTimeSpinner.getSelectedItemPosition();

		JsonObject body = new ApiRequestBuilder().buildFreightSearchFromRequest(
				userId,
				authToken,
				sourceText,
				sourceIdText,
				sourcePincode,
				destinationText,
				destinationIdText,
				destinationDetails,
				rateText,
				pendingText,
				bodyType2Text,
				dateOptionText,
				pickupDate,
				remark,
				true,
				selectedItemPosition
		);
		ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.addLoadPost, body).enqueue(new ApiCallback<JsonObject>() {
			@Override
			public void onFailure(ApiCall<JsonObject> call, Throwable error) {
				// The progress dialog is dismissed before any error dialog is shown, so the two
				// never stack. The finishing check keeps the code from touching the dialog of an
				// activity that is closing.
				if (!hostActivity.isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// SocketTimeoutException is a subclass of IOException. It must be tested before
				// the IOException branch, or a timeout would show the generic connection message.
				if (error instanceof SocketTimeoutException) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Connection Timeout");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							// Cancel calls finishAffinity, which closes this activity and every
							// activity below it in the task.
							hostActivity.finishAffinity();
						}
					});
					builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							// OK posts again, which rebuilds the request from the current field
							// values.
							postPartLoad();
							builder.dismissWithAnimation();
						}
					});
					builder.show();
				} else if (error instanceof com.android.volley.NoConnectionError) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Check your internet connection");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							hostActivity.finishAffinity();
						}
					});
					builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							postPartLoad();
							builder.dismissWithAnimation();
						}
					});
					builder.show();
				} else if (error instanceof IOException) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Check your internet connection");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							hostActivity.finishAffinity();
						}
					});
					builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							postPartLoad();
							builder.dismissWithAnimation();
						}
					});
					builder.show();
				} else if (call.isCanceled()) {
					System.out.println("Call was cancelled forcefully");
				} else {
					System.out.println("Network Error :: " + error.getLocalizedMessage());
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Network Error : " + error.getLocalizedMessage());
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							hostActivity.finishAffinity();
						}
					});
					builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							postPartLoad();
							builder.dismissWithAnimation();
						}
					});
					builder.show();
				}
			}

			@Override
			public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
				if (!hostActivity.isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				JsonObject responseBody = response.body();
				// Only a 200 response is decoded. Any other code falls through to the error dialog
				// below, which shows the status message and the code.
				if (response.code() == 200) {
					try {
						JSONObject decryptedResponse = new ApiRequestBuilder().decryptResponse(responseBody);
						// The flags are checked in order: IsValid, then IsAuthorisedUser, then
						// IsSaved. An unauthorised user is logged out and the whole task is
						// closed.
						if (!decryptedResponse.getBoolean("IsValid")) {
							ToastHelper.makeText(hostActivity, decryptedResponse.getString("Message"), Toast.LENGTH_LONG).show();
							return;
						} else if (!decryptedResponse.getBoolean("IsAuthorisedUser")) {
							AppUtil.logoutUser(hostActivity);
							ToastHelper.makeText(hostActivity, decryptedResponse.getString("Message"), Toast.LENGTH_SHORT).show();
							hostActivity.finishAffinity();
							return;
						} else {
							String string = decryptedResponse.getString("Message");
							if (decryptedResponse.getBoolean("IsSaved")) {
								originSuggestion.setText("");
								destPincodeInput.setText("");
								destinationAutoComplete.setText("");
								destinationField.setText("");
								Calendar instance = Calendar.getInstance();
								// The form's date is reset to today. The field shows
								// day/month/year without zero padding, while pickupDate stores
								// month, day and year separated by spaces for the request.
								dateInputField.setText(new SimpleDateFormat("d/M/yyyy").format(instance.getTime()));
								pickupDate = new SimpleDateFormat("M d yyyy").format(instance.getTime());
								cargoSpinner.setSelection(0);
								partLoadSourceCityId = 0;
								sourceIndex = 0;
								partLoadDestinationCityId = 0;
								partLoadMaterialRemarkField.setText("");
								partLoadWeightSpinner.setSelection(0);
								// If LoadPostId is absent, getInt throws JSONException and the
								// outer catch ends the handler. By then the fields above are
								// already cleared and no activity has been started.
								loadPostId = decryptedResponse.getInt("LoadPostId");
								partLoadTimeSpinner.setSelection(0);
								Intent intent = new Intent(hostActivity, PartLoadExpectedFright.class);
								intent.putExtra("PartLoadPostingId", loadPostId);
								startActivity(intent);
								// When toast is not null and getView returns a view, the existing
								// Toast is reused and only its text is replaced. If toast is null
								// or getView returns null, the catch creates a new Toast with the
								// same message.
								try {
									View view = toast.getView();
									Objects.requireNonNull(view);
									view.isShown();
									toast.setText(decryptedResponse.getString("Message"));
								} catch (Exception e) {
									toast = ToastHelper.makeText(hostActivity, string, Toast.LENGTH_LONG);
								}
								toast.show();
								Date date = new Date();
								// The last-post time is stored in epoch milliseconds, and only
								// after a successful save.
								AppUtil.prefs.setLastLoadPostDate(date.getTime());
								return;
							}
							// When the load is not saved, the server message is shown and the form
							// keeps what the user entered.
							try {
								View view2 = toast.getView();
								Objects.requireNonNull(view2);
								view2.isShown();
								toast.setText(decryptedResponse.getString("Message"));
							} catch (Exception e2) {
								toast = ToastHelper.makeText(PostaLoad.this.hostActivity, string, Toast.LENGTH_LONG);
							}
							toast.show();
							return;
						}
					} catch (JSONException e3) {
						e3.printStackTrace();
						return;
					}
				}
				// The retry and cancel choices here behave the same as in onFailure.
				AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
				builder.setTitleText(response.message() + " - " + response.code());
				builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
				builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
				builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
				builder.showCancelButton(true);
				builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
					@Override
					public void onClick(AlertDialogBuilder dialog) {
						hostActivity.finishAffinity();
					}
				});
				builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
					@Override
					public void onClick(AlertDialogBuilder dialog) {
						postPartLoad();
						builder.dismissWithAnimation();
					}
				});
				builder.show();
			}
		});
	}
}
