/*
 * Shows an e-way bill dashboard for the logged-in user. It fetches the user's companies into a
 * spinner, then fetches per-category counts for the chosen company and shows them on five tappable
 * sections, each of which opens a detail screen carrying that company's id. Every server call
 * builds a request from the stored login id and last-login value, posts it through the Retrofit
 * service, decrypts the reply and branches on its IsValid and IsAuthorisedUser flags. The
 * companyId field, which starts at the sentinel "0", is the shared state: the spinner and the
 * single-company shortcut set it, and every section tap checks it before navigating. Company
 * loading runs on each resume and each swipe refresh, then starts a subscription check and the
 * spinner setup, which may in turn load the summary; a floating button opens a form that validates
 * and registers another company.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import app.ui.ToastFactory;
import util.StringUtils;
import dialog.AlertDialogBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh listener, so pulling the screen down calls onRefresh on this
 * instance.
 */
public class EWayBillActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    ImageView backImage, packageDetailButton;
    /**
     * One progress dialog, created lazily and reused by loadCompanies, loadSummary and
     * registerCompany. Each of them shows it before its request, and its callback dismisses it
     * unless the activity is finishing. checkSubscription never touches it.
     */
    ProgressDialog progressDialog;
    TextView expiringTodayLabel, extendedTodayLabel, manuallyStoppedLabel, expiredLastWeekLabel, expiryDateText, companyGstError;
    LinearLayout expiringTodaySection, extendedTodaySection, manuallyStoppedSection, expiredLastWeekSection, generatedCountSection;
    Spinner companyGstSpinner;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton addCompanyButton;
    /**
     * Id of the selected company, with "0" meaning none is chosen. It survives reloads, so
     * setupCompanySpinner can restore the selection after the lists are rebuilt.
     */
    String companyId = "0";
    /**
     * Parallel lists: index i of companyNames is a spinner label and index i of companyIds is that
     * company's id, so a spinner position maps straight to an id. A successful company load
     * replaces both with new lists rather than clearing them.
     */
    ArrayList<String> companyNames = new ArrayList<>();
    ArrayList<String> companyIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.e_way_bill_layout);

        packageDetailButton = findViewById(R.id.package_detail);
        // Builds a new modal dialog on every tap, filled from the package name, expiry date and
        // credit stored in preferences. Touch-outside and back cancelling are both disabled, so
        // the OK button is the only way to close it.
        packageDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogLogin = new Dialog(EWayBillActivity.this);
                dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogLogin.setContentView(R.layout.view_package_detail_layout);
                TextView header = dialogLogin.findViewById(R.id.header);
                TextView packageName = dialogLogin.findViewById(R.id.package_name);
                TextView expiryDate = dialogLogin.findViewById(R.id.expiryDate);
                // This local backImage shadows the activity field and holds the package-credit
                // text view, not an image.
                TextView backImage = dialogLogin.findViewById(R.id.package_credit);
                packageName.setText(AppUtil.prefs.getPackageName());
                // The stored expiry string goes through AppUtil.formatDateTimeLocal for display,
                // the same formatter the summary code uses for the server's ExpiryDate.
                expiryDate.setText(AppUtil.formatDateTimeLocal(AppUtil.prefs.getPackageExpiryDate()));
                backImage.setText(AppUtil.prefs.getPackageCredit());
                header.setText(getString(R.string.package_detail));
                Button dialogButton = dialogLogin.findViewById(R.id.dialog_ok);
                dialogButton.setOnClickListener(ok -> {
                    dialogLogin.dismiss();
                });
                dialogLogin.setCanceledOnTouchOutside(false);
                dialogLogin.setCancelable(false);
                dialogLogin.show();
            }
        });

        backImage = findViewById(R.id.backImage);
        // finish() in goBack closes only this screen. The error paths instead call finishAffinity,
        // which closes every activity in the task.
        backImage.setOnClickListener(this::goBack);

        // The floating button only opens the registration form; nothing is sent until the form's
        // own submit passes validation.
        addCompanyButton = findViewById(R.id.fabAddCompany);
        addCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCompanyDialog();
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // post defers the call until the view's message queue runs it, so the refresh indicator is
        // turned off once the layout is attached.
        swipeRefreshLayout.post(this::stopRefresh);

        expiringTodayLabel = findViewById(R.id.lblExpiringToday);
        extendedTodayLabel = findViewById(R.id.lblExtendedToday);
        manuallyStoppedLabel = findViewById(R.id.lblManuallyStopped);
        expiredLastWeekLabel = findViewById(R.id.lblExpiredLastWeek);
        expiryDateText = findViewById(R.id.expiryDate);

        expiringTodaySection = findViewById(R.id.sectionExpiringToday);
        extendedTodaySection = findViewById(R.id.sectionExtendedToday);
        manuallyStoppedSection = findViewById(R.id.sectionManuallyStopped);
        expiredLastWeekSection = findViewById(R.id.sectionExpiredLastWeek);
        generatedCountSection = findViewById(R.id.sectionGeneratedEWayBillCount);
        companyGstSpinner = findViewById(R.id.company_gst_number);
        companyGstError = findViewById(R.id.companyGSTError);

        // Selecting a row clears any selection error, stores that row's id in companyId and
        // fetches its summary. The position is a valid index into companyIds because the load loop
        // adds exactly one id for each label.
        companyGstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                companyGstError.setVisibility(View.GONE);
                companyId = companyIds.get(position);
                loadSummary(companyId);
            }

            // No action when nothing is selected; companyId keeps its last value, so the section
            // guards keep working with it.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // All five sections share one guard. With a company chosen, each opens its own detail
        // screen and passes the id under the "CompanyId" extra; without one, each shows the
        // selection error under the spinner.
        expiringTodaySection.setOnClickListener(this::openExpiringToday);
        extendedTodaySection.setOnClickListener(this::openExtendedToday);
        manuallyStoppedSection.setOnClickListener(this::openManuallyStopped);
        expiredLastWeekSection.setOnClickListener(this::openExpiredLastWeek);
        generatedCountSection.setOnClickListener(this::openGeneratedCount);
    }

    /**
     * Reloads the company list every time the activity comes to the foreground, both on first
     * start and when returning from a detail screen or the package purchase screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCompanies();
    }

    private void goBack(View view) {
        finish();
    }

    /**
     * Hides any earlier error first, so the message stays visible only when this tap fails the
     * check.
     */
    private void openExpiringToday(View view) {
        companyGstError.setVisibility(View.GONE);
        // matches tests the whole string as a regex, so only the exact value "0" counts as no
        // selection; an id such as "10" passes and opens the screen.
        if (!companyId.matches("0")) {
            Intent intent = new Intent(this, ExpiringTodayEWayBill.class);
            intent.putExtra("CompanyId", companyId);
            startActivity(intent);
        } else {
            companyGstError.setVisibility(View.VISIBLE);
            companyGstError.setText(getString(R.string.please_select_company_gst_number));
            // Focus moves to the spinner so the user sees which control the error refers to.
            companyGstSpinner.requestFocus();
        }
    }

    /**
     * Same guard as openExpiringToday, but it opens the extended-today list.
     */
    private void openExtendedToday(View view) {
        companyGstError.setVisibility(View.GONE);
        if (!companyId.matches("0")) {
            Intent intent = new Intent(this, ExtendTodayEWayBill.class);
            intent.putExtra("CompanyId", companyId);
            startActivity(intent);
        } else {
            companyGstError.setVisibility(View.VISIBLE);
            companyGstError.setText(getString(R.string.please_select_company_gst_number));
            companyGstSpinner.requestFocus();
        }
    }

    /**
     * Same guard, but it opens the manually-stopped list.
     */
    private void openManuallyStopped(View view) {
        companyGstError.setVisibility(View.GONE);
        if (!companyId.matches("0")) {
            Intent intent = new Intent(this, ManuallyStoppedEWayBill.class);
            intent.putExtra("CompanyId", companyId);
            startActivity(intent);
        } else {
            companyGstError.setVisibility(View.VISIBLE);
            companyGstError.setText(getString(R.string.please_select_company_gst_number));
            companyGstSpinner.requestFocus();
        }
    }

    /**
     * Same guard, but it opens the list that expired last week.
     */
    private void openExpiredLastWeek(View view) {
        companyGstError.setVisibility(View.GONE);
        if (!companyId.matches("0")) {
            Intent intent = new Intent(this, ExpiredLastWeekEWayBill.class);
            intent.putExtra("CompanyId", companyId);
            startActivity(intent);
        } else {
            companyGstError.setVisibility(View.VISIBLE);
            companyGstError.setText(getString(R.string.please_select_company_gst_number));
            companyGstSpinner.requestFocus();
        }
    }

    /**
     * Same guard, but it opens the list of generated bills.
     */
    private void openGeneratedCount(View view) {
        companyGstError.setVisibility(View.GONE);
        if (!companyId.matches("0")) {
            Intent intent = new Intent(this, GeneratedEWayBill.class);
            intent.putExtra("CompanyId", companyId);
            startActivity(intent);
        } else {
            companyGstError.setVisibility(View.VISIBLE);
            companyGstError.setText(getString(R.string.please_select_company_gst_number));
            companyGstSpinner.requestFocus();
        }
    }

    /**
     * Fetches the logged-in user's companies and rebuilds the spinner. On a valid, authorised
     * reply it fills the parallel lists, then calls checkSubscription and setupCompanySpinner from
     * inside the callback, so both run only after the new lists exist. Every error dialog offers
     * OK to call this method again and Cancel to close the whole task.
     */
    private void loadCompanies() {
        // Created on the first call and kept, so repeated loads reuse one dialog instead of
        // stacking new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(EWayBillActivity.this);
        }
        // Not cancellable, so the screen stays blocked until a callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        // Every request in this class sends the same pair: the stored login id and the stored
        // last-login value, passed as the auth token.
        String authToken = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonObject = requestBuilder.buildListRequest(loginId, authToken);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // enqueue runs the request in the background, and Retrofit on Android delivers onResponse
        // or onFailure on the main thread, so the callbacks can update views directly.
        Call<JsonObject> call = service.request(ConfigForAPIURL.eWayBillCompanyDetailsByLoginId, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Turns off the pull-to-refresh indicator when a swipe started this load.
                swipeRefreshLayout.setRefreshing(false);
                // Skips the dismiss while the activity is finishing, when its window may already
                // be gone.
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // The body is read before the status check but is only used in the 200 branch.
                JsonObject json = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        // All fields are read from the decrypted JSONObject, never from the raw
                        // body.
                        JSONObject jsonObject = requestBuilder.decryptResponse(json);
                        // IsValid false means the server rejected the request, and only its
                        // Message is toasted. IsValid true with IsAuthorisedUser false means the
                        // session is not accepted: the user is logged out and every activity in
                        // the task is closed.
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // New list objects are assigned before the adapter is built, so
                                // the adapter and onItemSelected both work on the same new lists.
                                companyNames = new ArrayList<>();
                                companyIds = new ArrayList<>();
                                // CompanyDetail arrives as a string that holds a JSON array, so it
                                // is parsed a second time.
                                JSONArray array = new JSONArray(jsonObject.getString("CompanyDetail"));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // The label is the company name whenever it is non-empty and
                                    // not the text "null", whether or not the GST number is
                                    // present. Otherwise the GST number is used. For
                                    // {CompanyName:"", GSTNumber:"X"} the label is "X". Each entry
                                    // adds one label and one id, which keeps the two lists the
                                    // same length.
                                    if (!object.getString("CompanyName").isEmpty() && !object.getString("CompanyName").equals("null") && !object.getString("GSTNumber").isEmpty() && !object.getString("GSTNumber").equals("null")) {
                                        companyNames.add(object.getString("CompanyName"));
                                        companyIds.add(object.getString("Id"));
                                    } else if (!object.getString("CompanyName").isEmpty() && !object.getString("CompanyName").equals("null")) {
                                        companyNames.add(object.getString("CompanyName"));
                                        companyIds.add(object.getString("Id"));
                                    } else {
                                        companyNames.add(object.getString("GSTNumber"));
                                        companyIds.add(object.getString("Id"));
                                    }
                                }
                                // The subscription check runs as a separate request. Its reply can
                                // arrive before or after the spinner is set up and the summary
                                // loads.
                                checkSubscription();
                                setupCompanySpinner();
                            } else {
                                // Logs out through AppUtil, shows the server message, then closes
                                // every activity in the task.
                                AppUtil.logoutUser(EWayBillActivity.this);
                                Toast.makeText(EWayBillActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(EWayBillActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped field is logged, and the reply is otherwise
                        // ignored; the progress dialog has already been dismissed by this point.
                        e.printStackTrace();
                    }
                } else {
                    // For a non-200 status the title joins the HTTP message and code, for example
                    // "Not Found - 404". OK retries loadCompanies and Cancel closes the task.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        loadCompanies();
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                }
            }

            // Failures are sorted by type. SocketTimeoutException is tested before IOException
            // because it is itself an IOException and would otherwise get the general connection
            // message.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                if (t instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        loadCompanies();
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        loadCompanies();
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof java.io.IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        loadCompanies();
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                } else {
                    // A cancelled call only writes to standard output and shows no dialog. Any
                    // other failure puts the throwable's localized message into the dialog title.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setContentText(getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(getString(R.string.ok));
                        alertDialogBuilder.setCancelText(getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);
                        alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                        alertDialogBuilder.setConfirmClickListener(builder -> {
                            loadCompanies();
                            alertDialogBuilder.dismissWithAnimation();
                        });
                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Binds companyNames to the spinner and restores the selection. With exactly one company it
     * picks that company and loads its summary without waiting for a tap. When companyId already
     * holds an id from an earlier load, the spinner moves to that id's position, so a refresh
     * keeps the user's choice.
     */
    private void setupCompanySpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner, companyNames);
        companyGstSpinner.setAdapter(adapter);
        // An empty list triggers no summary load, and companyId keeps whatever value it had.
        if (companyNames.size() == 1) {
            companyId = companyIds.get(0);
            loadSummary(companyId);
        }
        if (!companyId.matches("0")) {
            // indexOf looks the id up in the newly built list, so the selected position follows
            // the id even if the server returns companies in a different order.
            companyGstSpinner.setSelection(companyIds.indexOf(companyId));
        }
    }

    /**
     * Fetches the counts for one company and re-reads its subscription expiry. The parameter
     * shadows the companyId field, and every retry inside reuses the parameter, so a retry asks
     * for the same company even if the user has since picked another.
     */
    final void loadSummary(String companyId) {
        // Clears any pull-to-refresh indicator at the start, because a swipe starts loadCompanies,
        // which can hand off to this method.
        swipeRefreshLayout.setRefreshing(false);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(EWayBillActivity.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String authToken = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // The company request adds the selected id to the usual login pair.
        JsonObject jsonObject = requestBuilder.buildCompanyRequest(loginId, authToken, companyId);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.request(ConfigForAPIURL.individualEWayBillCount, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                JsonObject json = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        JSONObject jsonObject = requestBuilder.decryptResponse(json);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Shows the expiry line from this reply, replacing any text
                                // checkSubscription already set.
                                expiryDateText.setVisibility(View.VISIBLE);
                                expiryDateText.setText("Subscription Expire on " + AppUtil.formatDateTimeLocal(jsonObject.getString("ExpiryDate")));
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Keeps only the date part before the last "T" and fixes the time
                                // at 23:59:59, so expiry counts as the end of that day: a value
                                // shaped "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd 23:59:59". The
                                // value must contain a "T". SimpleDateFormat parses it in the
                                // device's default time zone.
                                Date expiryDate = format.parse(jsonObject.getString("ExpiryDate").substring(0, jsonObject.getString("ExpiryDate").lastIndexOf("T")) + " " + "23:59:59");
                                // AppUtil.daysBetween receives the current time and the end-of-day
                                // expiry, and its result is tested against 7 below.
                                int daysBetween = AppUtil.daysBetween(new Date(), expiryDate);
                                // Offer a package purchase when the subscription ends within a week
                                if (daysBetween < 7) {
                                    // A modal purchase prompt. Buy Now opens the package screen
                                    // and closes the prompt; Cancel closes the prompt and this
                                    // activity. Neither touch-outside nor back dismisses it.
                                    final Dialog dialogLogin = new Dialog(EWayBillActivity.this);
                                    dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogLogin.setContentView(R.layout.dialog_demo);
                                    TextView textInfo = dialogLogin.findViewById(R.id.dialog_info);
                                    TextView textHeader = dialogLogin.findViewById(R.id.header);
                                    textHeader.setText("Package Expire");
                                    textInfo.setText("Subscription Expire on " + AppUtil.formatDateTimeLocal(jsonObject.getString("ExpiryDate")) + ". " + "Please click on buy now for purchase a package.");
                                    Button dialogButton = dialogLogin.findViewById(R.id.dialog_ok);
                                    dialogButton.setText("Buy Now");
                                    dialogButton.setOnClickListener(ok -> {
                                        Intent intent;
                                        intent = new Intent(EWayBillActivity.this, ManageSubscriptionPackages.class);
                                        startActivity(intent);
                                        dialogLogin.dismiss();
                                    });
                                    Button dialogButtonCancel = dialogLogin.findViewById(R.id.dialog_cancel);
                                    dialogButtonCancel.setText("Cancel");
                                    dialogButtonCancel.setOnClickListener(cancel -> {
                                        dialogLogin.dismiss();
                                        finish();
                                    });
                                    dialogLogin.setCanceledOnTouchOutside(false);
                                    dialogLogin.setCancelable(false);
                                    dialogLogin.show();
                                }
                                // Result must pass StringUtils.isNull and must also be neither
                                // empty nor the text "null" before any count is read.
                                if (!StringUtils.isNull(jsonObject.getString("Result")) && !jsonObject.getString("Result").isEmpty() && !jsonObject.getString("Result").equals("null")) {
                                    // Result is itself a JSON string whose keys contain spaces.
                                    // Each count is added after its label in brackets, so an
                                    // "Expiring Today" value of 3 shows as the expiring-today
                                    // label followed by "(3)".
                                    JSONObject object = new JSONObject(jsonObject.getString("Result"));
                                    expiringTodayLabel.setText(getString(R.string.expiring_today) + " (" + object.getString("Expiring Today") + ")");
                                    extendedTodayLabel.setText(getString(R.string.extended_today) + " (" + object.getString("Extended Today") + ")");
                                    manuallyStoppedLabel.setText(getString(R.string.manually_stopped) + " (" + object.getString("Manually Stopped") + ")");
                                    expiredLastWeekLabel.setText(getString(R.string.expired_last_week) + " (" + object.getString("Expired Last Week") + ")");
                                } else {
                                    // With no counts, an error dialog shows the server's Message.
                                    // OK retries this same company and Cancel closes the task.
                                    final Dialog dialog = new Dialog(EWayBillActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
                                    TextView info = dialog.findViewById(R.id.dialog_info);
                                    TextView header = dialog.findViewById(R.id.header);
                                    header.setText(getString(R.string.error));
                                    info.setText(jsonObject.getString("Message"));
                                    Button dialogButton = dialog.findViewById(R.id.dialog_ok);
                                    dialogButton.setOnClickListener(ok -> {
                                        loadSummary(companyId);
                                        dialog.dismiss();
                                    });
                                    Button dialogButtonCancel = dialog.findViewById(R.id.dialog_cancel);
                                    dialogButtonCancel.setOnClickListener(cancel -> {
                                        finishAffinity();
                                    });
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            } else {
                                AppUtil.logoutUser(EWayBillActivity.this);
                                Toast.makeText(EWayBillActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(EWayBillActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        // A date that does not match the pattern is rethrown as an unchecked
                        // exception, while JSON errors are only logged.
                        throw new RuntimeException(e);
                    }
                } else {
                    // Non-200 dialog: OK dismisses first and then reloads the summary for the same
                    // company id.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        alertDialogBuilder.dismissWithAnimation();
                        loadSummary(companyId);
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // This failure path also turns off the refresh indicator before sorting the error.
                swipeRefreshLayout.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Same triage as the company load, except that every retry calls loadSummary with
                // the company id captured for this call.
                if (t instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        loadSummary(companyId);
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        loadSummary(companyId);
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof java.io.IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        loadSummary(companyId);
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setContentText(getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(getString(R.string.ok));
                        alertDialogBuilder.setCancelText(getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);
                        alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                        alertDialogBuilder.setConfirmClickListener(builder -> {
                            loadSummary(companyId);
                            alertDialogBuilder.dismissWithAnimation();
                        });
                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Requests the user's subscription expiry and warns when it is near. It sends the same list
     * request as loadCompanies to a different endpoint and shows no progress dialog, so it runs
     * alongside the spinner setup and any summary load. Its retries call it again as a whole.
     */
    private void checkSubscription() {
        String loginId = AppUtil.prefs.getLoginId();
        String authToken = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonObject = requestBuilder.buildListRequest(loginId, authToken);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.request(ConfigForAPIURL.companyExpiryDetailByLoginId, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject json = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        JSONObject jsonObject = requestBuilder.decryptResponse(json);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Sets the same expiry line that loadSummary sets; whichever reply
                                // arrives last decides the text shown.
                                expiryDateText.setVisibility(View.VISIBLE);
                                expiryDateText.setText("Subscription Expire on " + AppUtil.formatDateTimeLocal(jsonObject.getString("ExpiryDate")));
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Same end-of-day parse as in loadSummary: the date part before
                                // the last "T" is joined with 23:59:59.
                                Date expiryDate = format.parse(jsonObject.getString("ExpiryDate").substring(0, jsonObject.getString("ExpiryDate").lastIndexOf("T")) + " " + "23:59:59");
                                int daysBetween = AppUtil.daysBetween(new Date(), expiryDate);
                                // Same seven-day threshold as loadSummary, so a daysBetween of 6
                                // shows the prompt and 7 does not. Both requests can pass this
                                // test, so the prompt can appear once for each reply.
                                if (daysBetween < 7) {
                                    final Dialog dialogLogin = new Dialog(EWayBillActivity.this);
                                    dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogLogin.setContentView(R.layout.dialog_demo);
                                    TextView textInfo = dialogLogin.findViewById(R.id.dialog_info);
                                    TextView textHeader = dialogLogin.findViewById(R.id.header);
                                    textHeader.setText("Package Expire");
                                    textInfo.setText("Subscription Expire on " + AppUtil.formatDateTimeLocal(jsonObject.getString("ExpiryDate")) + ". " + "Please click on buy now for purchase a package.");
                                    Button dialogButton = dialogLogin.findViewById(R.id.dialog_ok);
                                    dialogButton.setText("Buy Now");
                                    dialogButton.setOnClickListener(ok -> {
                                        Intent intent;
                                        intent = new Intent(EWayBillActivity.this, ManageSubscriptionPackages.class);
                                        startActivity(intent);
                                        dialogLogin.dismiss();
                                    });
                                    Button dialogButtonCancel = dialogLogin.findViewById(R.id.dialog_cancel);
                                    dialogButtonCancel.setText("Cancel");
                                    dialogButtonCancel.setOnClickListener(cancel -> {
                                        dialogLogin.dismiss();
                                        // Cancel leaves this screen with finish() once the prompt
                                        // is dismissed.
                                        finish();
                                    });
                                    dialogLogin.setCanceledOnTouchOutside(false);
                                    dialogLogin.setCancelable(false);
                                    dialogLogin.show();
                                }
                            } else {
                                // An unauthorised reply here also logs out and closes the task,
                                // even though the company load that started this check succeeded.
                                AppUtil.logoutUser(EWayBillActivity.this);
                                Toast.makeText(EWayBillActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(EWayBillActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        checkSubscription();
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Same triage with checkSubscription as the retry; there is no progress dialog to
                // dismiss first.
                if (t instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        checkSubscription();
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        checkSubscription();
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof java.io.IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                    alertDialogBuilder.setConfirmClickListener(builder -> {
                        checkSubscription();
                        alertDialogBuilder.dismissWithAnimation();
                    });
                    alertDialogBuilder.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setContentText(getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(getString(R.string.ok));
                        alertDialogBuilder.setCancelText(getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);
                        alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                        alertDialogBuilder.setConfirmClickListener(builder -> {
                            checkSubscription();
                            alertDialogBuilder.dismissWithAnimation();
                        });
                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Builds a modal form for an e-way bill user name, password and GST number. The submit
     * listener validates locally and calls registerCompany only when every check passes.
     * registerCompany is a method of that listener, so its retries and its success path can reach
     * the form dialog.
     */
    private void showAddCompanyDialog() {
        final Dialog dialog = new Dialog(EWayBillActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rigister_company);
        final MaterialEditText userName, password, gstNumber;
        userName = dialog.findViewById(R.id.userName);
        password = dialog.findViewById(R.id.password);
        gstNumber = dialog.findViewById(R.id.gstNumber);
        Button submit = dialog.findViewById(R.id.btnRegister);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears earlier errors so only the failures from this attempt are shown.
                userName.setError(null);
                password.setError(null);
                gstNumber.setError(null);
                boolean cancelRegister = false;
                View focusView = null;
                // requireNonNull throws if the field has no text object. Text made only of spaces
                // counts as empty after trim.
                if (TextUtils.isEmpty(Objects.requireNonNull(userName.getText()).toString().trim())) {
                    userName.setError("Please Enter E-Way Bill User Name");
                    // All three checks always run, so every empty field shows its own error.
                    // focusView ends up on the last failing field: with the user name and GST
                    // number both empty, the GST field gets focus.
                    focusView = userName;
                    cancelRegister = true;
                }
                if (TextUtils.isEmpty(Objects.requireNonNull(password.getText()).toString().trim())) {
                    password.setError("Please Enter E-Way Bill Password.");
                    focusView = password;
                    cancelRegister = true;
                }
                if (TextUtils.isEmpty(Objects.requireNonNull(gstNumber.getText()).toString().trim())) {
                    gstNumber.setError("Please Enter GST Number.");
                    focusView = gstNumber;
                    cancelRegister = true;
                } else if (!gstNumber.getText().toString().matches("^[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9a-zA-Z]{1}Z[0-9a-zA-Z]{1}$")) {
                    gstNumber.setError("Please Enter Valid GST Number.");
                    focusView = gstNumber;
                    cancelRegister = true;
                }
                // focusView is non-null whenever cancelRegister is true, because every branch that
                // sets one also sets the other.
                if (cancelRegister) {
                    focusView.requestFocus();
                } else {
                    // The user name and password are trimmed; the GST number is trimmed and
                    // uppercased.
                    registerCompany(userName.getText().toString().trim(), password.getText().toString().trim(), gstNumber.getText().toString().trim().toUpperCase());
                }
            }

            // Posts the credentials, the uppercased GST number and the stored e-way bill user id
            // to the multi-company registration endpoint. Every retry lambda calls this method
            // again with the same captured values.
            final void registerCompany(String userName, String password, String gstNumber) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(EWayBillActivity.this);
                }
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please Wait");
                progressDialog.show();
                String loginId = AppUtil.prefs.getLoginId();
                String authToken = AppUtil.prefs.getLastLoginTime();
                // The stored e-way bill user id is sent along as a sixth request value.
                String sessionKey = AppUtil.prefs.getEWayBillUserId();
                ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                JsonObject jsonObject = requestBuilder.buildCompanyGstRequest(loginId, authToken, userName, password, gstNumber.toUpperCase(), sessionKey);
                ApiService service = ApiClient.getInstance().create(ApiService.class);
                Call<JsonObject> call = service.request(ConfigForAPIURL.multipleCompanyRegisterForUser, jsonObject);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                        JsonObject json = response.body();
                        if (response.code() == 200) {
                            try {
                                ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                                JSONObject jsonObject = requestBuilder.decryptResponse(json);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                        // A non-empty Result means success: a success toast
                                        // appears and the form closes. Otherwise the form stays
                                        // open and shows the server message, so the user can
                                        // correct the fields and submit again. The spinner is not
                                        // rebuilt here; the new company shows up on the next
                                        // loadCompanies.
                                        if (!StringUtils.isNull(jsonObject.getString("Result")) && !jsonObject.getString("Result").isEmpty() && !jsonObject.getString("Result").equals("null")) {
                                            ToastFactory.makeSuccessToast(EWayBillActivity.this, "E-Way Bill company registered successfully.", Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                        } else {
                                            ToastFactory.makeErrorToast(EWayBillActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        AppUtil.logoutUser(EWayBillActivity.this);
                                        Toast.makeText(EWayBillActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    // IsValid false leaves the form open and only toasts the
                                    // message.
                                    Toast.makeText(EWayBillActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Non-200 status: OK resubmits the same values and Cancel closes the
                            // whole task.
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                            alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                            alertDialogBuilder.setConfirmClickListener(builder -> {
                                registerCompany(userName, password, gstNumber);
                                alertDialogBuilder.dismissWithAnimation();
                            });
                            alertDialogBuilder.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // Same failure triage as the other calls; each retry resends the captured
                        // user name, password and GST number.
                        if (t instanceof java.net.SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                            alertDialogBuilder.setConfirmClickListener(builder -> {
                                registerCompany(userName, password, gstNumber);
                                alertDialogBuilder.dismissWithAnimation();
                            });
                            alertDialogBuilder.show();
                        } else if (t instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                            alertDialogBuilder.setConfirmClickListener(builder -> {
                                registerCompany(userName, password, gstNumber);
                                alertDialogBuilder.dismissWithAnimation();
                            });
                            alertDialogBuilder.show();
                        } else if (t instanceof java.io.IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                            alertDialogBuilder.setConfirmClickListener(builder -> {
                                registerCompany(userName, password, gstNumber);
                                alertDialogBuilder.dismissWithAnimation();
                            });
                            alertDialogBuilder.show();
                        } else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(EWayBillActivity.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(builder -> finishAffinity());
                                alertDialogBuilder.setConfirmClickListener(builder -> {
                                    registerCompany(userName, password, gstNumber);
                                    alertDialogBuilder.dismissWithAnimation();
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    }
                });
            }
        });
        Button cancel = dialog.findViewById(R.id.btnCancel);
        // Cancel only dismisses the form and sends nothing.
        cancel.setOnClickListener(cancels -> dismissDialog(dialog, cancels));
        dialog.setCanceledOnTouchOutside(false);
        // Back and touch-outside are both disabled, so the form closes only through Cancel or a
        // successful registration.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Dismisses the given dialog; it is called from the registration form's Cancel button.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Turns off the pull-to-refresh indicator; onCreate posts it so it runs after layout.
     */
    private void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A pull-to-refresh reloads the company list and everything chained from it: the subscription
     * check, the spinner rebuild and, where that applies, the summary.
     */
    @Override
    public void onRefresh() {
        loadCompanies();
    }
}
