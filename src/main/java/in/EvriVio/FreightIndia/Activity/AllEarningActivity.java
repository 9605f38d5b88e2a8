/*
 * Shows the referral earnings of the logged-in user. A request built from the stored login id and
 * last login time is posted, each returned referral becomes a row worth a fixed 20, and the sum is
 * shown above the list. onResume starts a load guarded by the loading flag, and a pull on the
 * SwipeRefreshLayout starts one directly; both first empty the shared earnings list when it has
 * rows. loadEarnings owns the progress dialog and the request, and its anonymous callback fills
 * earnings, rebuilds the adapter and answers failures with retry dialogs that call loadEarnings
 * again.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import app.session.PrefsManager;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

public class AllEarningActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    TextView totalText;
    ImageButton backButton;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout earningsLayout;
    ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * Null until the first reply that has rows; it is created inside the row loop, so a non-empty
     * earnings list implies it exists, which onResume and onRefresh rely on before calling
     * notifyDataSetChanged.
     */
    private EarningAdapter adapter;
    /**
     * Every EarningAdapter is given this same list, so clearing it here empties what the adapter
     * shows.
     */
    List<ShipmentData> earnings = new ArrayList<>();
    /**
     * Running sum of 20 per added row; it must be zeroed before a reload or the new rows add onto
     * the old sum.
     */
    int totalAmount = 0;
    /**
     * Set in onResume and cleared once a 200 reply is handled. While it is true, onResume
     * starts no other load, and a failure leaves it true.
     */
    boolean loading = false;

    /**
     * Run through swipeRefresh.post from onCreate, so it executes after the layout is attached; it
     * stops the refresh spinner and empties the list without touching totalAmount or the adapter.
     */
    private void clearEarnings() {
        swipeRefresh.setRefreshing(false);
        earnings.clear();
    }

    /**
     * Each call shows the shared progress dialog and enqueues a new request; the reply handlers
     * below dismiss that dialog and stop the refresh spinner.
     */
    private void loadEarnings() {
        swipeRefresh.setRefreshing(false);
        // The dialog is created once and reused by every later load and retry.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Skipped while the activity is finishing, because its window is going away; the callbacks
        // make the same check before dismissing.
        if (!isFinishing())
            progressDialog.show();

        String token = AppUtil.prefs.getLoginId();
        String time = AppUtil.prefs.getLastLoginTime();

        JsonObject userObj = new ApiRequestBuilder().buildListRequest(token, time);

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.allReferCodeByLoginId, userObj);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failure leaves loading true, so onResume will not start another load; only the
                // retry buttons or a pull-to-refresh call loadEarnings again.
                swipeRefresh.setRefreshing(false);
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Checked before IOException because a SocketTimeoutException is also an
                // IOException.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(AllEarningActivity.this, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            // finishAffinity closes this activity and every activity below it in
                            // the same task.
                            finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            // Retry starts a new load before closing this dialog; loading is not
                            // changed here, and the new reply clears it once it is a 200.
                            loadEarnings();
                            builder.dismissDialog();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(AllEarningActivity.this, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            loadEarnings();
                            builder.dismissDialog();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(AllEarningActivity.this, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            loadEarnings();
                            builder.dismissDialog();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(AllEarningActivity.this, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            loadEarnings();
                            builder.dismissDialog();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                JsonObject userObj = response.body();
                if (response.code() == 200) {
                    try {

                        JSONObject mainObj = new ApiRequestBuilder().decryptResponse(userObj);

                        if (mainObj.getBoolean("IsValid")) {

                            if (mainObj.getBoolean("IsAuthorisedUser")) {

                                // Count only decides between the list and the empty message; the
                                // rows themselves come from the ReferCode array, which arrives as
                                // a JSON string and is parsed again.
                                int qty = mainObj.getInt("Count");
                                if (qty != 0) {
                                    JSONArray arr = new JSONArray(mainObj.getString("ReferCode"));
                                    earningsLayout.setVisibility(View.VISIBLE);
                                    // Each row adds 20, so for example three referrals give
                                    // totalAmount 60, and the label reads the total_earning text
                                    // followed by 60.
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.getJSONObject(i);

                                        ShipmentData data = new ShipmentData();
                                        data.addedDate = obj.getString("AddedDt");
                                        data.fullName = obj.getString("FullName");
                                        // The amount is a constant 20 per referral and is not read
                                        // from the reply.
                                        data.amount = String.valueOf(20);
                                        totalAmount = totalAmount + 20;

                                        earnings.add(data);
                                        // A new adapter and layout manager are set on every
                                        // iteration over the same earnings list; the one set on
                                        // the last pass is the one left on screen.
                                        adapter = new EarningAdapter(AllEarningActivity.this, earnings);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(AllEarningActivity.this));

                                    }
                                    totalText.setText(getString(R.string.total_earning) + totalAmount);
                                } else {
                                    // With a zero Count the list area is hidden and no rows are
                                    // added, so adapter may stay null.
                                    totalText.setText(getString(R.string.no_referral_added_yet));
                                    earningsLayout.setVisibility(View.GONE);
                                }

                            } else {
                                // Unauthorised: the stored session is logged out and the whole
                                // task is closed.
                                AppUtil.logoutUser(AllEarningActivity.this);
                                Toast.makeText(AllEarningActivity.this, mainObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AllEarningActivity.this, mainObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                        // Reached for valid, invalid and unauthorised replies alike.
                        loading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply still clears loading, so the next onResume can reload,
                        // and a generic error toast is shown.
                        loading = false;
                        Toast.makeText(AllEarningActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Any status other than 200 leaves loading true; the dialog offers a retry
                    // through loadEarnings or exiting the task.
                    final Dialog dialog = new Dialog(AllEarningActivity.this);
                    // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before
                    // setContentView.
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView textView = dialog.findViewById(R.id.dialog_info);
                    TextView textView2 = dialog.findViewById(R.id.header);
                    textView2.setText(response.message() + " - " + response.code());
                    textView.setText(getString(R.string.error_msg));
                    Button ok = dialog.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(v -> retryRequest(dialog,v));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v -> exitApp(v));
                    // The dialog cannot be dismissed by back or an outside touch, so one of the
                    // two buttons must be pressed.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            private void exitApp(View view) {
                finishAffinity();
            }

            private void retryRequest(Dialog dialog, View view) {
                // Reloads before dismissing; the list and totalAmount are not reset here, so new
                // rows are appended to whatever earnings already holds.
                loadEarnings();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.all_earning_activity);

        // prefs is a shared static; it is created here only when it is still null, since
        // loadEarnings reads the login id and login time from it.
        if (AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(this);

        totalAmount = 0;

        recyclerView = findViewById(R.id.loadboardListView);
        backButton = findViewById(R.id.backImage);
        backButton.setOnClickListener(v -> onBackClicked(v));
        totalText = findViewById(R.id.noCounts);
        earningsLayout = findViewById(R.id.ands);

        swipeRefresh = findViewById(R.id.swipes_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.post(this::clearEarnings);
    }


    @Override
    public void onResume() {
        // onResume runs on first start and on every return to the screen; the flag stops a second
        // load while one is pending or after one has failed.
        if (!loading) {
            totalAmount = 0;
            loading = true;
            // Rows exist only after a successful reply, so adapter is non-null whenever this
            // branch runs; clearing the recycled view pool drops views bound to the old rows.
            if (earnings.size() != 0) {
                earnings.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadEarnings();
        }

        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Unlike onResume, this neither checks nor sets the loading flag.
        if (earnings.size() != 0) {
            earnings.clear();
            totalAmount = 0;
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadEarnings();
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Binds each ShipmentData to a row showing the name, a shifted and reformatted date, and the
     * amount.
     */
    private static class EarningAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        List<ShipmentData> items;

        public EarningAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            EarningViewHolder viewHolder = (EarningViewHolder) holder;
            viewHolder.nameText.setText(items.get(i).fullName);

            // The stored date has a T between date and time; replacing it with a space lets this
            // pattern parse it. On a ParseException mDate stays null and the raw string is shown
            // instead.
            DateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date mDate = null;
            try {
                mDate = dft.parse(items.get(i).addedDate.replace("T", " "));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            if (mDate != null) cal.setTime(mDate);
            // The parsed time is moved forward 5 hours 30 minutes before display; for example a
            // stored time of 18:45:00 shows as 12:15 AM on the following day.
            cal.add(Calendar.HOUR_OF_DAY, 5);
            cal.add(Calendar.MINUTE, 30);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy h:mm a");

            String timeStamp = mDate != null ? sdf.format(cal.getTime()) : items.get(i).addedDate;
            viewHolder.dateText.setText(timeStamp);

            // In this activity every amount is "20" from the row loop, so this prints 20; a
            // non-numeric value would throw NumberFormatException here.
            String value = items.get(i).amount;
            int result = Integer.parseInt(value);
            viewHolder.amountText.setText(Integer.toString(result));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View mView;
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
            // Inflated without attaching to the parent, because the RecyclerView adds the view
            // itself.
            mView = layoutInflaterAndroid.inflate(R.layout.show_all_earning_layout, viewGroup, false);
            return new EarningViewHolder(mView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class EarningViewHolder
                extends RecyclerView.ViewHolder {

            TextView amountText;
            TextView dateText;
            TextView nameText;

            public EarningViewHolder(View itemView) {
                super(itemView);
                amountText = itemView.findViewById(R.id.amounts);
                dateText = itemView.findViewById(R.id.addedDates);
                nameText = itemView.findViewById(R.id.fullName);
            }
        }
    }

    static {
        // Loads the native-lib library when the class is first initialised; if the library is
        // absent, an UnsatisfiedLinkError stops the class from loading.
        System.loadLibrary("native-lib");
    }
}
