/*
 * Shows a paged, filterable list of e-way bills fetched from a server endpoint, and lets the user
 * open any bill in a detail screen. onResume, pull-to-refresh, the filter dialog's Search and
 * Clear buttons, and the scroll listener all set the paging counters and filter fields, then call
 * loadBills. loadBills packs those values into a request, posts it asynchronously, and decrypts
 * and parses the reply. It appends the parsed rows to billList and sets hasMorePages. The adapter
 * renders billList, and the filter dialog and static date picker fragment share the chosen date
 * through the static fields dateFilterInput and selectedDate.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.PrefsManager;
import android.widget.Toast;
import util.StringUtils;

/**
 * Implementing SwipeRefreshLayout.OnRefreshListener makes this activity the target of the
 * pull-down gesture, which onCreate registers with setOnRefreshListener(this).
 */
public class ExpiringTodayEWayBill extends Activity implements SwipeRefreshLayout.OnRefreshListener{
	// Loads the 'native-lib' native library.
	static {
		System.loadLibrary("native-lib");
	}

	/**
	 * Created lazily on the first loadBills call and reused for every later request; the response
	 * and failure handlers dismiss it.
	 */
	ProgressDialog progressDialog;
	ImageButton backButton;
	TextView headerTitle;
	private RecyclerView recyclerView;
	SwipeRefreshLayout swipeRefreshLayout;
	FloatingActionButton filterButton;
	LinearLayoutManager layoutManager;
	LinearLayout contentLayout;
	TextView noCountText;
	/**
	 * Rebuilt on every filter button tap, so its onCreate refills the inputs from the current
	 * filter fields each time.
	 */
	FilterDialog filterDialog;

	/**
	 * Scroll metrics that onScrolled overwrites on every scroll event; only the scroll listener
	 * reads them.
	 */
	int visibleItemCount, totalItemCount, firstVisibleItem;
	/**
	 * This same list object is handed to the adapter, so clearing or adding here changes what the
	 * adapter shows once it is notified.
	 */
	List<ShipmentData> billList = new ArrayList<>();
	boolean isLoading = false;
	/**
	 * Paging state sent with every request: pageNumber starts at 1, and the scroll listener
	 * advances it. Every reset path puts back 20 and 1.
	 */
	int pageSize = 20;
	int pageNumber = 1;
	/**
	 * Null means that filter is not applied. onSearchClick sets each one either to trimmed
	 * non-empty text or to null, and loadBills passes them to the request builder as they are.
	 */
	String billNumberFilter = null, truckNumberFilter = null, amountFilter = null, consignorPlaceFilter = null,
			consigneePlaceFilter = null, consignorNameFilter = null, consigneeNameFilter = null;
	private EWayBillAdapter adapter;
	int loadedCount = 0;
	/**
	 * Set from the server's total_rows after each successful page and cleared by the scroll
	 * listener as soon as it asks for the next page.
	 */
	boolean hasMorePages = false;
	/**
	 * Read from the launching intent's "CompanyId" extra and forwarded to the detail screen.
	 * loadBills reads the same extra again on its own.
	 */
	String companyId = "0";
	/**
	 * Static so the static ToDatePickerFragment can write into the field. It is reassigned every
	 * time a filter dialog runs its onCreate.
	 */
	public static MaterialEditText dateFilterInput;
	/**
	 * Holds the picked date in year-month-day form without zero padding and is sent as the
	 * expiry-to date. onClearClick resets it to null.
	 */
	static String selectedDate;

	@Override
	public void onRefresh() {
		pageSize = 20;
		pageNumber = 1;
		if (billList.size() != 0) {
			billList.clear();
			recyclerView.getRecycledViewPool().clear();
			adapter.notifyDataSetChanged();
		}
		loadBills();
	}

	/**
	 * Posted from onCreate to stop the refresh spinner and empty the list once the layout has run.
	 */
	private void clearList() {
		swipeRefreshLayout.setRefreshing(false);
		billList.clear();
	}

