/*
 * Fetches the load posts matching the key that onCreate reads with getNotificationLoadPostId and
 * lists them in a RecyclerView. onResume, pull-to-refresh and every retry button end in
 * fetchLoadPosts. It posts a search request, passes the reply through decryptResponse, turns each
 * LoadPost entry into a ShipmentData in the shared loadPosts list, and attaches a LoadPostAdapter
 * over that same list. The adapter binds each row and uses the logged-in user's id and vendor flag
 * to choose which freight and action controls show. It wires the row buttons to the L1 check, the
 * detail screen and the truck and quotation listeners. The loading flag, the progress dialog and
 * the static list views are shared by all these paths.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import util.StringUtils;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.loadboard.LoadBoardDetails;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import api.ApiClient;
import app.api.ApiService;
import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

/**
 * Registers itself in onCreate as the swipe layout's refresh listener, so a pull-to-refresh
 * gesture lands in onRefresh.
 */
public class AddLoadPostNotification extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created lazily by fetchLoadPosts or by the row's L1 check, and then reused by both. Every
     * callback dismisses it only while the activity is not finishing.
     */
    ProgressDialog progressDialog;
    /**
     * Read from prefs in onCreate and sent with every list request. It must be assigned before
     * onResume's first fetch, which the lifecycle order onCreate then onResume guarantees.
     */
    String sessionKey;

    ImageButton backButton;

    ProgressBar progressBar;

    /**
     * Built once in onCreate and re-attached to the RecyclerView after each parsed row of a
     * response.
     */
    LinearLayoutManager layoutManager;
    /**
     * countView, anLayout and noCountView are toggled from the reply's TotalCount. noCountView
     * becomes visible only when the server reports zero posts.
     */
    TextView countView;
    LinearLayout anLayout;
    TextView noCountView;
    /**
     * Static, like recyclerView and adapter below, so each new instance's onCreate overwrites the
     * value for the whole class.
     */
    static SwipeRefreshLayout swipeRefresh;
    /**
     * The one list behind the screen. The adapter keeps this same instance rather than a copy, so
     * rows appended by a response and clears done by onResume or onRefresh are seen by it. The
     * adapter must be notified after a clear.
     */
    List<ShipmentData> loadPosts = new ArrayList<>();

    private static RecyclerView recyclerView;
    /**
     * Null until the first row of a successful reply is parsed, because the adapter is only
     * created inside the parsing loop.
     */
    private static LoadPostAdapter adapter;

    /**
     * Only ever set to 0 in this class. Every request therefore asks for results from the start,
     * with a size of 10 passed alongside.
     */
    int pageStart = 0;
    /**
     * Guards onResume, and the reset in onRefresh, against starting a second fetch. It is set
     * before fetching and cleared once a 200 response has been handled.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppUtil.setLocale runs before setContentView, so whatever it configures is already in
        // place when the layout is inflated.
        AppUtil.setLocale(AddLoadPostNotification.this);
        setContentView(R.layout.loadboard_notification);

        // AppUtil.prefs is shared and static. It is created here when absent, because the
        // sessionKey read below and every fetch read their login values from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(AddLoadPostNotification.this);
        }

        // Clears the guard explicitly so a fresh instance always lets its first onResume fetch.
        loading = false;

        backButton = (ImageButton) findViewById(R.id.backImage);
        backButton.setOnClickListener(this::onBackClicked);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        layoutManager = new LinearLayoutManager(this);

        pageStart = 0;

        countView = (TextView) findViewById(R.id.count);
        anLayout = (LinearLayout) findViewById(R.id.an);
        noCountView = (TextView) findViewById(R.id.noCount);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.loadboardListView);
        // The post runs clearLoadPosts later on the UI thread through the view's message queue,
        // stopping the refresh indicator and emptying the list.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.post(this::clearLoadPosts);

        sessionKey = AppUtil.prefs.getNotificationLoadPostId();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loading) {
            loading = true;

            // A non-empty list can only have been filled by a reply that also created the adapter,
            // so adapter is non-null here. Clearing the recycled view pool drops the old row views
            // before the adapter is told the data changed.
            if (loadPosts.size() != 0) {
                pageStart = 0;
                loadPosts.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchLoadPosts();
        }
    }

    @Override
    public void onRefresh() {

        if (!loading) {
            loading = true;

            if (loadPosts.size() != 0) {
                pageStart = 0;
                loadPosts.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        }
        fetchLoadPosts();
    }

    static {
        // Loads the native library named native-lib when the class is first initialised, before
        // any instance exists. If the library cannot be found, class loading fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Finishes only this activity. The error dialogs use finishAffinity instead, which also closes
     * the activities below it in the task.
     */
    private void onBackClicked(View view) {
        finish();
    }


    private void fetchLoadPosts() {

        // Stops the swipe spinner at once, because the blocking progress dialog takes over as the
        // busy indicator.
        swipeRefresh.setRefreshing(false);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(AddLoadPostNotification.this);
        }
        // Not cancelable, so the dialog stays until one of the callbacks dismisses it. It is shown
        // only while the activity is not finishing.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            progressDialog.show();
        }

        // verifyId and checkUserId are both the login id, and tokenTime is the last login time
        // read from the same prefs.
        String verifyId = AppUtil.prefs.getLoginId();
        String tokenTime = AppUtil.prefs.getLastLoginTime();
        String checkUserId = AppUtil.prefs.getLoginId();

        // Besides the login values, only sessionKey and pageStart come from this screen. The
        // nulls, false and 0 are fixed, and 10 is the requested count.
        JsonObject payload = new ApiRequestBuilder().buildLoadPostSearchRequest(
                verifyId,
                tokenTime,
                checkUserId,
                sessionKey,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                0,
                pageStart,
                10
        );

        // Posts the payload to the openLoadPosts endpoint. enqueue returns immediately and the
        // result arrives in the callback below.
        ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.openLoadPosts, payload).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                swipeRefresh.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // The body is read before the status check, but it is only used in the 200 branch.
                JsonObject responseModel = response.body();
                if (response.code() == 200) {
                    try {
                        // The decoded object drives three checks in turn. IsValid false shows the
                        // server Message. IsAuthorisedOwner false logs the user out and closes the
                        // task. IsAuthorisedUser false shows a short toast. Only when all three
                        // pass are rows parsed.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseModel);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedOwner")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    int totalCount = jsonObject.getInt("TotalCount");
                                    // A non-zero TotalCount hides the count, the an layout and the
                                    // empty message. Zero shows the empty message. With zero posts
                                    // the loop below adds nothing and no new adapter is attached.
                                    if (totalCount != 0) {
                                        countView.setVisibility(View.GONE);
                                        anLayout.setVisibility(View.GONE);
                                        String.valueOf(totalCount);
                                        noCountView.setVisibility(View.GONE);
                                    } else {
                                        anLayout.setVisibility(View.GONE);
                                        noCountView.setVisibility(View.VISIBLE);
                                    }
                                    // LoadPost is read as JSON text and re-parsed into an array. A
                                    // missing key or a wrong type anywhere in a row throws
                                    // JSONException, which ends the loop; rows already added stay
                                    // in the list.
                                    JSONArray jsonArray = new JSONArray(jsonObject.getString("LoadPost"));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jObj = jsonArray.getJSONObject(i);
                                        ShipmentData test = new ShipmentData();
                                        test.loadPostId = jObj.getString("Id");
                                        // AddNameFrom is likewise re-parsed from text. Its entries
                                        // are joined after FromCity with " + ". For example,
                                        // FromCity "Pune" with ["Nashik","Satara"] becomes "Pune +
                                        // Nashik + Satara". An empty array leaves FromCity as it
                                        // is.
                                        JSONArray am = new JSONArray(jObj.getString("AddNameFrom"));
                                        if (am.length() != 0) {
                                            StringBuilder mm = new StringBuilder(jObj.getString("FromCity"));
                                            for (int j = 0; j < am.length(); j++) {
                                                mm.append(" + ");
                                                mm.append(am.get(j));
                                            }
                                            test.fromCity = mm.toString();
                                        } else {
                                            test.fromCity = jObj.getString("FromCity");
                                        }

                                        // Same joining as the origin, based on DestinationNames.
                                        // For example, "Delhi" with ["Agra"] becomes "Delhi +
                                        // Agra".
                                        JSONArray am1 = new JSONArray(jObj.getString("AddNameTo"));
                                        if (am1.length() != 0) {
                                            StringBuilder mm = new StringBuilder(jObj.getString("DestinationNames"));
                                            for (int j = 0; j < am1.length(); j++) {
                                                mm.append(" + ");
                                                mm.append(am1.get(j));
                                            }
                                            test.destinationNames = mm.toString();
                                        } else {
                                            test.destinationNames = jObj.getString("DestinationNames");
                                        }

                                        test.date = jObj.getString("Date");
                                        // NoOfTrucks is read twice: as text for display and the
                                        // detail screen, and as an int for the remaining-truck
                                        // count.
                                        test.noOfTrucks = jObj.getString("NoOfTrucks");
                                        test.material = jObj.getString("Material");
                                        test.truckType = jObj.getString("TruckType");
                                        test.companyShortName = jObj.getString("CompanyShortName");
                                        test.weightValue = jObj.getString("WeightValue");
                                        test.loginId = jObj.getString("LoginId");
                                        test.isSpecial = jObj.getBoolean("IsSpecial");
                                        test.timeId = jObj.getInt("TimeId");
                                        test.totalReceivedTrucks = jObj.getInt("TotalReceivedTrucks");
                                        test.noOfTrucksCount = jObj.getInt("NoOfTrucks");
                                        test.paymentConditions = jObj.getString("PaymentType");
                                        test.bookingAgent = jObj.getBoolean("IsBookingAgent");
                                        test.m_PO_ID = jObj.getInt("POId");

                                        // Counts every digit in the description, wherever it
                                        // occurs. With ten or more digits in total the description
                                        // is stored as empty. For example, text holding a
                                        // ten-digit number is blanked, and the row later shows
                                        // "NA".
                                        Pattern max = Pattern.compile("\\d");
                                        Matcher maxMatcher = max.matcher(jObj.getString("Description"));
                                        int count = 0;
                                        while (maxMatcher.find()) {
                                            count++;
                                        }
                                        if (count < 10) {
                                            test.description = jObj.getString("Description");
                                        } else {
                                            test.description = "";
                                        }

                                        // getString on a JSON null yields the text "null".
                                        // matches("null") is a whole-string match on that literal,
                                        // so the flag falls back to false in that case.
                                        if (!jObj.getString("getQuotePrefTrans").matches("null")) {
                                            test.getQuotePrefTrans = jObj.getBoolean("getQuotePrefTrans");
                                        } else {
                                            test.getQuotePrefTrans = false;
                                        }

                                        test.preLoginId = jObj.getInt("PreLoginId");

                                        test.distance = jObj.getString("Distance");

                                        // LoadPostFreight arrives as a nested object and is
                                        // re-parsed from its text. A "null" Freight leaves
                                        // test.freight unassigned here.
                                        JSONObject loadPostFreight = new JSONObject(jObj.getString("LoadPostFreight"));
                                        if (!loadPostFreight.getString("Freight").matches("null")) {
                                            test.freight = loadPostFreight.getString("Freight");
                                            String finalUnit = "";
                                            int id;
                                            // Unit codes 0 to 3 map to a label and the same
                                            // unitId. Any other code gives an empty label and
                                            // unitId -1. For example, Freight "2500" with Unit 2
                                            // gives quotation "2500 Rs/MT", unitItem "RsPerMT" and
                                            // unitId 2. With Unit 7 the result is "2500 " with an
                                            // empty unitItem.
                                            if (loadPostFreight.getInt("Unit") == 0) {
                                                finalUnit = "Rs/FTL";
                                                id = 0;
                                            } else if (loadPostFreight.getInt("Unit") == 1) {
                                                finalUnit = "Rs/PMT";
                                                id = 1;
                                            } else if (loadPostFreight.getInt("Unit") == 2) {
                                                finalUnit = "Rs/MT";
                                                id = 2;
                                            } else if (loadPostFreight.getInt("Unit") == 3) {
                                                finalUnit = "Rs/QTL";
                                                id = 3;
                                            } else {
                                                id = -1;
                                            }
                                            String yourQuot = loadPostFreight.getString("Freight") + " " + finalUnit;
                                            test.quotation = yourQuot;
                                            test.unitItem = finalUnit.replace("/", "Per");
                                            test.unitId = id;
                                        } else {
                                            // Without freight the quotation reads "NA" and unitId
                                            // -1, which later selects spinner index 0.
                                            test.quotation = "NA";
                                            test.unitId = -1;
                                        }

                                        // A new adapter is built and attached for each parsed row,
                                        // each one wrapping the same loadPosts list. After the
                                        // loop, the attached adapter shows every row added so far.
                                        loadPosts.add(test);
                                        adapter = new LoadPostAdapter(AddLoadPostNotification.this, loadPosts);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutManager(layoutManager);
                                    }
                                } else {
                                    Toast.makeText(AddLoadPostNotification.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The session is dropped and the task is closed; the toast is
                                // created just before finishAffinity, using the activity as its
                                // context.
                                AppUtil.logoutUser(AddLoadPostNotification.this);
                                Toast.makeText(AddLoadPostNotification.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddLoadPostNotification.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // loading is cleared here, and also when a 200 response fails to parse.
                        loading = false;
                    } catch (JSONException e) {
                        // Ends the guard and shows a generic error. Any rows parsed before the
                        // failing field remain displayed.
                        e.printStackTrace();
                        loading = false;
                        Toast.makeText(AddLoadPostNotification.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }
                } else if (response.code() != 200) {
                    // On a non-200 status loading stays set, as it does in onFailure. onResume
                    // will not start another fetch until a 200 reply has been handled; the OK
                    // button retries directly instead.
                    Dialog dialog = new Dialog(AddLoadPostNotification.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    // response.message() is the HTTP reason phrase, so a 404 shows a header such
                    // as "Not Found - 404".
                    header.setText(response.message() + " - " + response.code());
                    dialogInfo.setText(getString(R.string.error_msg));

                    Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
                    dialog_ok.setOnClickListener(v -> retry(dialog, v));

                    Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    dialog_cancel.setOnClickListener(vi -> closeActivity(vi));
                    // With touch-outside and back both disabled, the user has to pick retry (OK)
                    // or closing the task (cancel).
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // Clears the swipe spinner and dismisses the progress dialog before choosing a
                // dialog by the failure's type. Each dialog's confirm calls fetchLoadPosts again,
                // and its cancel calls finishAffinity.
                swipeRefresh.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // SocketTimeoutException is itself an IOException, so this branch must stay ahead
                // of the IOException branch. Otherwise timeouts would get the connectivity
                // message. The NoConnectionError branch also sits before the IOException check.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alr = new AlertDialogBuilder(AddLoadPostNotification.this, 1);
                    alr.setTitleText("Connection Timeout");
                    alr.setContentText(getString(R.string.error_msg));
                    alr.setConfirmText(getString(R.string.ok));
                    alr.setCancelText(getString(R.string.cancel));
                    alr.showCancelButton(true);
                    alr.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _dialog) {
                            finishAffinity();
                        }
                    });

                    alr.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _dialog) {
                            // Starts the new request first and then closes this dialog. The
                            // progress dialog shown by the retry appears in its place.
                            fetchLoadPosts();
                            alr.close();
                        }
                    });
                    alr.show();

                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alr = new AlertDialogBuilder(AddLoadPostNotification.this, 1);
                    alr.setTitleText("Check your internet connection");
                    alr.setContentText(getString(R.string.internet_error_msg));
                    alr.setConfirmText(getString(R.string.ok));
                    alr.setCancelText(getString(R.string.cancel));
                    alr.showCancelButton(true);
                    alr.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _dialog) {
                            finishAffinity();
                        }
                    });

                    alr.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _dialog) {
                            fetchLoadPosts();
                            alr.close();
                        }
                    });
                    alr.show();

                } else if (t instanceof IOException) {
                    AlertDialogBuilder alr = new AlertDialogBuilder(AddLoadPostNotification.this, 1);
                    alr.setTitleText("Check your internet connection");
                    alr.setContentText(getString(R.string.internet_error_msg));
                    alr.setConfirmText(getString(R.string.ok));
                    alr.setCancelText(getString(R.string.cancel));
                    alr.showCancelButton(true);
                    alr.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _dialog) {
                            finishAffinity();
                        }
                    });

                    alr.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _dialog) {
                            fetchLoadPosts();
                            alr.close();
                        }
                    });
                    alr.show();

                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alr = new AlertDialogBuilder(AddLoadPostNotification.this, 1);
                    alr.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alr.setContentText(getString(R.string.error_msg));
                    alr.setConfirmText(getString(R.string.ok));
                    alr.setCancelText(getString(R.string.cancel));
                    alr.showCancelButton(true);
                    alr.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _dialog) {
                            finishAffinity();
                        }
                    });

                    alr.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _dialog) {
                            fetchLoadPosts();
                            alr.close();
                        }
                    });
                    alr.show();
                }
            }

            // Bound to the cancel button of the non-200 dialog. It closes this activity and those
            // below it in the task.
            private void closeActivity(View v) {
                finishAffinity();
            }

            // Fires a new list request, then dismisses the error dialog it came from.
            private void retry(Dialog dialog, View v) {
                fetchLoadPosts();
                dialog.dismiss();
            }
        });
    }

    /**
     * Stops the refresh indicator and empties loadPosts without notifying any adapter.
     */
    private void clearLoadPosts() {

        swipeRefresh.setRefreshing(false);
        loadPosts.clear();
    }

    /**
     * An inner class, so its listeners can reach the activity's progress dialog, getString and
     * finishAffinity directly. It shows one expandableloadadapter row per ShipmentData in items.
     */
    class LoadPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final Context context;
        int selectedPosition;
        /**
         * Holds the same list object that was passed in, which is loadPosts in every shown
         * construction.
         */
        List<ShipmentData> items;
        // The row listeners reach the screen under these names.
        final AddLoadPostNotification activity = AddLoadPostNotification.this, notification = AddLoadPostNotification.this;

        public LoadPostAdapter(Context context, List<ShipmentData> items) {
            this.selectedPosition = 0;
            this.context = context;
            this.items = items;
        }

        /**
         * Looks up every child view once, when a row is inflated. Each later bind of a recycled
         * row reuses these references.
         */
        class LoadPostViewHolder extends RecyclerView.ViewHolder {

            TextView sourceCity;
            TextView destinationCity;
            TextView scheduleDate;
            TextView materialType;
            TextView truckType;
            TextView loadIdView;
            TextView weight;
            TextView companyShortName;
            TextView time;
            TextView truckRequirement;
            Button addTruckButton;
            TextView description;
            Button addQuotButton;
            Button loadDetailButton;
            Button getQuoteButton,checkL1Button;
            RelativeLayout cardLayout;
            LinearLayout freightLayout;
            LinearLayout freightButtonLayout;
            EditText materialEditText;
            Spinner unitSpinner;
            Button loadDetailButton2;

            LinearLayout loadButtonLayout;

            public LoadPostViewHolder(View view) {
                super(view);
                sourceCity = (TextView) view.findViewById(R.id.sourceCity);
                destinationCity = (TextView) view.findViewById(R.id.destinationCity);
                scheduleDate = (TextView) view.findViewById(R.id.scheduleDate);
                materialType = (TextView) view.findViewById(R.id.materialType);
                truckType = (TextView) view.findViewById(R.id.truckType);
                loadIdView = view.findViewById(R.id.id);
                weight = view.findViewById(R.id.weight);
                companyShortName = view.findViewById(R.id.companyShortName);
                time = view.findViewById(R.id.time);
                truckRequirement = view.findViewById(R.id.truckRequirement);
                addTruckButton = (Button) view.findViewById(R.id.addTruck);
                description = view.findViewById(R.id.description);
                addQuotButton = (Button) view.findViewById(R.id.addQuot);
                loadDetailButton = (Button) view.findViewById(R.id.loaddetail);
                getQuoteButton = (Button) view.findViewById(R.id.btnGetQuote);
                checkL1Button =(Button) view.findViewById(R.id.btnCheckL1);
                cardLayout = (RelativeLayout) view.findViewById(R.id.card);
                freightLayout = (LinearLayout) view.findViewById(R.id.fll);
                freightButtonLayout = (LinearLayout) view.findViewById(R.id.freightButtonLL);
                materialEditText = (EditText) view.findViewById(R.id.materialEditText);
                unitSpinner = (Spinner) view.findViewById(R.id.spinnerUnit);
                loadDetailButton2 = (Button) view.findViewById(R.id.loaddetail1);
                loadButtonLayout = (LinearLayout) view.findViewById(R.id.loadButtonLL);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.expandableloadadapter, viewGroup, false);
            return new LoadPostViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            LoadPostViewHolder holder1 = (LoadPostViewHolder) holder;

            // The view named time shows the load post id.
            holder1.time.setText(String.valueOf(items.get(position).loadPostId));
            holder1.sourceCity.setText(items.get(position).fromCity);

            // The server's null arrives as the literal "null" and is shown as "NA".
            if (!items.get(position).companyShortName.matches("null")) {
                holder1.companyShortName.setText(items.get(position).companyShortName);
            } else {
                holder1.companyShortName.setText("NA");
            }

            holder1.destinationCity.setText(items.get(position).destinationNames);

            // Null, empty and "null" descriptions all show "NA". This includes descriptions
            // blanked by the digit count during parsing.
            if (items.get(position).description != null && !items.get(position).description.isEmpty() && !items.get(position).description.equals("null")) {
                holder1.description.setText(items.get(position).description);
            } else {
                holder1.description.setText("NA");
            }

            // The midnight time suffix is stripped and the rest parsed as yyyy-MM-dd, then
            // reformatted as dd MMM yyyy. If parsing fails, date stays null and the raw server
            // text is shown instead.
            String input = items.get(position).date;
            String output = input.replace("T00:00:00", "");
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = originalFormat.parse(output);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
            // Re-enabled on every bind, because a recycled holder may have been disabled by a
            // quoted row.
            holder1.unitSpinner.setEnabled(true);

            // A real freight value disables the unit spinner, so the unit of an existing quotation
            // cannot be changed from the row.
            if (!StringUtils.isEmpty(items.get(position).freight)) {
                if (!items.get(position).freight.isEmpty()) {
                    if (!items.get(position).freight.equals("null")) {
                        holder1.unitSpinner.setEnabled(false);
                        holder1.materialEditText.setText(items.get(position).freight);
                    }
                }
            }
            // Set again whatever the freight is. TextView treats null as empty text, so rows
            // without freight get an empty field and lose any text left by a recycled row.
            holder1.materialEditText.setText(items.get(position).freight);
            // Puts the cursor after the last character of the freight text.
            holder1.materialEditText.setSelection(holder1.materialEditText.getText().length());

            holder1.scheduleDate.setText(date != null ? targetFormat.format(date) : input);
            holder1.materialType.setText(items.get(position).material);
            holder1.truckType.setText(items.get(position).truckType);
            holder1.weight.setText(items.get(position).weightValue);

            // A PrefsManager is created on every bind, and this instance is also handed to the
            // row's click listeners.
            PrefsManager prefsManager = new PrefsManager(context);
            // The stored login id must be a decimal integer; otherwise Integer.parseInt throws
            // NumberFormatException during binding.
            int loginId = Integer.parseInt(prefsManager.getLoginId());

            // For vendors, the freight input shows only when the post's preLoginId is this user
            // and getQuotePrefTrans is false. Otherwise the action button rows show instead.
            if (prefsManager.getIsVendor()) {
                if (items.get(position).preLoginId == loginId && !items.get(position).getQuotePrefTrans) {
                    holder1.freightLayout.setVisibility(View.VISIBLE);
                    holder1.freightButtonLayout.setVisibility(View.GONE);
                    holder1.loadButtonLayout.setVisibility(View.GONE);
                } else {
                    holder1.freightLayout.setVisibility(View.GONE);
                    holder1.freightButtonLayout.setVisibility(View.VISIBLE);
                    holder1.loadButtonLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // For non-vendors, a post made by the user shows none of the three blocks. A post
                // whose preLoginId is the user and that is special or made through a booking agent
                // shows either the freight input or the buttons, depending on getQuotePrefTrans.
                // Every other case shows the buttons.
                if (Integer.parseInt(items.get(position).loginId) == loginId) {
                    holder1.freightLayout.setVisibility(View.GONE);
                    holder1.freightButtonLayout.setVisibility(View.GONE);
                    holder1.loadButtonLayout.setVisibility(View.GONE);
                } else if (items.get(position).preLoginId == loginId && (items.get(position).isSpecial || items.get(position).bookingAgent)) {
                    if (!items.get(position).getQuotePrefTrans) {
                        holder1.freightLayout.setVisibility(View.VISIBLE);
                        holder1.freightButtonLayout.setVisibility(View.GONE);
                        holder1.loadButtonLayout.setVisibility(View.GONE);
                    } else {
                        holder1.freightLayout.setVisibility(View.GONE);
                        holder1.freightButtonLayout.setVisibility(View.VISIBLE);
                        holder1.loadButtonLayout.setVisibility(View.VISIBLE);
                    }
                } else if (items.get(position).preLoginId != loginId && items.get(position).isSpecial) {
                    holder1.freightLayout.setVisibility(View.GONE);
                    holder1.freightButtonLayout.setVisibility(View.VISIBLE);
                    holder1.loadButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    holder1.freightLayout.setVisibility(View.GONE);
                    holder1.freightButtonLayout.setVisibility(View.VISIBLE);
                    holder1.loadButtonLayout.setVisibility(View.VISIBLE);
                }
            }


            // Remaining trucks are the requested count minus those received. For example, 5
            // requested and 2 received shows 3.
            holder1.truckRequirement.setText(Integer.toString(items.get(position).noOfTrucksCount - items.get(position).totalReceivedTrucks));
            // Shifts unitId by one, so -1 (no unit) selects index 0 and units 0 to 3 select
            // indices 1 to 4.
            holder1.unitSpinner.setSelection(items.get(position).unitId + 1);

            // The button label is edit when a real freight value exists and submit otherwise,
            // using the same three checks as the description.
            if (items.get(position).freight != null && !items.get(position).freight.isEmpty() && !items.get(position).freight.equals("null")) {
                holder1.addQuotButton.setText(getString(R.string.edit_quotation));
            } else {
                holder1.addQuotButton.setText(getString(R.string.submit_quotation));
            }


            // The listener captures position as it was at bind time, and checkL1 reads the row at
            // that index when clicked.
            holder1.checkL1Button.setOnClickListener(new View.OnClickListener() {
                // Asks the server whether the user's quotation for this load is the L1 one
                private void checkL1() {

                    if (AddLoadPostNotification.this.progressDialog == null) {
                        AddLoadPostNotification.this.progressDialog = new ProgressDialog(AddLoadPostNotification.this);
                    }
                    AddLoadPostNotification.this.progressDialog.setCancelable(false);
                    AddLoadPostNotification.this.progressDialog.setMessage(AddLoadPostNotification.this.getString(R.string.please_wait_colon));
                    if (!AddLoadPostNotification.this.isFinishing()) {
                        AddLoadPostNotification.this.progressDialog.show();
                    }
                    String loginId = prefsManager.getLoginId();
                    String sessionToken = prefsManager.getLastLoginTime();
                    // The load post id must be numeric text; otherwise parseInt throws
                    // NumberFormatException before any request is sent.
                    int LP_ID = Integer.parseInt(LoadPostAdapter.this.items.get(position).loadPostId);

                    JsonObject payload = new ApiRequestBuilder().buildLoadPostRequest(loginId, sessionToken, LP_ID);

                    ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.checkUserIsL1, payload).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            if (!AddLoadPostNotification.this.isFinishing()) {
                                if (AddLoadPostNotification.this.progressDialog.isShowing()) {
                                    AddLoadPostNotification.this.progressDialog.dismiss();
                                }
                            }

                            JsonObject responseModel = response.body();
                            if (response.code() == 200) {
                                try {
                                    JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseModel);
                                    // Only IsValid and IsAuthorisedUser are checked here. An
                                    // unauthorised user is logged out and the task is closed, and
                                    // an invalid reply shows the server Message.
                                    if (jsonObject.getBoolean("IsValid")) {
                                        if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                            boolean getIsL1 = jsonObject.getBoolean("IsQuotationL1");

                                            // Both outcomes use the quotation info layout with its
                                            // cancel button hidden, and they differ only in the
                                            // message. These dialogs block touch-outside but still
                                            // close on back, because setCancelable is not called.
                                            if (!getIsL1) {
                                                Dialog dialog = new Dialog(AddLoadPostNotification.this);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.dialog_quotation_info);
                                                TextView header = (TextView) dialog.findViewById(R.id.header);
                                                header.setText(AddLoadPostNotification.this.getString(R.string.information));
                                                TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                                                dialogInfo.setText(AddLoadPostNotification.this.getString(R.string.your_quotation_is_not_l1));
                                                Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
                                                dialog_ok.setText(AddLoadPostNotification.this.getString(R.string.ok));
                                                dialog_ok.setOnClickListener(ve -> dismissNotL1Dialog(dialog, ve));

                                                Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                                                dialog_cancel.setVisibility(View.GONE);
                                                dialog.setCanceledOnTouchOutside(false);

                                                dialog.show();
                                            } else {
                                                Dialog dialog = new Dialog(AddLoadPostNotification.this);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.dialog_quotation_info);
                                                TextView header = (TextView) dialog.findViewById(R.id.header);
                                                header.setText(AddLoadPostNotification.this.getString(R.string.information));
                                                TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                                                dialogInfo.setText(AddLoadPostNotification.this.getString(R.string.your_quotation_is_l1));
                                                Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
                                                dialog_ok.setText(AddLoadPostNotification.this.getString(R.string.ok));
                                                dialog_ok.setOnClickListener(ve -> dismissL1Dialog(dialog, ve));

                                                Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                                                dialog_cancel.setVisibility(View.GONE);
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.show();
                                            }
                                        } else {
                                            AppUtil.logoutUser(AddLoadPostNotification.this);
                                            Toast.makeText(AddLoadPostNotification.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                            finishAffinity();
                                        }
                                    } else {
                                        Toast.makeText(AddLoadPostNotification.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (response.code() != 200) {
                                Dialog dialog = new Dialog(AddLoadPostNotification.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_demo);
                                TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                                TextView header = (TextView) dialog.findViewById(R.id.header);
                                header.setText(response.message() + " - " + response.code());
                                dialogInfo.setText(getString(R.string.error_msg));

                                Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
                                dialog_ok.setOnClickListener(v -> retry(dialog, v));

                                Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                                dialog_cancel.setOnClickListener(vi -> closeActivity(vi));
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }

                        // Both dismiss helpers only cancel the dialog passed in. The view argument
                        // is not used.
                        private static void dismissL1Dialog(Dialog dialog, View ve) {
                            dialog.cancel();
                        }

                        private static void dismissNotL1Dialog(Dialog dialog, View ve) {
                            dialog.cancel();
                        }

                        private void closeActivity(View v) {
                            finishAffinity();
                        }

                        // Repeats the L1 request and then dismisses the error dialog.
                        private void retry(Dialog dialog, View v) {
                            checkL1();
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {

                            if (!AddLoadPostNotification.this.isFinishing()) {
                                if (AddLoadPostNotification.this.progressDialog.isShowing()) {
                                    AddLoadPostNotification.this.progressDialog.dismiss();
                                }
                            }


                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder alr = new AlertDialogBuilder(AddLoadPostNotification.this, 1);
                                alr.setTitleText("Connection Timeout");
                                alr.setContentText(getString(R.string.error_msg));
                                alr.setConfirmText(getString(R.string.ok));
                                alr.setCancelText(getString(R.string.cancel));
                                alr.showCancelButton(true);
                                alr.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder _dialog) {
                                        finishAffinity();
                                    }
                                });

                                alr.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder _dialog) {
                                        checkL1();
                                        alr.close();
                                    }
                                });
                                alr.show();

                            } else if (t instanceof NoConnectionError) {
                                AlertDialogBuilder alr = new AlertDialogBuilder(AddLoadPostNotification.this, 1);
                                alr.setTitleText("Check your internet connection");
                                alr.setContentText(getString(R.string.internet_error_msg));
                                alr.setConfirmText(getString(R.string.ok));
                                alr.setCancelText(getString(R.string.cancel));
                                alr.showCancelButton(true);
                                alr.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder _dialog) {
                                        finishAffinity();
                                    }
                                });

                                alr.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder _dialog) {
                                        checkL1();
                                        alr.close();
                                    }
                                });
                                alr.show();

                            } else if (t instanceof IOException) {
                                AlertDialogBuilder alr = new AlertDialogBuilder(AddLoadPostNotification.this, 1);
                                alr.setTitleText("Check your internet connection");
                                alr.setContentText(getString(R.string.internet_error_msg));
                                alr.setConfirmText(getString(R.string.ok));
                                alr.setCancelText(getString(R.string.cancel));
                                alr.showCancelButton(true);
                                alr.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder _dialog) {
                                        finishAffinity();
                                    }
                                });

                                alr.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder _dialog) {
                                        checkL1();
                                        alr.close();
                                    }
                                });
                                alr.show();

                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                // Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alr = new AlertDialogBuilder(AddLoadPostNotification.this, 1);
                                alr.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alr.setContentText(getString(R.string.error_msg));
                                alr.setConfirmText(getString(R.string.ok));
                                alr.setCancelText(getString(R.string.cancel));
                                alr.showCancelButton(true);
                                alr.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder _dialog) {
                                        finishAffinity();
                                    }
                                });

                                alr.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder _dialog) {
                                        checkL1();
                                        alr.close();
                                    }
                                });
                                alr.show();
                            }
                        }
                    });
                }

                @Override
                public void onClick(View v) {
                    checkL1();
                }
            });


            holder1.loadDetailButton.setOnClickListener(new View.OnClickListener() {
                // Opens LoadBoardDetails with the row's values as extras. PostingId prefixes the
                // id with "LS", so "123" becomes "LS123". Integer.valueOf requires the id to be
                // numeric.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoadPostAdapter.this.context, LoadBoardDetails.class);
                    intent.putExtra("PostingId", "LS" + items.get(position).loadPostId);
                    intent.putExtra("LoadPostId", Integer.valueOf(items.get(position).loadPostId));
                    intent.putExtra("SourceCity", items.get(position).fromCity);
                    intent.putExtra("DestinationCity", items.get(position).destinationNames);
                    intent.putExtra("TruckType", items.get(position).truckType);
                    intent.putExtra("Weight", items.get(position).weightValue);

                    String input = items.get(position).date;
                    // Only the midnight suffix is stripped. The detail screen receives yyyy-MM-dd
                    // text, not the dd MMM yyyy shown in the row.
                    String output = input.replace("T00:00:00", "");

                    intent.putExtra("ScheduleDate", output);
                    intent.putExtra("Material", items.get(position).material);
                    intent.putExtra("RequiredTruck", items.get(position).noOfTrucks);
                    intent.putExtra("Quot", items.get(position).quotation);
                    intent.putExtra("Freight", items.get(position).freight);
                    intent.putExtra("unitItem", items.get(position).unitItem);
                    intent.putExtra("unitID", items.get(position).unitId);
                    intent.putExtra("LOGINID", items.get(position).loginId);
                    intent.putExtra("CompanyShortName", items.get(position).companyShortName);
                    intent.putExtra("NoOfTrucks", items.get(position).noOfTrucksCount);
                    intent.putExtra("PaymentCondition", items.get(position).paymentConditions);
                    intent.putExtra("TimeId", items.get(position).timeId);
                    intent.putExtra("Description", items.get(position).description);
                    intent.putExtra("Distance", items.get(position).distance);
                    // This button sends isBoolean false and no POId. The second detail button
                    // below differs in exactly those two extras.
                    intent.putExtra("isBoolean", false);
                    LoadPostAdapter.this.context.startActivity(intent);
                }
            });

            // Same extras as the first detail button, plus POId, with isBoolean set to true.
            holder1.loadDetailButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoadPostAdapter.this.context, LoadBoardDetails.class);
                    intent.putExtra("PostingId", "LS" + items.get(position).loadPostId);
                    intent.putExtra("LoadPostId", Integer.valueOf(items.get(position).loadPostId));
                    intent.putExtra("SourceCity", items.get(position).fromCity);
                    intent.putExtra("DestinationCity", items.get(position).destinationNames);
                    intent.putExtra("TruckType", items.get(position).truckType);
                    intent.putExtra("Weight", items.get(position).weightValue);

                    String input = items.get(position).date;
                    String output = input.replace("T00:00:00", "");

                    intent.putExtra("ScheduleDate", output);
                    intent.putExtra("Material", items.get(position).material);
                    intent.putExtra("RequiredTruck", items.get(position).noOfTrucks);
                    intent.putExtra("Quot", items.get(position).quotation);
                    intent.putExtra("Freight", items.get(position).freight);
                    intent.putExtra("unitItem", items.get(position).unitItem);
                    intent.putExtra("unitID", items.get(position).unitId);
                    intent.putExtra("LOGINID", items.get(position).loginId);
                    intent.putExtra("POId", items.get(position).m_PO_ID);
                    intent.putExtra("CompanyShortName", items.get(position).companyShortName);
                    intent.putExtra("NoOfTrucks", items.get(position).noOfTrucksCount);
                    intent.putExtra("PaymentCondition", items.get(position).paymentConditions);
                    intent.putExtra("TimeId", items.get(position).timeId);
                    intent.putExtra("Description", items.get(position).description);
                    intent.putExtra("Distance", items.get(position).distance);
                    intent.putExtra("isBoolean", true);
                    LoadPostAdapter.this.context.startActivity(intent);
                }
            });

            // The three remaining buttons get listener objects built with this adapter, the same
            // PrefsManager and the bound position. The quotation and getQuote listeners also get
            // the holder.
            holder1.addTruckButton.setOnClickListener(new SendPostRequestClickListener(AddLoadPostNotification.LoadPostAdapter.this, prefsManager, position));
            holder1.addQuotButton.setOnClickListener(new QuoteSubmitListener(AddLoadPostNotification.LoadPostAdapter.this, holder1, position, prefsManager));

            holder1.getQuoteButton.setOnClickListener(new ForgotPasswordClickListener(AddLoadPostNotification.LoadPostAdapter.this, prefsManager, position, holder1));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
