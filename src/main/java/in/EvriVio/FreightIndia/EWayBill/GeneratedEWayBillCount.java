/*
 * Lets the user pick a from date and a to date, both defaulting to today, then posts them to the
 * e-way bill count endpoint and shows the returned TotalCount in a popup. The dates live in public
 * static fields that the two nested picker fragments read and write, so the activity and the
 * pickers share one copy of the chosen range. Opening the from-date picker clears the to date, and
 * the to-date picker cannot go earlier than fromDateMillis, so the from date must be chosen first.
 * The requesting flag allows one request at a time. Failure dialogs either close the whole task or
 * call fetchCount again.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import util.StringUtils;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneratedEWayBillCount extends AppCompatActivity {
    /**
     * The date fields are static so the static nested picker fragments can reach them without a
     * reference to the activity.
     */
    public static EditText fromDateField;
    public static EditText toDateField;
    /**
     * Holds the from date as sent to the server: zero-padded yyyy-MM-dd when set in onCreate, but
     * unpadded year-month-day after a pick, for example year-3-5.
     */
    public static String fromDate;
    public static String toDate;
    /**
     * Midnight in local time of the current from date, in epoch milliseconds. The to-date picker
     * uses it as its minimum selectable date.
     */
    public static long fromDateMillis;
    TextView fromDateError, toDateError;
    Button getCountButton;
    ProgressDialog progressDialog;
    ImageView backImage;

    /**
     * This guards the Get Count button so that repeated taps while a request is in flight start
     * only one request. validateAndFetch clears it when a date is missing, and the request
     * callbacks clear it when the request ends.
     */
    boolean requesting = false;

    /**
     * Sets the locale, wires up the views, fills both dates with today, and attaches the pickers
     * and the Get Count button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.generated_e_way_bill_layout);
        backImage = (ImageView) findViewById(R.id.backImage);
        backImage.setOnClickListener(this::onBackClick);
        fromDateError = (TextView) findViewById(R.id.generatedFromDateError);
        toDateError = (TextView) findViewById(R.id.generatedToDateError);
        fromDateField = (EditText) findViewById(R.id.generatedFromDate);
        toDateField = (EditText) findViewById(R.id.generatedToDate);
        getCountButton = (Button) findViewById(R.id.btnGetCount);

        // The day is formatted and then parsed back so that fromDateMillis becomes midnight of
        // today rather than the current instant. Otherwise the to-date picker would block the
        // earlier part of today.
        String formatYYYYmmDD = "yyyy-MM-dd";
        String _dateFrom = new SimpleDateFormat(formatYYYYmmDD, Locale.getDefault()).format(new Date());
        fromDate = _dateFrom;
        try {
            Date dt = new SimpleDateFormat(formatYYYYmmDD).parse(_dateFrom);
            fromDateMillis = dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String _dateTo = new SimpleDateFormat(formatYYYYmmDD, Locale.getDefault()).format(new Date());
        toDate = _dateTo;
        // Fields show the slash form from AppUtil.formatDateSlash, while fromDate and toDate keep
        // the dash form that goes into the request.
        fromDateField.setText(AppUtil.formatDateSlash(fromDate));
        toDateField.setText(AppUtil.formatDateSlash(toDate));
        // The touch handlers return false, so the EditText still handles the touch normally after
        // the picker is opened.
        fromDateField.setOnTouchListener(this::onFromDateTouch);
        toDateField.setOnTouchListener(this::onToDateTouch);

        getCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag before validating stops a second tap from starting another
                // request while this one is pending.
                if (!requesting) {
                    requesting = true;
                    validateAndFetch();
                }
            }
        });
    }

    /**
     * Hides both error labels, then shows the label of each empty date. If both dates are empty,
     * focus goes to the to-date field because it is assigned last. The request is sent only when
     * neither date is empty.
     */
    private void validateAndFetch() {
        fromDateError.setVisibility(View.GONE);
        toDateError.setVisibility(View.GONE);
        boolean isThereError = false;
        View mViewEntryRemarks = null;
        if (StringUtils.isEmpty(fromDate)) {
            fromDateError.setVisibility(View.VISIBLE);
            fromDateError.setTextSize(12);
            mViewEntryRemarks = fromDateField;
            isThereError = true;
        } else {
            fromDateError.setVisibility(View.GONE);
        }
        // toDate is set to null each time the from-date picker opens, so after changing the from
        // date the user must also pick a to date again.
        if (StringUtils.isEmpty(toDate)) {
            toDateError.setVisibility(View.VISIBLE);
            toDateError.setTextSize(12);
            mViewEntryRemarks = toDateField;
            isThereError = true;
        } else {
            toDateError.setVisibility(View.GONE);
        }
        if (!isThereError) {
            fetchCount();
        } else {
            // Clearing the flag here matters because no request will run, and the button would
            // otherwise stay dead.
            requesting = false;
            mViewEntryRemarks.requestFocus();
        }
    }

    /**
     * Shows a modal progress dialog and builds the request body from the login values, the
     * "CompanyId" intent extra and the current fromDate and toDate. It then posts the body
     * asynchronously with Retrofit. A retry from an error dialog calls this again and reuses
     * whatever dates are in the statics at that moment.
     */
    private void fetchCount() {
        // One ProgressDialog is created lazily and reused across retries. It is made
        // non-cancelable so the user cannot dismiss it while the call is pending.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please" + " " + "Wait");
        progressDialog.show();
        final String token = AppUtil.prefs.getLoginId();
        final String userName = AppUtil.prefs.getLastLoginTime();
        String requestCompanyId = getIntent().getStringExtra("CompanyId");
        JsonObject jsonObject = new ApiRequestBuilder().buildGeneratedReportRequest(token, userName, requestCompanyId, fromDate, toDate);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.post(ConfigForAPIURL.eWayBillCount, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                requesting = false;

                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch or it would get the generic connection title.
                if (t instanceof SocketTimeoutException) {

                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBillCount.this, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton((getString(R.string.cancel)));
                    alert.setCancelable(true);

                    // In every error dialog here, the positive button closes all activities in the
                    // task through finishAffinity. The negative button calls fetchCount again and
                    // then dismisses the dialog.
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });

                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchCount();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBillCount.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton((getString(R.string.cancel)));
                    alert.setCancelable(true);

                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });

                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchCount();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBillCount.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton((getString(R.string.cancel)));
                    alert.setCancelable(true);

                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });

                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchCount();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other throwable gets a dialog whose title carries its localized message.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBillCount.this, 1);
                    alert.setTitle("Network Error : " + t.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton((getString(R.string.cancel)));
                    alert.setCancelable(true);

                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });

                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchCount();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                requesting = false;

                JsonObject jsonObject = response.body();
                if (response.code() == 200) {
                    try {
                        // A JSONException from decryption or from a missing key is only printed,
                        // and the progress dialog and the flag have already been reset.
                        JSONObject jObj = new ApiRequestBuilder().decryptResponse(jsonObject);
                        if (jObj.getBoolean("IsValid")) {
                            if (jObj.getBoolean("IsAuthorisedUser")) {
                                // The popup is made non-cancelable and untitled over a transparent
                                // window, so only the OK button or the close icon can dismiss it.
                                Dialog dialog = new Dialog(GeneratedEWayBillCount.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setContentView(R.layout.popup_show_e_way_bill_count_layout);
                                TextView countMessage = dialog.findViewById(R.id.countMessage);
                                ((Button) dialog.findViewById(R.id.btnOk)).setOnClickListener(v -> dialog.dismiss());
                                ((ImageView) dialog.findViewById(R.id.close)).setOnClickListener(v -> dialog.dismiss());
                                if (!StringUtils.isEmpty(AppUtil.prefs.getSavedLocale())) {
                                    // String.matches tests the whole string as a regex, so only a
                                    // saved locale of exactly "en" takes this branch. An empty
                                    // saved locale takes the same sentence order through the outer
                                    // else.
                                    if (AppUtil.prefs.getSavedLocale().matches("en")) {
                                        // The count is wrapped in a font color tag, and
                                        // Html.fromHtml renders it in orange inside the sentence:
                                        // label, from date, to, to date, is, count.
                                        countMessage.setText(Html.fromHtml(getString(R.string.total_e_way_bill_generated_from) + " " + AppUtil.formatDateSlash(fromDate) + " " + getString(R.string.to) + " " + AppUtil.formatDateSlash(toDate) + " " + getString(R.string.is) + " " + "<" + "font color" + "=" + "#FD5C15" + ">" + jObj.getString("TotalCount") + "</font>" + "."));
                                    } else {
                                        // For a saved locale other than "en", the sentence is
                                        // reordered with the label at the end, after the dates and
                                        // the count.
                                        countMessage.setText(Html.fromHtml(AppUtil.formatDateSlash(fromDate) + " " + getString(R.string.to) + " " + AppUtil.formatDateSlash(toDate) + " " + getString(R.string.is) + " " + "<" + "font color" + "=" + "#FD5C15" + ">" + jObj.getString("TotalCount") + "</font>" + " " + getString(R.string.total_e_way_bill_generated_from) + "."));
                                    }
                                } else {
                                    countMessage.setText(Html.fromHtml(getString(R.string.total_e_way_bill_generated_from) + " " + AppUtil.formatDateSlash(fromDate) + " " + getString(R.string.to) + " " + AppUtil.formatDateSlash(toDate) + " " + getString(R.string.is) + " " + "<" + "font color" + "=" + "#FD5C15" + ">" + jObj.getString("TotalCount") + "</font>" + "."));
                                }
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                                requesting = false;
                            } else {
                                // The logout happens before the toast and finishAffinity, so the
                                // user is signed out even though every activity of the task is
                                // closing.
                                AppUtil.logoutUser(GeneratedEWayBillCount.this);
                                Toast.makeText(GeneratedEWayBillCount.this, jObj.getString("Message"), Toast.LENGTH_LONG).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(GeneratedEWayBillCount.this, jObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 response takes the same close or retry choice as a network
                    // failure.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBillCount.this, 1);
                    alert.setTitle(response.message() + " - " + response.code());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton((getString(R.string.cancel)));
                    alert.setCancelable(true);

                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });

                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchCount();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * The picker opens only on ACTION_UP, so one tap produces one picker and not one for the down
     * event as well.
     */
    private boolean onFromDateTouch(View v, MotionEvent event) {
        fromDateError.setVisibility(View.GONE);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showFromDatePicker();
        }
        return false;
    }

    private boolean onToDateTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The to-date picker is opened only while fromDate is set; otherwise a toast asks for
            // the from date first.
            if (fromDate != null) {
                toDateError.setVisibility(View.GONE);
                showToDatePicker();
            } else {
                Toast.makeText(this, getString(R.string.please_select_generated_from_date_first), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Both pickers use the framework DialogFragment with getFragmentManager under the same tag.
     */
    public void showFromDatePicker() {
        DialogFragment newFragment = new GeneratedFromDatePickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    public void showToDatePicker() {
        DialogFragment newFragment = new GeneratedToDatePickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * From-date picker that opens on today and allows no later day. Opening it clears the to date
     * in both the field and the static. When a day is picked, it stores the unpadded dash date in
     * fromDate, shows the slash form, and records the midnight of that day in fromDateMillis for
     * the to-date picker's lower bound.
     */
    public static class GeneratedFromDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialogEWayBill, this, year, month, day);
            DatePicker view = dialog.getDatePicker();
            view.setMaxDate(c.getTimeInMillis());
            toDateField.setText("");
            toDate = null;
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(year, month + 1, day, 0, 0, 0);
            // DatePicker months are zero-based, hence the plus one. The field briefly holds the
            // dash form so fromDate can be read from it, and is then overwritten with the slash
            // form. Picking the fifth day of month index 2 stores year-3-5 and shows 5/3/year.
            fromDateField.setText(year + "-" + (month + 1) + "-" + day);
            fromDate = fromDateField.getText().toString();
            fromDateField.setText(day + "/" + (month + 1) + "/" + year);
            try {
                // The pattern accepts the unpadded year-3-5 because, when parsing,
                // SimpleDateFormat ignores the letter count of numeric fields that are separated
                // by a delimiter. The result is local midnight of the picked day.
                Date dt = new SimpleDateFormat("yyyy-MM-dd").parse(fromDate);
                fromDateMillis = dt.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * To-date picker limited to the range from fromDateMillis through today. A pick stores the
     * unpadded dash date in toDate and shows the slash form in the field. It does not touch
     * fromDateMillis.
     */
    public static class GeneratedToDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialogEWayBill, this, year, month, day);
            DatePicker view = dialog.getDatePicker();
            // Because the from-date picker caps itself at today, fromDateMillis is never later
            // than today here, so the minimum never exceeds the maximum.
            view.setMinDate(fromDateMillis);
            view.setMaxDate(c.getTimeInMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(year, month + 1, day, 0, 0, 0);
            // Same dash-then-slash steps as the from picker, with the month index shifted by one.
            toDateField.setText(year + "-" + (month + 1) + "-" + day);
            toDate = toDateField.getText().toString();
            toDateField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }
}