	/**
	 * Layout params are copied and applied after show(), so the dialog spans the full screen width
	 * while its height wraps the content.
	 */
	private void showFilterDialog(View view) {
		filterDialog = new FilterDialog(this);
		filterDialog.setTitle("Forgot Password");
		filterDialog.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = filterDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * Uses the filter fields and paging counters as they are at call time, so callers must set
	 * them before calling. Rows are appended to billList, so callers that want a fresh list clear
	 * it first. The request always carries today's date as date_from and selectedDate, which may
	 * be null, as expire_to_date.
	 */
	private void loadBills() {
		swipeRefreshLayout.setRefreshing(false);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCancelable(false);
	    progressDialog.setMessage(getString(R.string.please_wait_colon));
		// The dialog is only shown while the activity is not finishing, so no window is attached
		// to an activity that is going away.
		if (!isFinishing()) { progressDialog.show(); }

		String Userid = AppUtil.prefs.getLoginId();
		String LastLoginDateTime = AppUtil.prefs.getLastLoginTime();
		String company_id = getIntent().getStringExtra("CompanyId");
		String bill_ids = "";
		String consignor_gstin = null;

		int page_size = pageSize;
		int page_number = pageNumber;
		String date_from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		// parent_id is passed in two argument positions of the request builder, both as -1.
		int parent_id = -1;
		String extension_from_date = null;
		String extension_to_date = null;
		String expire_to_date = selectedDate;

		JsonObject get_details_from_db = new ApiRequestBuilder().buildGsttEwayBillRequest(Userid, LastLoginDateTime, company_id, bill_ids, billNumberFilter,
				amountFilter, consignorPlaceFilter, consigneePlaceFilter, consignorNameFilter, consigneeNameFilter,
				consignor_gstin, truckNumberFilter, parent_id, date_from, parent_id, extension_from_date,
				extension_to_date, expire_to_date, page_size, page_number);
		// The call is queued asynchronously, and Retrofit on Android delivers onResponse and
		// onFailure on the main thread, so the handlers below can touch views directly.
		ApiClient.getInstance().create(ApiService.class)
				.post(ConfigForAPIURL.eWayDetailsFetchFromDB, get_details_from_db)
				.enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						swipeRefreshLayout.setRefreshing(false);
						JsonObject getEWayBillResponseJsonObj = response.body();
						// Only HTTP 200 is parsed; any other status code goes to the dialog in the
						// else branch.
						if (response.code() == 200) {
							try {
								// The decrypted reply is read through its IsValid,
								// IsAuthorisedUser, Result and Message keys. A missing key throws
								// JSONException and lands in the catch below.
								JSONObject getEWayBillResponse = new ApiRequestBuilder().decryptResponse(getEWayBillResponseJsonObj);
								if (getEWayBillResponse.getBoolean("IsValid")) {
									if (getEWayBillResponse.getBoolean("IsAuthorisedUser")) {
										// Result is rejected when null, empty or the literal text
										// "null", and the error dialog in the else branch is shown
										// instead.
										if (!StringUtils.isNullOrEmpty(getEWayBillResponse.getString("Result")) && !getEWayBillResponse.getString("Result").isEmpty() && !getEWayBillResponse.getString("Result").equals("null")) {
											JSONObject data = new JSONObject(getEWayBillResponse.getString("Result"));
											// Without a "data" key no rows are added, but
											// total_rows is still read further down for paging. If
											// that key is missing, the JSONException is caught
											// below.
											if (data.has("data")) {
												JSONArray billDataArray = new JSONArray(data.getString("data"));
												// A total of zero shows the empty-state text.
												// Otherwise the header gets the count appended, for
												// example "(45)" for 45 rows.
												if (data.getInt("total_rows") == 0) {
													noCountText.setVisibility(View.VISIBLE);
													headerTitle.setText(getString(R.string.expiring_today));
												} else {
													noCountText.setVisibility(View.GONE);
													headerTitle.setText(getString(R.string.expiring_today)+" ("+data.getString("total_rows")+")");
												}
												// Each getString throws if its key is absent. That
												// ends the loop part-way: rows already added stay in
												// billList, and control jumps to the catch block.
												for (int i = 0; i < billDataArray.length(); i++) {
													JSONObject jsonObject = billDataArray.getJSONObject(i);

													ShipmentData billData = new ShipmentData();
													billData.id = jsonObject.getString("id");
													billData.ewaybillNo = jsonObject.getString("ewaybill_no");
													billData.ewbDate = jsonObject.getString("ewb_date");
													billData.ewaybillStatus = jsonObject.getString("ewaybill_status");
													billData.amount = jsonObject.getString("amount");

													billData.documentDate = jsonObject.getString("document_date");
													billData.documentType = jsonObject.getString("document_type");
													billData.documentNumber = jsonObject.getString("document_number");

													billData.truckNumber = jsonObject.getString("truck_number");
													billData.userGstin = jsonObject.getString("user_gstin");
													billData.supplyType = jsonObject.getString("supply_type");
													billData.validUpto = jsonObject.getString("valid_upto");
													billData.subSupplyType = jsonObject.getString("sub_supply_type");

													billData.consignorName = jsonObject.getString("consignor_name");
													billData.consignorGstin = jsonObject.getString("consignor_gstin");
													billData.consignorAddress1 = jsonObject.getString("consignor_address1");
													billData.consignorAddress2 = jsonObject.getString("consignor_address2");
													billData.consignorPlace = jsonObject.getString("consignor_place");
													billData.consignorState = jsonObject.getString("consignor_state");
													billData.consignorPincode = jsonObject.getString("consignor_pincode");

													billData.consigneeName = jsonObject.getString("consignee_name");
													billData.consigneeGstin = jsonObject.getString("consignee_gstin");
													billData.consigneeAddress1 = jsonObject.getString("consignee_address1");
													billData.consigneeAddress2 = jsonObject.getString("consignee_address2");
													billData.consigneePlace = jsonObject.getString("consignee_place");
													billData.consigneeState = jsonObject.getString("consignee_state");
													billData.consigneePincode = jsonObject.getString("consignee_pincode");

													billData.modifiedAt = jsonObject.getString("modified_at");
													billData.createdAt = jsonObject.getString("created_at");

													billData.extendedTimes = jsonObject.getString("extended_times");
													billData.expiredOn = jsonObject.getString("expired_on");

													billData.cewbNo = jsonObject.getString("cewb_no");

													billData.companyId = jsonObject.getString("company_id");

													billList.add(billData);

													adapter = new EWayBillAdapter(ExpiringTodayEWayBill.this, billList);
													recyclerView.setAdapter(adapter);
													recyclerView.setLayoutManager(layoutManager);
												}
											}
											// total_rows is the server's count for the whole
											// query. The flag is set only when it is larger than
											// the rows requested so far, e.g. 1 * 20 < 45. It is
											// what lets the scroll listener ask for another page.
											if (pageNumber * pageSize < data.getInt("total_rows")) {
												hasMorePages = true;
											} else {
												hasMorePages = false;
											}
											// Scrolls back to the last row of the previous page.
											// For page 3 with a page size of 20, (3 - 1) * 20 - 1
											// = 39.
											recyclerView.scrollToPosition((pageNumber - 1) * pageSize - 1);
										} else {
											// OK retries the same request with loadBills, and
											// Cancel closes every activity in the task. Outside
											// taps and the back key cannot dismiss this dialog.
											Dialog dialog = new Dialog(ExpiringTodayEWayBill.this);
											dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
											TextView textView = (TextView) dialog.findViewById(R.id.dialog_info);
											TextView header = (TextView) dialog.findViewById(R.id.header);
											header.setText(getString(R.string.error));
											textView.setText(getEWayBillResponse.getString("Message"));
											Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
											ok.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													loadBills();
													dialog.dismiss();
												}
											});
											Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
											cancel.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													finishAffinity(); // To finish all activity available in this Application
												}
											});
											dialog.setCanceledOnTouchOutside(false);
											dialog.setCancelable(false);
											dialog.show();
										}
									} else {
										// The user is logged out and all activities are finished
										// before the server's message is shown as a toast.
										AppUtil.logoutUser(ExpiringTodayEWayBill.this);
										Toast.makeText(ExpiringTodayEWayBill.this, getEWayBillResponse.getString("Message"), Toast.LENGTH_SHORT).show();
										finishAffinity();
									}
								} else {
									// IsValid false only shows the message; the list and
									// hasMorePages are left as they were.
									Toast.makeText(ExpiringTodayEWayBill.this, getEWayBillResponse.getString("Message"), Toast.LENGTH_LONG).show();
								}
								// isLoading is cleared on this path and in the parse-error catch
								// below. onResume skips its reload while it is still true.
								isLoading = false;
								if (!isFinishing() && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
							catch (JSONException e) {
								// Leaves any rows added before the failure in the list, clears the
								// loading flag and shows a generic error.
								e.printStackTrace();
								isLoading = false;
								if (!isFinishing() && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(ExpiringTodayEWayBill.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
							}
						} else {
							// The title combines the HTTP reason phrase and status, such as "Not
							// Found - 404". Here the positive button finishes every activity and
							// the negative button retries.
							AlertDialogBuilder builder = new AlertDialogBuilder(ExpiringTodayEWayBill.this, 1);
							builder.setTitle(response.message()+" - "+response.code());
							builder.setMessage(getString(R.string.error_msg));
							builder.setPositiveButton(getString(R.string.ok));
							builder.setNegativeButton(getString(R.string.cancel));
							builder.showCancelButton(true);
							builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
								@Override
								public void onClick(AlertDialogBuilder dialog) {
									finishAffinity(); // To finish all activity available in this Application
								}
							});
							builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
								@Override
								public void onClick(AlertDialogBuilder dialog) {
									loadBills();
									builder.close();
								}
							});
							builder.show();
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable throwable) {
						swipeRefreshLayout.setRefreshing(false);
						if (!isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (throwable instanceof SocketTimeoutException) {
							AlertDialogBuilder builder = new AlertDialogBuilder(ExpiringTodayEWayBill.this, 1);
							builder.setTitle("Connection Timeout");
							builder.setMessage(getString(R.string.error_msg));
							builder.setPositiveButton(getString(R.string.ok));
							builder.setNegativeButton(getString(R.string.cancel));
							builder.showCancelButton(true);
							builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
								@Override
								public void onClick(AlertDialogBuilder dialog) {
									finishAffinity(); // To finish all activity available in this Application
								}
							});
							builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
								@Override
								public void onClick(AlertDialogBuilder dialog) {
									loadBills();
									builder.close();
								}
							});
							builder.show();
						} else if (throwable instanceof NoConnectionError) {
							AlertDialogBuilder builder = new AlertDialogBuilder(ExpiringTodayEWayBill.this, 1);
							builder.setTitle("Check your internet connection");
							builder.setMessage(getString(R.string.internet_error_msg));
							builder.setPositiveButton(getString(R.string.ok));
							builder.setNegativeButton(getString(R.string.cancel));
							builder.showCancelButton(true);
							builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
								@Override
								public void onClick(AlertDialogBuilder dialog) {
									finishAffinity(); // To finish all activity available in this Application
								}
							});
							builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
								@Override
								public void onClick(AlertDialogBuilder dialog) {
									loadBills();
									builder.close();
								}
							});
							builder.show();
						} else if (throwable instanceof IOException) {
							AlertDialogBuilder builder = new AlertDialogBuilder(ExpiringTodayEWayBill.this, 1);
							builder.setTitle("Check your internet connection");
							builder.setMessage(getString(R.string.internet_error_msg));
							builder.setPositiveButton(getString(R.string.ok));
							builder.setNegativeButton(getString(R.string.cancel));
							builder.showCancelButton(true);
							builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
								@Override
								public void onClick(AlertDialogBuilder dialog) {
									finishAffinity(); // To finish all activity available in this Application
								}
							});
							builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
								@Override
								public void onClick(AlertDialogBuilder dialog) {
									loadBills();
									builder.close();
								}
							});
							builder.show();
						} else {
							// A cancelled call is only logged, with no dialog.
							if (call.isCanceled()) {
								System.out.println("Call was cancelled forcefully");
							} else {
								System.out.println("Network Error :: "+throwable.getLocalizedMessage());
								AlertDialogBuilder builder = new AlertDialogBuilder(ExpiringTodayEWayBill.this, 1);
								builder.setTitle("Network Error : "+throwable.getLocalizedMessage());
								builder.setMessage(getString(R.string.error_msg));
								builder.setPositiveButton(getString(R.string.ok));
								builder.setNegativeButton(getString(R.string.cancel));
								builder.showCancelButton(true);
								builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
									@Override
									public void onClick(AlertDialogBuilder dialog) {
										finishAffinity(); // To finish all activity available in this Application
									}
								});
								builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
									@Override
									public void onClick(AlertDialogBuilder dialog) {
										loadBills();
										builder.close();
									}
								});
								builder.show();
							}
						}
					}
				});
	}

	/**
	 * The picked date comes back through the static fields dateFilterInput and selectedDate rather
	 * than through a return value.
	 */
	private void showDatePicker() {
		DialogFragment newFragment = new ToDatePickerFragment();
		newFragment.show(getFragmentManager(), "Date Picker");
	}

	private void onBackClick(View view) {
		finish();
	}

	/**
	 * A non-static inner class, so it reads and writes the activity's filter fields, paging
	 * counters and list directly.
	 */
	private class FilterDialog extends Dialog {
		Context context;
		MaterialEditText eWayBillNumberInput, amountInput, consignorPlaceInput, consigneePlaceInput,
				consignorNameInput, consigneeNameInput, truckNumberInput;
		Button searchButton, clearButton;
		public FilterDialog(Context context) {
			super(context);
			this.context = context;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.e_way_bill_filter_layout);
			eWayBillNumberInput = (MaterialEditText) findViewById(R.id.e_way_bill_number_filter);
			amountInput = (MaterialEditText) findViewById(R.id.eWay_bill_amount_filter);
			consignorPlaceInput = (MaterialEditText) findViewById(R.id.consignor_place_filter);
			consigneePlaceInput = (MaterialEditText) findViewById(R.id.consignee_place_filter);
			consignorNameInput = (MaterialEditText) findViewById(R.id.consignor_name_filter);
			consigneeNameInput = (MaterialEditText) findViewById(R.id.consignee_name_filter);
			truckNumberInput = (MaterialEditText) findViewById(R.id.truck_number_filter);
			if (!StringUtils.isNullOrEmpty(billNumberFilter)) {
				eWayBillNumberInput.setText(billNumberFilter);
				eWayBillNumberInput.setSelection(eWayBillNumberInput.getText().length());
			}
			if (!StringUtils.isNullOrEmpty(amountFilter)) {
				amountInput.setText(amountFilter);
				amountInput.setSelection(amountInput.getText().length());
			}
			if (!StringUtils.isNullOrEmpty(consignorPlaceFilter)) {
				consignorPlaceInput.setText(consignorPlaceFilter);
				consignorPlaceInput.setSelection(consignorPlaceInput.getText().length());
			}
			if (!StringUtils.isNullOrEmpty(consigneePlaceFilter)) {
				consigneePlaceInput.setText(consigneePlaceFilter);
				consigneePlaceInput.setSelection(consigneePlaceInput.getText().length());
			}
			if (!StringUtils.isNullOrEmpty(consignorNameFilter)) {
				consignorNameInput.setText(consignorNameFilter);
				consignorNameInput.setSelection(consignorNameInput.getText().length());
			}
			if (!StringUtils.isNullOrEmpty(consigneeNameFilter)) {
				consigneeNameInput.setText(consigneeNameFilter);
				consigneeNameInput.setSelection(consigneeNameInput.getText().length());
			}
			if (!StringUtils.isNullOrEmpty(truckNumberFilter)) {
				truckNumberInput.setText(truckNumberFilter);
				truckNumberInput.setSelection(truckNumberInput.getText().length());
			}
			// Assigned to the activity's static field so ToDatePickerFragment can write the picked
			// date into this input.
			dateFilterInput = (MaterialEditText) findViewById(R.id.e_way_bill_date_filter);
			if (!StringUtils.isNullOrEmpty(selectedDate)) {
				dateFilterInput.setText(AppUtil.formatDateSlash(selectedDate));
			}
			dateFilterInput.setOnTouchListener((view, motionEvent) -> onDateFieldTouch(view, motionEvent));

			searchButton = (Button) findViewById(R.id.btnSearch);
			searchButton.setOnClickListener(view -> onSearchClick(view));
			clearButton = (Button) findViewById(R.id.btnClear);
			clearButton.setOnClickListener(view -> onClearClick(view));
		}
		/**
		 * Opening the picker only on ACTION_UP gives one picker per tap. Returning false leaves
		 * the touch to the field's own handling.
		 */
		private boolean onDateFieldTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				showDatePicker();
			}
			return false;
		}

		/**
		 * Fields are read top to bottom and written straight into the filter fields. An early
		 * return on a failed check keeps the dialog open, but filters assigned before that check
		 * stay changed.
		 */
		private void onSearchClick(View view) {
			if (TextUtils.isEmpty(eWayBillNumberInput.getText().toString().trim())) {
				billNumberFilter = null;
			} else {
				billNumberFilter = eWayBillNumberInput.getText().toString().trim();
			}
			if (TextUtils.isEmpty(amountInput.getText().toString().trim())) {
				amountFilter = null;
			} else {
				// The amount is parsed as a double, so decimals and large values such as "12.5"
				// or "3000000000" are accepted. A zero amount keeps the dialog open with an
				// error on the field.
				if (!TextUtils.isEmpty(amountInput.getText().toString().trim()) && Double.parseDouble(amountInput.getText().toString().trim()) == 0) {
					amountInput.setError(getString(R.string.amount_must_be_greater_then_zero));
					return;
				} else {
					amountFilter = amountInput.getText().toString().trim();
				}
			}
			if (TextUtils.isEmpty(consignorPlaceInput.getText().toString().trim())) {
				consignorPlaceFilter = null;
			} else {
				consignorPlaceFilter = consignorPlaceInput.getText().toString().trim();
			}
			if (TextUtils.isEmpty(consigneePlaceInput.getText().toString().trim())) {
				consigneePlaceFilter = null;
			} else {
				consigneePlaceFilter = consigneePlaceInput.getText().toString().trim();
			}
			if (TextUtils.isEmpty(consignorNameInput.getText().toString().trim())) {
				consignorNameFilter = null;
			} else {
				consignorNameFilter = consignorNameInput.getText().toString().trim();
			}
			if (TextUtils.isEmpty(consigneeNameInput.getText().toString().trim())) {
				consigneeNameFilter = null;
			} else {
				consigneeNameFilter = consigneeNameInput.getText().toString().trim();
			}
			if (TextUtils.isEmpty(truckNumberInput.getText().toString().trim())) {
				truckNumberFilter = null;
			} else if (!TextUtils.isEmpty(truckNumberInput.getText().toString().trim()) && !truckNumberInput.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
				truckNumberInput.setError(getString(R.string.please_enter_valid_vehicle_number));
				return;
			} else {
				truckNumberFilter = truckNumberInput.getText().toString().trim();
			}

			// The adapter can be null while the list is empty, which is why the reset and notify
			// sit behind this size check.
			if (billList.size() != 0) {
				pageSize = 20;
				pageNumber = 1;
				billList.clear();
				recyclerView.getRecycledViewPool().clear();
				adapter.notifyDataSetChanged();
			}
			loadBills();
			// The request is sent before the dialog closes. Its response updates the activity's
			// list, not this dialog.
			dismiss();
		}

		/**
		 * Resets every filter, including the static picked date and its input, then reloads from
		 * the first page with no filters.
		 */
		private void onClearClick(View view) {
			billNumberFilter = null;
			eWayBillNumberInput.setText("");
			amountFilter = null;
			amountInput.setText("");
			consignorPlaceFilter = null;
			consignorPlaceInput.setText("");
			consigneePlaceFilter = null;
			consigneePlaceInput.setText("");
			consignorNameFilter = null;
			consignorNameInput.setText("");
			consigneeNameFilter = null;
			consigneeNameInput.setText("");
			truckNumberFilter = null;
			truckNumberInput.setText("");

			selectedDate = null;
			dateFilterInput.setText("");

			pageSize = 20;
			pageNumber = 1;
			if (billList.size() != 0) {
				billList.clear();
				recyclerView.getRecycledViewPool().clear();
				adapter.notifyDataSetChanged();
			}
			loadBills();
			dismiss();
		}
	}

	/**
	 * Static, so the system can recreate it without an activity instance. That is why it reaches
	 * the filter input only through static fields.
	 */
	public static class ToDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialogEWayBill, this, year, month, day);
		}
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(0);
			cal.set(year, month + 1, day, 0, 0, 0);
			DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

			// Keep the yyyy-M-d form for the request, then show d/M/yyyy in the field
			dateFilterInput.setText(year+"-"+(month + 1)+"-"+day);
			// The stored form is read back from the field, and requireNonNull throws if the field
			// returns no text.
			selectedDate = Objects.requireNonNull(dateFilterInput.getText()).toString();
			dateFilterInput.setText(day+"/"+(month + 1)+"/"+year);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setLocale(this);
		setContentView(R.layout.manage_e_way_bill_details_layout);

		backButton = (ImageButton) findViewById(R.id.backImage);
		backButton.setOnClickListener(view -> onBackClick(view));
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		companyId = getIntent().getStringExtra("CompanyId");
		// loadBills reads the login id and last login time from AppUtil.prefs, so it is created
		// here if no earlier screen has set it.
		if (AppUtil.prefs == null) {
			AppUtil.prefs = new PrefsManager(this);
		}
		layoutManager = new LinearLayoutManager(this);

		recyclerView = (RecyclerView) findViewById(R.id.e_way_bill_listView);
		filterButton = (FloatingActionButton) findViewById(R.id.e_way_bill_filter);
		contentLayout = (LinearLayout) findViewById(R.id.anLL);
		noCountText = (TextView) findViewById(R.id.noCountTxtVw);

		recyclerView = (RecyclerView) findViewById(R.id.e_way_bill_listView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipes_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.post(() -> clearList());

		filterButton.setOnClickListener(view -> showFilterDialog(view));

		// Loads the next page when the rows left below the visible ones do not exceed the first
		// visible index. For example, with 20 items, 6 visible and the first visible at 14, 20 - 6
		// = 14 <= 14, so page 2 is requested.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				visibleItemCount = recyclerView.getChildCount();
				totalItemCount = layoutManager.getItemCount();
				firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
				if (hasMorePages) {
					if ((totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
						pageNumber++;
						loadBills();
						loadedCount = billList.size();
						// Cleared right after the request so that further scroll events in the
						// same gesture don't request the same page again. Only a response whose
						// total exceeds the rows requested so far sets it back.
						hasMorePages = false;
					}
				}
			}
		});
	}

	/**
	 * Renders the list it is given by reference, so it reflects changes to billList after a notify
	 * call.
	 */
	private class EWayBillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		List<ShipmentData> bills;
		private final Context context;
		public EWayBillAdapter(Context context, List<ShipmentData> billList) {
			this.context = context;
			this.bills = billList;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.expandable_eway_bill_detail_layout, parent, false);
			return new BillViewHolder(view);
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
			BillViewHolder holder = (BillViewHolder) viewHolder;

			if (bills.get(position).ewaybillNo != null && !bills.get(position).ewaybillNo.isEmpty() && !bills.get(position).ewaybillNo.equals("null")) {
				holder.ewayBillNumberText.setText(bills.get(position).ewaybillNo);
			} else {
				holder.ewayBillNumberText.setText("Not Available");
			}
			if (bills.get(position).ewbDate != null && !bills.get(position).ewbDate.isEmpty() && !bills.get(position).ewbDate.equals("null")) {
				holder.ewayBillDateText.setText(AppUtil.formatDateTimeAmPm(bills.get(position).ewbDate));
			} else {
				holder.ewayBillDateText.setText("Not Available");
			}
			if (bills.get(position).ewaybillStatus != null && !bills.get(position).ewaybillStatus.isEmpty() && !bills.get(position).ewaybillStatus.equals("null")) {
				holder.ewayBillStatusText.setText(bills.get(position).ewaybillStatus);
			} else {
				holder.ewayBillStatusText.setText("Not Available");
			}
			if (bills.get(position).amount != null && !bills.get(position).amount.isEmpty() && !bills.get(position).amount.equals("null")) {
				// The amount is shown as "Rs." followed by AppUtil.formatNumberIndian's output and
				// "/-".
				holder.amountText.setText("Rs."+AppUtil.formatNumberIndian(bills.get(position).amount)+"/-");
			} else {
				holder.amountText.setText("Not Available");
			}

			if (bills.get(position).consignorName != null && !bills.get(position).consignorName.isEmpty() && !bills.get(position).consignorName.equals("null")) {
				holder.consignorNameText.setText(bills.get(position).consignorName);
			} else {
				holder.consignorNameText.setText("Not Available");
			}
			if (bills.get(position).consigneeName != null && !bills.get(position).consigneeName.isEmpty() && !bills.get(position).consigneeName.equals("null")) {
				holder.consigneeNameText.setText(bills.get(position).consigneeName);
			} else {
				holder.consigneeNameText.setText("Not Available");
			}
			if (bills.get(position).truckNumber != null && !bills.get(position).truckNumber.isEmpty() && !bills.get(position).truckNumber.equals("null")) {
				holder.vehicleNumberText.setText(bills.get(position).truckNumber.toUpperCase());
			} else {
				holder.vehicleNumberText.setText("Not Available");
			}
			// valid_upto is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone. The
			// color is set on both branches because row views are recycled, so a red date would
			// otherwise carry over to a later row.
			if (bills.get(position).validUpto != null && !bills.get(position).validUpto.isEmpty() && !bills.get(position).validUpto.equals("null")) {
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dateFromString = null;
				try {
					dateFromString = format.parse(bills.get(position).validUpto);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (dateFromString != null) {
					if (System.currentTimeMillis() > dateFromString.getTime()) {
						// Already past the validity date: show it in red
						holder.validUptoText.setText(AppUtil.formatDateTimeSeconds(bills.get(position).validUpto));
						holder.validUptoText.setTextColor(Color.RED);
					} else {
						holder.validUptoText.setText(AppUtil.formatDateTimeSeconds(bills.get(position).validUpto));
						holder.validUptoText.setTextColor(getResources().getColor(R.color.normal_text_color));
					}
				} else {
					holder.validUptoText.setText("Not Available");
				}
			} else {
				holder.validUptoText.setText("Not Available");
			}

			if (bills.get(position).consignorPlace != null && !bills.get(position).consignorPlace.isEmpty() && !bills.get(position).consignorPlace.equals("null")) {
				holder.consignorPlaceText.setText(bills.get(position).consignorPlace);
			} else {
				holder.consignorPlaceText.setText("Not Available");
			}
			if (bills.get(position).consigneePlace != null && !bills.get(position).consigneePlace.isEmpty() && !bills.get(position).consigneePlace.equals("null")) {
				holder.consigneePlaceText.setText(bills.get(position).consigneePlace);
			} else {
				holder.consigneePlaceText.setText("Not Available");
			}

			// The listener captures the position at bind time and opens that row's bill.
			holder.card.setOnClickListener(view -> openBillDetail(position, view));
		}

		/**
		 * Passes the bill number and company id, and always flags the bill as expired and not
		 * extended.
		 */
		private void openBillDetail(int position, View view) {
			Intent intent = new Intent(ExpiringTodayEWayBill.this, UpdatedEWayBillDetailActivity.class);
			intent.putExtra("EWayBillNumber", bills.get(position).ewaybillNo);
			intent.putExtra("CompanyId", companyId);
			intent.putExtra("isExpired", true);
			intent.putExtra("isExtend", false);
			startActivity(intent);
		}

		@Override
		public int getItemCount() {
			return bills.size();
		}
		/**
		 * Looks up each row's views once, when the row is inflated, so binding only sets text.
		 */
		class BillViewHolder extends RecyclerView.ViewHolder {
			TextView ewayBillNumberText;
			TextView ewayBillDateText;
			TextView ewayBillStatusText;
			TextView amountText;
			TextView consignorNameText;
			TextView consigneeNameText;
			TextView vehicleNumberText;
			TextView validUptoText;
			TextView consignorPlaceText;
			TextView consigneePlaceText;
			RelativeLayout card;

			public BillViewHolder(View itemView) {
				super(itemView);
				ewayBillNumberText = (TextView) itemView.findViewById(R.id.e_way_bill_number);
				ewayBillDateText = (TextView) itemView.findViewById(R.id.e_way_bill_date);
				ewayBillStatusText = (TextView) itemView.findViewById(R.id.eWay_bill_status);
				amountText = (TextView) itemView.findViewById(R.id.eWayBillAmount);
				consignorNameText = (TextView) itemView.findViewById(R.id.consignor_name);
				consigneeNameText = (TextView) itemView.findViewById(R.id.consignee_name);
				vehicleNumberText = (TextView) itemView.findViewById(R.id.vehicle_number);
				validUptoText = (TextView) itemView.findViewById(R.id.valid_upto);
				consignorPlaceText = (TextView) itemView.findViewById(R.id.consignor_place);
				consigneePlaceText = (TextView) itemView.findViewById(R.id.consignee_place);
				card = (RelativeLayout) itemView.findViewById(R.id.card);
			}
		}
	}

	@Override
	public void onResume() {
		if (!isLoading) {
			isLoading = true;
			pageSize = 20;
			pageNumber = 1;
			if (billList.size() != 0) {
				billList.clear();
				recyclerView.getRecycledViewPool().clear();
				adapter.notifyDataSetChanged();
			}
			loadBills();
		}
		super.onResume();
	}
}
