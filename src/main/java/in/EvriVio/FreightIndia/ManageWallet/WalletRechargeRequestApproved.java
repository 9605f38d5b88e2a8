/*
 * Shows the user's approved wallet recharge requests as a paged list fetched from the server, with
 * a filter dialog, two date pickers and a way to start a new recharge. onCreateView wires the
 * views and calls loadRequests, which posts the current filter values together with pageOffset and
 * a page size of 10, then appends each returned row to requestList and attaches a new adapter over
 * that list. Scrolling to the end advances pageOffset by 10 and loads again while canLoadMore
 * holds; Search, Clear and pull-to-refresh instead empty the list, reset the offset and reload.
 * The add button first fetches the wallet balance, then shows a recharge form that starts one of
 * two activities whose RESULT_OK triggers a refresh. The date fields and date strings are static
 * because the static picker fragments write them directly, and one ProgressDialog is shared by the
 * balance call, the list load and the image download.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import app.session.PrefsManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

/**
 * Implements the swipe-to-refresh listener so that a pull gesture on the list calls onRefresh,
 * which empties the list and reloads it from offset 0.
 */
public class WalletRechargeRequestApproved extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    static {
        // Runs once, when the class is first initialised; if the "native-lib" library cannot be
        // found, loadLibrary throws UnsatisfiedLinkError and the class cannot be loaded at all.
        System.loadLibrary("native-lib");
    }

    /**
     * Stays null until the first row arrives, because loadRequests creates it inside the row loop.
     * The Search, Clear and onRefresh paths only call notifyDataSetChanged when requestList is
     * non-empty, and a non-empty list implies this adapter has been created.
     */
    private RechargeRequestAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Static so the static date picker fragments, which hold no reference to this fragment, can
     * write into them. They point at the views of the most recently created filter dialog and are
     * null until a filter dialog has been shown.
     */
    public static EditText fromDateField, toDateField;
    /**
     * Replaced by a new instance every time the filter button is pressed, so the dialog's widgets
     * are rebuilt from the fragment's filter fields each time.
     */
    FilterDialog filterDialog;
    ProgressBar progressBar;
    /**
     * Created lazily by whichever of fetchWalletBalance, loadRequests or the image download runs
     * first, then reused, so its message and title are whatever the last user set.
     */
    ProgressDialog progressDialog;
    LinearLayout contentLayout;
    TextView noCountText;
    SwipeRefreshLayout swipeRefreshLayout;

    FloatingActionButton filterFab, addFab;
    View rootView;
    /**
     * Captured in onCreateView and used for dialogs, toasts, finishing the host and reaching the
     * framework fragment manager for the date pickers.
     */
    Activity activity = null;

    // Selected dates kept as "M d yyyy" for the search request
    public static String fromDateText, toDateText;
    /**
     * Time of the chosen from date, parsed from fromDateText at midnight in the device's default
     * time zone. The to-date picker uses it as its lower bound; until a from date is picked it is
     * 0, so that bound is the epoch.
     */
    public static long fromDateMillis;
    /**
     * Trimmed text taken from the filter dialog when Search is pressed and sent unchanged with
     * every list request; Clear resets both to empty strings.
     */
    String searchRequestId = "", searchAmount = "";
    /**
     * Spinner position chosen in the filter dialog, sent as the payment type of each search; 0
     * after Clear.
     */
    int paymentTypeFilter = 0;
    /**
     * Balance string from the last successful balance call; showRechargeDialog parses it with
     * Double.parseDouble, so it has to stay numeric text.
     */
    String totalAmount = "0";

    /**
     * The first three are refilled on every scroll event. pageOffset is the row offset of the next
     * request: 0 for the first page, then 10, 20 and so on as the scroll listener advances it.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem, previousItemCount = 0, pageOffset;
    LinearLayoutManager layoutManager;
    /**
     * Set after each successful page and cleared as soon as the scroll listener asks for the next
     * one, so a burst of scroll events sends only one request per page.
     */
    boolean canLoadMore = false;

    /**
     * The backing list every adapter is built on; adapters hold this same list object, so clearing
     * or appending here changes what the RecyclerView shows once it is notified or rebound.
     */
    List<ShipmentData> requestList = new ArrayList<>();

    /**
     * Shows the blocking progress dialog and posts a request built from the stored login id and
     * last login time to the balance endpoint. A valid response from an authorised user stores
     * TotalAmount and opens the recharge form; an unauthorised user is logged out; a valid=false
     * response only shows the server message. Failures and non-200 codes each show a dialog whose
     * positive button calls this method again and whose negative button finishes the host
     * activity.
     */
    private void fetchWalletBalance() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        // Both values come from AppUtil.prefs, which onCreateView creates if it is still null, so
        // this method depends on onCreateView having run.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject postData = requestBuilder.buildUserAuthRequest(loginId, lastLoginTime);

        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        Call<JsonObject> apiCall = apiService.call(ConfigForAPIURL.walletBalanceByLoginId, postData);
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // The progress dialog is dismissed before the isAdded check so the spinner goes
                // away even when the fragment has been detached while the call was in flight; the
                // owner-activity condition must hold as well.
                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // After detach, getString would throw IllegalStateException because the fragment
                // has no context, so every later step that builds UI or reads resources is
                // skipped.
                if (!isAdded()) return;

                // The order of these checks matters: SocketTimeoutException is itself an
                // IOException, so testing IOException first would send timeouts to the generic
                // connection message instead of the "Connection Timeout" title.
                if (t instanceof SocketTimeoutException) {
                    final dialog.AlertDialogBuilder alert = new dialog.AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showNegativeButton(true);
                    alert.setNegativeListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            activity.finish();
                        }
                    });

                    alert.setPositiveListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            // Retrying re-enters this method, which shows the progress dialog
                            // again before this alert is dismissed.
                            fetchWalletBalance();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    final dialog.AlertDialogBuilder alert = new dialog.AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showNegativeButton(true);
                    alert.setNegativeListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            activity.finish();
                        }
                    });

                    alert.setPositiveListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            fetchWalletBalance();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    final dialog.AlertDialogBuilder alert = new dialog.AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showNegativeButton(true);
                    alert.setNegativeListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            activity.finish();
                        }
                    });

                    alert.setPositiveListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            fetchWalletBalance();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final dialog.AlertDialogBuilder alert = new dialog.AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showNegativeButton(true);
                    alert.setNegativeListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            activity.finish();
                        }
                    });

                    alert.setPositiveListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            fetchWalletBalance();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;
                JsonObject jsonObject = response.body();

                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // goes to the retry dialog below.
                if(response.code() == 200) {
                    try {
                        // decryptResponse turns the body into a JSONObject holding the IsValid and
                        // IsAuthorisedUser flags. A missing key throws JSONException, which is
                        // only printed, so the user then sees no message and no recharge form.
                        JSONObject jsonObjectResp = new ApiRequestBuilder().decryptResponse(jsonObject);

                        if (jsonObjectResp.getBoolean("IsValid")) {
                            if(jsonObjectResp.getBoolean("IsAuthorisedUser")) {
                                totalAmount = jsonObjectResp.getString("TotalAmount");
                                showRechargeDialog();
                            } else {
                                // The session is cleared first, then finishAffinity closes this
                                // activity and the ones below it in the task that share its
                                // affinity, and the server's message is shown as a toast.
                                AppUtil.logoutUser(activity);
                                activity.finishAffinity();
                                Toast.makeText(activity, jsonObjectResp.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, jsonObjectResp.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any non-200 status shows a custom dialog headed with the HTTP reason and
                    // code, for example "Internal Server Error - 500". It cannot be cancelled by
                    // back or an outside touch, so the user must choose OK, which retries, or
                    // Cancel, which finishes the host activity.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());
                    dialogInfo.setText(getString(R.string.error_msg));
                    Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //OK
                            fetchWalletBalance();
                            dialog.dismiss();
                        }
                    });
                    Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //cancel
                            activity.finish();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Builds the recharge form from the balance just fetched. Submit checks the amount and the
     * payment type together, and only when both pass starts the next activity with the entered
     * values and closes the form.
     */
    private void showRechargeDialog() {
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_recharge_payment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView availBal = (TextView) dialog.findViewById(R.id.availableBalance);

        // The pattern prints at most two fraction digits and drops trailing zeros: "1250.00" shows
        // as "1250" and "1250.456" as "1250.46". A TotalAmount that isn't numeric makes
        // parseDouble throw NumberFormatException.
        DecimalFormat newFormat = new DecimalFormat("##.##");

        availBal.setText("Available Balance \u20b9 " + newFormat.format(Double.parseDouble(totalAmount)));

        MaterialEditText remark = (MaterialEditText) dialog.findViewById(R.id.remark);
        // The remark is capped at 50 characters and also passed through
        // AppUtil.CharacterInputFilter, whose character rules are defined in AppUtil.
        remark.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50), new AppUtil.CharacterInputFilter()});
        final MaterialEditText amount = (MaterialEditText) dialog.findViewById(R.id.amount);
        final Spinner paymentType = (Spinner) dialog.findViewById(R.id.paymentType);
        final TextView paymentError = (TextView) dialog.findViewById(R.id.paymentError);

        Button submit = (Button) dialog.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failed check sets flag to 1 instead of returning, so the amount error and
                // the payment error can both show after one tap.
                int flag = 0;

                if (TextUtils.isEmpty(amount.getText().toString())) {
                    amount.setError("Please provide recharge amount.");
                    flag = 1;
                } else {
                    // 100 itself passes and 99 is rejected. parseInt throws NumberFormatException
                    // for text it can't read as an int, such as a value beyond int range like
                    // 3000000000, and nothing here catches it.
                    if (Integer.parseInt(amount.getText().toString()) >= 100) {
                    } else {
                        amount.setError("Amount sould be greater than 100.");
                        flag = 1;
                    }
                }

                // Position 0 counts as no choice; any other position hides the error label again.
                if (paymentType.getSelectedItemPosition() == 0) {
                    paymentError.setVisibility(View.VISIBLE);
                    paymentError.setText("Select payment option.");
                    paymentError.setTextSize(12);
                    flag = 1;
                } else if (paymentType.getSelectedItemPosition() > 0) {
                    paymentError.setVisibility(View.GONE);
                }

                // Both branches pass the amount as a string, the spinner position as an int and
                // the remark; only the target activity and the request code differ, and
                // onActivityResult refreshes for either code.
                if(flag == 0) {
                    // Position 7 is the online payment option
                    if(paymentType.getSelectedItemPosition() == 7) {
                        Intent intent = new Intent(getActivity(), EasebuzzOnlinePaymentActivity.class);
                        intent.putExtra("TotalAmount", amount.getText().toString());
                        intent.putExtra("PaymentType", paymentType.getSelectedItemPosition());
                        intent.putExtra("Remark", remark.getText().toString());
                        // Started through the fragment so the result comes back to this fragment's
                        // onActivityResult rather than only to the host activity.
                        startActivityForResult(intent, 210);
                        dialog.dismiss();
                    } else {
                        Intent intent = new Intent(getActivity(), AddWalletRechargeRequest.class);
                        intent.putExtra("TotalAmount", amount.getText().toString());
                        intent.putExtra("PaymentType", paymentType.getSelectedItemPosition());
                        intent.putExtra("Remark", remark.getText().toString());
                        // Request code 211 (210 for the online branch above) lets onActivityResult
                        // reload the list when this screen returns RESULT_OK.
                        startActivityForResult(intent, 211);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Creates a fresh FilterDialog; show() runs its onCreate, which fills the widgets from the
     * current filter fields. The window attributes are then copied and only width and height
     * changed, so the dialog spans the screen width and wraps its content vertically.
     */
    private void showFilterDialog(View view) {
        filterDialog = new FilterDialog(getContext());
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * An inner class, so it reads and writes the fragment's filter fields, requestList, adapter
     * and pageOffset directly; Search and Clear both finish by calling loadRequests and
     * dismissing.
     */
    private class FilterDialog extends Dialog {

        Context context;
        Spinner paymentTypeSpinner;
        MaterialEditText requestIdField, amountField;
        Button searchButton, clearButton;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.approved_recharge_request_filter);

            paymentTypeSpinner = (Spinner) findViewById(R.id.paymentType);
            // Restores the last chosen position. Each later selection is written straight to
            // paymentTypeFilter, so a choice made here stays in effect for the next load even if
            // the dialog is closed without pressing Search.
            paymentTypeSpinner.setSelection(paymentTypeFilter);
            paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    paymentTypeFilter = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            requestIdField = (MaterialEditText) findViewById(R.id.rechargeRequestId);
            // Restores the previous search text and puts the cursor at its end; the same is done
            // for the amount below.
            requestIdField.setText(searchRequestId);
            requestIdField.setSelection(requestIdField.getText().length());


            amountField = (MaterialEditText) findViewById(R.id.et_recharge_amount);
            amountField.setText(searchAmount);
            amountField.setSelection(amountField.getText().length());

            fromDateField = (EditText) findViewById(R.id.fromDate);
            toDateField = (EditText) findViewById(R.id.toDate);

            // fromDateText holds the spaced form "M d yyyy" written by the picker; it is parsed
            // with "MM dd yyyy", which also accepts single-digit fields, and shown as "d/M/yyyy",
            // so a stored "3 5 <year>" appears as "5/3/<year>". A parse failure is only printed
            // and the field stays empty.
            if(fromDateText != null) {
                DateFormat inputFormat = new SimpleDateFormat("MM dd yyyy");
                try {
                    Date textDate = inputFormat.parse(fromDateText);
                    String output = new SimpleDateFormat("d/M/yyyy").format(textDate);
                    fromDateField.setText(output);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if(toDateText != null) {
                DateFormat inputFormat = new SimpleDateFormat("MM dd yyyy");
                try {
                    Date textDate = inputFormat.parse(toDateText);
                    String output = new SimpleDateFormat("d/M/yyyy").format(textDate);
                    toDateField.setText(output);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            searchButton = (Button) findViewById(R.id.btnSearch);
            // Copies the trimmed text into the fragment fields, empties the list and resets
            // pageOffset when there are rows, then loads the first page with the new filters. When
            // the list is already empty, pageOffset is left as it is.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getOwner().searchRequestId = requestIdField.getText().toString().trim();
                    getOwner().searchAmount = amountField.getText().toString().trim();

                    if (requestList.size() != 0) {
                        requestList.clear();
                        pageOffset = 0;
                        // The recycled view pool is cleared and the adapter notified so the
                        // RecyclerView drops the views bound to the rows just removed.
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadRequests();
                    dismiss();
                }
            });

            clearButton = (Button) findViewById(R.id.btnClear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Resets every filter both in the fragment and in the widgets; the two date
                    // strings become null, which is what loadRequests then sends for the dates.
                    getOwner().paymentTypeFilter = 0;
                    paymentTypeSpinner.setSelection(0);

                    getOwner().searchRequestId = "";
                    getOwner().searchAmount = "";
                    requestIdField.setText("");
                    amountField.setText("");

                    fromDateField.setText("");
                    fromDateText = null;
                    toDateField.setText("");
                    toDateText = null;

                    if (requestList.size() != 0) {
                        requestList.clear();
                        pageOffset = 0;
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadRequests();
                    dismiss();
                }
            });

            // Opens the picker when the finger lifts. Returning false lets the EditText still
            // handle the touch itself, for focus and cursor placement.
            fromDateField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showFromDatePicker();
                    }

                    return false;
                }
            });

            toDateField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showToDatePicker();
                    }

                    return false;
                }
            });
        }

        /**
         * Returns the enclosing fragment so the assignments in the button handlers clearly target
         * the fragment's own fields.
         */
        final WalletRechargeRequestApproved getOwner() {
            return WalletRechargeRequestApproved.this;
        }
    }

    /**
     * Shows both the pull-to-refresh spinner and the progress dialog, then posts a search built
     * from the current filters, pageOffset and a page size of 10. On success it appends the
     * returned rows to requestList, updates the tab count and re-arms paging; failures and non-200
     * codes offer a retry that calls this method again.
     */
    private void loadRequests() {
        swipeRefreshLayout.setRefreshing(true);

        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String otherLoginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // fromDateText and toDateText are null when no date has been chosen or after Clear. The
        // trailing pageOffset and 10 select the page and match the step of 10 used by the scroll
        // listener.
        JsonObject postData = requestBuilder.buildUserSearchRequest(loginId, searchRequestId, null, paymentTypeFilter, null, null,
                1, null, searchAmount, null, null, fromDateText, toDateText, null, null, otherLoginId, lastLoginTime, pageOffset, 10);

        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        Call<JsonObject> apiCall = apiService.call(ConfigForAPIURL.allWalletRechargeRequest, postData);
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // The refresh spinner is stopped before the isAdded check so it stops even when
                // the fragment has been detached.
                swipeRefreshLayout.setRefreshing(false);

                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;

                if (t instanceof SocketTimeoutException) {
                    final dialog.AlertDialogBuilder alert = new dialog.AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showNegativeButton(true);
                    alert.setNegativeListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            activity.finish();
                        }
                    });

                    alert.setPositiveListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            loadRequests();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    final dialog.AlertDialogBuilder alert = new dialog.AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showNegativeButton(true);
                    alert.setNegativeListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            activity.finish();
                        }
                    });

                    alert.setPositiveListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            loadRequests();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    final dialog.AlertDialogBuilder alert = new dialog.AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showNegativeButton(true);
                    alert.setNegativeListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            activity.finish();
                        }
                    });

                    alert.setPositiveListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            loadRequests();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final dialog.AlertDialogBuilder alert = new dialog.AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showNegativeButton(true);
                    alert.setNegativeListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            activity.finish();
                        }
                    });

                    alert.setPositiveListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            loadRequests();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);

                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;

                JsonObject jsonObject = response.body();

                if(response.code() == 200) {
                    try {
                        JSONObject jsonObjectResp = new ApiRequestBuilder().decryptResponse(jsonObject);

                        if (jsonObjectResp.getBoolean("IsValid")) {
                            if(jsonObjectResp.getBoolean("IsAuthorisedUser")) {
                                // The tab at index 1 shows the server's total, for example a
                                // TotalCount of 23 gives "Approved (23)", even when this page adds
                                // no rows.
                                ManageRechargeRequest.setTabLabel(1, "Approved" + " (" + jsonObjectResp.getString("TotalCount") + ")");
                                // RechargeRequest arrives as a string holding a JSON array, so it
                                // is parsed a second time here.
                                JSONArray jsonArray = new JSONArray(jsonObjectResp.getString("RechargeRequest"));

                                // With a total of 23, the first page adds 10 rows and leaves
                                // paging armed, the page at offset 10 brings the list to 20, and
                                // the page at offset 20 adds 3 rows, reaching 23, so no further
                                // page is requested.
                                if (jsonObjectResp.getInt("TotalCount") != 0) {
                                    noCountText.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        // Each field is read with getString or getInt; a missing
                                        // key throws JSONException and ends the loop, keeping the
                                        // rows added before it. getString returns the text "null"
                                        // for a JSON null, which is why the adapter also checks
                                        // for that literal.
                                        ShipmentData shipmentData = new ShipmentData();
                                        shipmentData.requestId = obj.getString("Id");
                                        shipmentData.paymentType = obj.getInt("PaymentType");
                                        shipmentData.approvedByName = obj.getString("ApprovedByName");
                                        shipmentData.approvedRemark = obj.getString("ApprovedRemark");
                                        shipmentData.rechargeAmount = obj.getString("RechargeAmount");
                                        shipmentData.approvedDate = obj.getString("ApprovedDt");
                                        shipmentData.addedDate = obj.getString("AddedDt");
                                        shipmentData.paymentProofPath = obj.getString("PaymentProofPath");

                                        requestList.add(shipmentData);
                                        // A new adapter over the same requestList is attached for
                                        // each row, so the one made for the last row stays in use
                                        // and shows every row loaded so far.
                                        adapter = new RechargeRequestAdapter(getActivity(), requestList);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutManager(layoutManager);
                                    }
                                    // This re-arms paging only when this page brought rows and
                                    // fewer rows than TotalCount have been loaded so far.
                                    canLoadMore = jsonArray.length() != 0 && requestList.size() < jsonObjectResp.getInt("TotalCount");
                                    // Moves the list to the last row of the previous page: after
                                    // the second page loads, pageOffset is 10 and the view jumps
                                    // to index 9.
                                    recyclerView.scrollToPosition(pageOffset - 1);
                                } else {
                                    // A TotalCount of 0 hides the list area and shows the empty
                                    // text instead.
                                    noCountText.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // Same logout path as the balance call, except that the toast is
                                // shown before the activities are finished.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity,jsonObjectResp.getString("Message"), Toast.LENGTH_LONG).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity,jsonObjectResp.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same retry dialog as in fetchWalletBalance, but OK reloads the current page
                    // through loadRequests.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());
                    dialogInfo.setText(getString(R.string.error_msg));
                    Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //OK
                            loadRequests();
                            dialog.dismiss();
                        }
                    });
                    Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //cancel
                            activity.finish();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * A static framework DialogFragment, so it is shown through the activity's framework fragment
     * manager and talks to the filter only through the static fields. The picker opens on today
     * and cannot go past today.
     */
    public static class FromDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            datePicker.setMaxDate(c.getTimeInMillis());

            return datePickerDialog;
        }

        /**
         * The picker's month is zero-based, hence month + 1. The field is first given "M d yyyy"
         * so fromDateText can be read from it, then overwritten with "d/M/yyyy" for display;
         * picking month index 2, day 5 stores "3 5 <year>" and shows "5/3/<year>". fromDateMillis
         * is then parsed from the stored text.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = calendar.getTime();

            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            String df_medium_us_str = df_medium_us.format(chosenDate);

            fromDateField.setText((month + 1) + " " + day + " " + year);
            fromDateText = fromDateField.getText().toString();

            fromDateField.setText(day + "/" + (month + 1) + "/" + year);
            try {
                // A ParseException here is only printed, leaving fromDateMillis at its previous
                // value.
                fromDateMillis = new SimpleDateFormat("MM dd yyyy").parse(fromDateText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the from picker, except the earliest selectable day is fromDateMillis, so the range
     * cannot end before it starts once a from date is set.
     */
    public static class ToDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            datePicker.setMinDate(fromDateMillis);
            datePicker.setMaxDate(c.getTimeInMillis());

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = calendar.getTime();

            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            String df_medium_us_str = df_medium_us.format(chosenDate);


            // Same two-step write as the from picker: toDateText keeps "M d yyyy" and the field
            // ends up showing "d/M/yyyy".
            toDateField.setText((month + 1) + " " + day + " " + year);
            toDateText = toDateField.getText().toString();

            toDateField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

    /**
     * Uses the activity's framework fragment manager because the picker extends
     * android.app.DialogFragment, not the androidx Fragment this class extends; showToDatePicker
     * below does the same.
     */
    public void showFromDatePicker() {
        DialogFragment picker = new FromDatePickerFragment();
        picker.show(activity.getFragmentManager(), "Date Picker");
    }

    public void showToDatePicker() {
        DialogFragment picker = new ToDatePickerFragment();
        picker.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Both request codes refresh the list only on RESULT_OK; any other result leaves the list as
     * it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 210 ) {
            if(resultCode == Activity.RESULT_OK){
                onRefresh();
            }
        } else if(requestCode == 211) {
            if(resultCode == Activity.RESULT_OK){
                onRefresh();
            }
        }
    }

    /**
     * Inflates the layout, makes sure AppUtil.prefs exists and starts the first load at offset 0.
     * It then wires the add and filter buttons, the layout manager and the scroll listener that
     * drives paging.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.submited_wallet_recharge_request, container, false);

        activity = getActivity();
        // Creates the shared PrefsManager only when none exists yet; fetchWalletBalance and
        // loadRequests read the login id and last login time from it.
        if(AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(activity);

        noCountText = (TextView) rootView.findViewById(R.id.noCount);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.and);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.loadboardListView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Queued on the view and run once it is attached, after onCreateView returns: it stops the
        // refresh spinner and gives requestList a new empty list.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                requestList = new ArrayList<>();
            }
        });

        pageOffset = 0;
        loadRequests();

        addFab = (FloatingActionButton) rootView.findViewById(R.id.fabAddRecharge);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The recharge form is opened only after this balance call succeeds, so the form
                // always shows a balance fetched just before it opens.
                fetchWalletBalance();
            }
        });

        filterFab = (FloatingActionButton) rootView.findViewById(R.id.fab_filter);
        filterFab.setOnClickListener((view)->showFilterDialog(view));

        pageOffset = 0;
        layoutManager = new LinearLayoutManager(getActivity());

        // Load the next page of 10 once the list is scrolled to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (canLoadMore) {
                    // True once the last item is on screen: with 10 items, 4 visible and the first
                    // visible at index 6, 10 - 4 = 6 <= 6 and the next page is requested.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                        // pageOffset must be advanced before loadRequests reads it, and
                        // canLoadMore is cleared so further scroll events wait for the response to
                        // re-arm paging.
                        pageOffset = pageOffset + 10;
                        loadRequests();
                        previousItemCount = requestList.size();
                        canLoadMore = false;
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the host activity's title each time this view is created.
        requireActivity().setTitle("Recharge Request");
    }

    @Override
    public void onRefresh() {
        if (requestList.size() != 0) {
            requestList.clear();
            pageOffset = 0;
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadRequests();
    }

    /**
     * Binds each ShipmentData in items to a card; items is the list object passed in, so it
     * changes whenever requestList does.
     */
    private class RechargeRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final LayoutInflater inflater;
        List<ShipmentData> items = Collections.emptyList();

        public RechargeRequestAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            RequestViewHolder requestViewHolder = (RequestViewHolder) holder;

            // The id is left-padded to at least four characters with zeros and prefixed: "7"
            // becomes "   7", then "0007", shown as "LS0007"; "12345" stays "LS12345".
            if (items.get(position).requestId != null && !items.get(position).requestId.isEmpty() && !items.get(position).requestId.equals("null")) {
                String requestId = "LS" + String.format("%4s", items.get(position).requestId).replaceAll(" ", "0");
                requestViewHolder.idText.setText(requestId);
            } else {
                requestViewHolder.idText.setText("Not Available");
            }

            // Dates are shown through AppUtil.formatDateTimeUtcShort; null, empty or the literal
            // "null" show "Not Available", and the same rule holds for the approved date and
            // amount below.
            if (items.get(position).addedDate != null && !items.get(position).addedDate.isEmpty() && !items.get(position).addedDate.equals("null")) {
                requestViewHolder.addedDateText.setText(AppUtil.formatDateTimeUtcShort(items.get(position).addedDate));
            } else {
                requestViewHolder.addedDateText.setText("Not Available");
            }

            if (items.get(position).approvedDate != null && !items.get(position).approvedDate.isEmpty() && !items.get(position).approvedDate.equals("null")) {
                requestViewHolder.approvedDateText.setText(AppUtil.formatDateTimeUtcShort(items.get(position).approvedDate));
            } else {
                requestViewHolder.approvedDateText.setText("Not Available");
            }

            if (items.get(position).rechargeAmount != null && !items.get(position).rechargeAmount.isEmpty() && !items.get(position).rechargeAmount.equals("null")) {
                requestViewHolder.amountText.setText(items.get(position).rechargeAmount);
            } else {
                requestViewHolder.amountText.setText("Not Available");
            }

            // These two fields skip the null check: loadRequests fills them with getString, which
            // returns a string or throws, so they are never null here.
            if (!items.get(position).approvedByName.trim().isEmpty() && !items.get(position).approvedByName.trim().equals("null")) {
                requestViewHolder.approvedByText.setText(items.get(position).approvedByName);
            } else {
                requestViewHolder.approvedByText.setText("Not Available");
            }

            if (!items.get(position).approvedRemark.trim().isEmpty() && !items.get(position).approvedRemark.trim().equals("null")) {
                requestViewHolder.remarkText.setText(items.get(position).approvedRemark);
            } else {
                requestViewHolder.remarkText.setText("Not Available");
            }

            // Only codes 0 to 6 have labels. Any other code shows "NA".
            if (items.get(position).paymentType == 0) {
                requestViewHolder.paymentTypeText.setText("NA");
            } else if (items.get(position).paymentType == 1) {
                requestViewHolder.paymentTypeText.setText("Paytm");
            } else if (items.get(position).paymentType == 2) {
                requestViewHolder.paymentTypeText.setText("NEFT");
            } else if (items.get(position).paymentType == 3) {
                requestViewHolder.paymentTypeText.setText("Cash");
            } else if (items.get(position).paymentType == 4) {
                requestViewHolder.paymentTypeText.setText("Cheque");
            } else if (items.get(position).paymentType == 5) {
                requestViewHolder.paymentTypeText.setText("RTGS");
            } else if (items.get(position).paymentType == 6) {
                requestViewHolder.paymentTypeText.setText("IMPS");
            } else {
                requestViewHolder.paymentTypeText.setText("NA");
            }

            // Captures this row's position; the click checks the proof path first and only opens
            // the viewer dialog and starts a download when a path is present.
            requestViewHolder.viewImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String proofPath = items.get(position).paymentProofPath;
                    // A null, empty or literal "null" path only shows a short toast and returns.
                    if (proofPath == null || proofPath.isEmpty() || proofPath.equals("null")) {
                        Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final ImageDownloadTask task;
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_view_payment_proof);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    ZoomableImageView imageView = (ZoomableImageView) dialog.findViewById(R.id.img);

                    // The stored path begins with "~/"; only the part after it is appended to the base URL
                    String url = ConfigForAPIURL.liveUrlKey + items.get(position).paymentProofPath.substring(items.get(position).paymentProofPath.lastIndexOf("~") + 2);

                    // A path such as "~/Uploads/a.jpg" loses everything up to the last tilde and
                    // the character after it, giving "Uploads/a.jpg" after liveUrlKey. A path
                    // without a tilde gives -1 + 2 = 1, so only its first character is dropped.
                    task = new ImageDownloadTask(url, imageView);
                    task.execute();

                    ImageView close = (ImageView) dialog.findViewById(R.id.close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();

                }

                // A local class that downloads the image on a background thread, decodes it to a
                // Bitmap and sets it on the zoomable view on the main thread, using the fragment's
                // shared progress dialog while it runs.
                class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
                    private final String url;
                    private final ZoomableImageView imageView;

                    public ImageDownloadTask(String url, ZoomableImageView imageView) {
                        this.url = url;
                        this.imageView = imageView;
                    }

                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        try {
                            URL urlConnection = new URL(url);
                            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream inputStream = connection.getInputStream();
                            return BitmapFactory.decodeStream(inputStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // Same dismiss condition as the network callbacks, then the bitmap is
                        // placed in the view even when it is null.
                        if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        imageView.setImageBitmap(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (progressDialog == null)
                            progressDialog = new ProgressDialog(activity);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle("Downloading Image");
                        progressDialog.setMessage(getString(R.string.please_wait_colon));
                        progressDialog.show();
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_approved_wallet_recharge_request, parent, false);
            return new RequestViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the card's views once when the card is inflated, so onBindViewHolder only sets
         * text and listeners on them.
         */
        class RequestViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            TextView idText, approvedDateText, approvedByText, addedDateText, paymentTypeText, amountText, remarkText;
            Button viewImageButton;

            public RequestViewHolder(View itemView) {
                super(itemView);

                idText = (TextView) itemView.findViewById(R.id.rechargeId);
                amountText = (TextView) itemView.findViewById(R.id.recharge_amount);
                paymentTypeText = (TextView) itemView.findViewById(R.id.payment_type);
                remarkText = (TextView) itemView.findViewById(R.id.remark);
                approvedByText = (TextView) itemView.findViewById(R.id.approved_by);
                approvedDateText = (TextView) itemView.findViewById(R.id.approved_date);
                addedDateText = (TextView) itemView.findViewById(R.id.addedDt);
                viewImageButton = (Button) itemView.findViewById(R.id.btnViewImage);
                cardView = (CardView) itemView.findViewById(R.id.card);
            }
        }
    }
}
