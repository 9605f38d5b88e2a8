/*
 * Lists the signed-in user's pending package requests in a swipe-to-refresh RecyclerView. A
 * request button asks the server for the current package status and then shows either the package
 * details or a prompt to request one. Both server calls build a JSON body from the login id and
 * last login time in AppUtil.prefs and post it asynchronously through ApiService. A 200 body goes
 * to ApiRequestBuilder.decryptResponse before the IsValid and IsAuthorisedUser flags are read. The
 * rows live in packageRequests, which the adapter holds by reference, so callers clear it and
 * notify the adapter before loadRequests appends fresh rows. Failed calls and non-200 replies open
 * dialogs that either retry the same call or close every activity in the task.
 */
package app.broker;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.utils.ViewImage;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own refresh listener: onResume (when no load is marked in flight) and onRefresh both
 * clear the shown list and then call loadRequests, while the request button leads to
 * checkSubscription.
 */
public class ManagePackageRequestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // Loads the 'native-lib' native library.
    static {
        // Runs once, when the class is first initialised and before any instance exists; if the
        // library can't be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Rows for the adapter. The same list object is handed to ManagePackageAdapter, so clearing or
     * appending here changes what the adapter reports once it is notified. loadRequests only
     * appends to it.
     */
    List<ShipmentData> packageRequests = new ArrayList<>();
    /**
     * Static, so shared by every instance of this fragment. It is assigned only inside
     * loadRequests' loop, so it and adapter are non-null whenever packageRequests has items, which
     * onResume and onRefresh rely on before using them.
     */
    private static RecyclerView packageList;
    private static ManagePackageAdapter adapter;
    View rootView;
    FloatingActionButton addMobileButton;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Written by checkSubscription from the server's IsValidPackage flag and read by
     * CreditCheckDialog.onCreate to choose its layout.
     */
    boolean hasValidPackage = false;
    /**
     * Shown only when the latest RequestedPackages array is empty.
     */
    TextView noCountText;
    FloatingActionButton requestButton;
    /**
     * Replaced by a new dialog each time showCreditDialog runs.
     */
    CreditCheckDialog creditDialog;
    /**
     * Created lazily and shared by checkSubscription and loadRequests; each of their callbacks
     * dismisses it if it is showing.
     */
    ProgressDialog progressDialog;
    /**
     * Keeps onResume from starting a second load; set true there and cleared only after a 200
     * reply to loadRequests is handled without a JSONException.
     */
    boolean loading = false;
    /**
     * Captured in onCreateView; the async callbacks and both inner classes use it for dialogs,
     * toasts, intents and finishAffinity.
     */
    Activity activity = null;

    /**
     * Asks the checkPackageStatus endpoint whether the user holds a valid package, then shows
     * CreditCheckDialog in the matching mode. The call is asynchronous, and the progress dialog
     * stays up until one of the callbacks dismisses it.
     */
    private void checkSubscription() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        // Not cancellable, so the user can't dismiss the wait indicator while the call is pending.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // requireActivity throws IllegalStateException if the fragment is detached; the dialog is
        // not shown while the activity is finishing.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String loginId, lastLoginTime, updatedName;

        loginId = AppUtil.prefs.getLoginId();
        lastLoginTime = AppUtil.prefs.getLastLoginTime();
        updatedName = AppUtil.prefs.getLoginId();

        // The request body is built from the stored login id and last login time; its JSON layout
        // comes from ApiRequestBuilder.
        JsonObject requestBody = new ApiRequestBuilder()
                .buildUserNameCheckRequest(loginId, lastLoginTime, updatedName);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        // enqueue returns at once. Exactly one of the two callback methods below runs later, on
        // Retrofit's callback executor, which is the main thread on Android, so the UI work inside
        // them runs on the UI thread.
        apiService.request(ConfigForAPIURL.checkPackageStatus, requestBody)
                .enqueue(new Callback<JsonObject>() {
                    // Runs when no HTTP response arrived. Each branch only picks a title and
                    // message. Every alert closes the whole task from its positive button and
                    // calls checkSubscription again from its negative one.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // SocketTimeoutException is a subclass of IOException, so it must be
                        // tested before the IOException branch, or the timeout title would never
                        // appear.
                        if (t instanceof SocketTimeoutException) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                            dialog.setTitle("Connection Timeout");
                            dialog.setMessage(activity.getString(R.string.error_msg));
                            dialog.setPositiveButton(activity.getString(R.string.ok));
                            dialog.setNegativeButton(activity.getString(R.string.cancel));
                            dialog.showNegativeButton(true);
                            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    // finishAffinity closes this activity and every activity below
                                    // it in the same task.
                                    activity.finishAffinity();
                                }
                            });
                            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    // Retry: starts a new call, which shows the progress dialog
                                    // again, and then closes this alert.
                                    checkSubscription();
                                    dialog.dismissDialog();
                                }
                            });
                            dialog.show();
                        } else if (t instanceof com.android.volley.NoConnectionError) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                            dialog.setTitle("Check your internet connection");
                            dialog.setMessage(activity.getString(R.string.internet_error_msg));
                            dialog.setPositiveButton(activity.getString(R.string.ok));
                            dialog.setNegativeButton(activity.getString(R.string.cancel));
                            dialog.showNegativeButton(true);
                            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    activity.finishAffinity();
                                }
                            });
                            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    checkSubscription();
                                    dialog.dismissDialog();
                                }
                            });
                            dialog.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                            dialog.setTitle("Check your internet connection");
                            dialog.setMessage(activity.getString(R.string.internet_error_msg));
                            dialog.setPositiveButton(activity.getString(R.string.ok));
                            dialog.setNegativeButton(activity.getString(R.string.cancel));
                            dialog.showNegativeButton(true);
                            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    activity.finishAffinity();
                                }
                            });
                            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    checkSubscription();
                                    dialog.dismissDialog();
                                }
                            });
                            dialog.show();
                        } else {
                            // Cancelled calls that reach this branch are only logged. Any other
                            // throwable shows its localized message in the alert title.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Network Error : " + t.getLocalizedMessage());
                                dialog.setMessage(activity.getString(R.string.error_msg));
                                dialog.setPositiveButton(activity.getString(R.string.ok));
                                dialog.setNegativeButton(activity.getString(R.string.cancel));
                                dialog.showNegativeButton(true);
                                dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder builder) {
                                        activity.finishAffinity();
                                    }
                                });
                                dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder builder) {
                                        checkSubscription();
                                        dialog.dismissDialog();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }

                    // Runs for every HTTP reply, error statuses included. Only code 200 counts as
                    // success, so other 2xx codes also get the error dialog.
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Retrofit leaves the body null for non-2xx replies; it is used only
                        // inside the 200 branch.
                        JsonObject body = response.body();
                        try {
                            if (response.code() == 200) {
                                // Every flag and field below is read from the JSONObject that
                                // decryptResponse returns. getBoolean or getString on a missing
                                // key throws JSONException, which is caught at the end and only
                                // printed, so no dialog is shown.
                                JSONObject data = new ApiRequestBuilder().decryptResponse(body);

                                // Nested checks: IsValid false only toasts the server's Message;
                                // IsValid true with IsAuthorisedUser false logs out and closes the
                                // task; otherwise IsValidPackage picks the dialog mode.
                                if (data.getBoolean("IsValid")) {
                                    if (data.getBoolean("IsAuthorisedUser")) {
                                        if (data.getBoolean("IsValidPackage")) {
                                            String expiryDate, creditPoint;
                                            expiryDate = data.getString("ExpiryDt");
                                            creditPoint = data.getString("CreditPoints");
                                            // Must be set before showCreditDialog, because
                                            // CreditCheckDialog reads hasValidPackage in onCreate,
                                            // which runs during show.
                                            hasValidPackage = true;

                                            showCreditDialog(expiryDate, creditPoint);
                                        } else {
                                            hasValidPackage = false;
                                            // Empty strings are passed because the no-package
                                            // layout hides the expiry and credit views.
                                            showCreditDialog("", "");
                                        }
                                    } else {
                                        // Logs out, shows the server's message, then closes every
                                        // activity in the task.
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, data.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Non-200 reply: opens a custom dialog whose heading joins the
                                // status text and code, for example "Not Found - 404".
                                final Dialog dialogue = new Dialog(activity);
                                // requestWindowFeature must come before setContentView, or Android
                                // throws AndroidRuntimeException.
                                dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogue.setContentView(R.layout.dialog_demo);
                                TextView infoText = dialogue.findViewById(R.id.dialog_info);

                                TextView heading = dialogue.findViewById(R.id.header);

                                heading.setText(response.message() + " - " + response.code());
                                infoText.setText(activity.getString(R.string.error_msg));

                                // OK retries through retry; Cancel closes the task through
                                // exitApp.
                                dialogue.findViewById(R.id.dialog_ok).setOnClickListener(view -> retry(dialogue, view));

                                dialogue.findViewById(R.id.dialog_cancel).setOnClickListener(this::exitApp);

                                // Neither an outside touch nor the back key closes it, so the user
                                // has to press one of the two buttons.
                                dialogue.setCanceledOnTouchOutside(false);
                                dialogue.setCancelable(false);

                                dialogue.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Method-reference target for the Cancel button; it takes the clicked View so
                    // that it fits View.OnClickListener.
                    private void exitApp(View view) {
                        activity.finishAffinity();
                    }

                    // Starts a fresh checkSubscription and then dismisses this error dialog.
                    private void retry(Dialog dialogue, View view) {
                        checkSubscription();
                        dialogue.dismiss();
                    }
                });
    }

    /**
     * Posted from onCreateView: stops the refresh spinner and empties the row list without
     * notifying any adapter.
     */
    private void clearRequests() {
        swipeRefresh.setRefreshing(false);

        packageRequests.clear();
    }

    /**
     * Fetches pending package requests from checkPendingPackage and appends one ShipmentData per
     * entry to packageRequests. Callers must clear the list first, or rows from earlier loads
     * would repeat.
     */
    private void loadRequests() {
        // The swipe spinner is turned off at once because the progress dialog takes over as the
        // busy indicator; both callbacks turn it off again.
        swipeRefresh.setRefreshing(false);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String loginId, lastLoginTime;

        loginId = AppUtil.prefs.getLoginId();
        lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // ApiRequestBuilder.buildLogoutRequest builds the body from the login id and last login
        // time only.
        JsonObject requestBody = new ApiRequestBuilder()
                .buildLogoutRequest(loginId, lastLoginTime);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        apiService.request(ConfigForAPIURL.checkPendingPackage, requestBody)
                .enqueue(new Callback<JsonObject>() {
                    // Same four-way handling as in checkSubscription, except that the swipe
                    // spinner is stopped first and the retry button calls loadRequests.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        swipeRefresh.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (t instanceof SocketTimeoutException) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                            dialog.setTitle("Connection Timeout");
                            dialog.setMessage(activity.getString(R.string.error_msg));
                            dialog.setPositiveButton(activity.getString(R.string.ok));
                            dialog.setNegativeButton(activity.getString(R.string.cancel));
                            dialog.showNegativeButton(true);
                            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    activity.finishAffinity();
                                }
                            });
                            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    loadRequests();
                                    dialog.dismissDialog();
                                }
                            });
                            dialog.show();
                        } else if (t instanceof com.android.volley.NoConnectionError) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                            dialog.setTitle("Check your internet connection");
                            dialog.setMessage(activity.getString(R.string.internet_error_msg));
                            dialog.setPositiveButton(activity.getString(R.string.ok));
                            dialog.setNegativeButton(activity.getString(R.string.cancel));
                            dialog.showNegativeButton(true);
                            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    activity.finishAffinity();
                                }
                            });
                            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    loadRequests();
                                    dialog.dismissDialog();
                                }
                            });
                            dialog.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                            dialog.setTitle("Check your internet connection");
                            dialog.setMessage(activity.getString(R.string.internet_error_msg));
                            dialog.setPositiveButton(activity.getString(R.string.ok));
                            dialog.setNegativeButton(activity.getString(R.string.cancel));
                            dialog.showNegativeButton(true);
                            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    activity.finishAffinity();
                                }
                            });
                            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {
                                    loadRequests();
                                    dialog.dismissDialog();
                                }
                            });
                            dialog.show();
                        } else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Network Error : " + t.getLocalizedMessage());
                                dialog.setMessage(activity.getString(R.string.error_msg));
                                dialog.setPositiveButton(activity.getString(R.string.ok));
                                dialog.setNegativeButton(activity.getString(R.string.cancel));
                                dialog.showNegativeButton(true);
                                dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder builder) {
                                        activity.finishAffinity();
                                    }
                                });
                                dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder builder) {
                                        loadRequests();
                                        dialog.dismissDialog();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }

                    // As in checkSubscription, only a 200 reply counts as success; other statuses
                    // get the retry-or-exit dialog.
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        swipeRefresh.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        JsonObject body = response.body();
                        try {
                            if (response.code() == 200) {
                                JSONObject data = new ApiRequestBuilder().decryptResponse(body);

                                if (data.getBoolean("IsValid")) {
                                    if (data.getBoolean("IsAuthorisedUser")) {
                                        // RequestedPackages is read as text and parsed into a
                                        // JSONArray; text that is not an array throws
                                        // JSONException, which is caught below.
                                        JSONArray pendingRequest = new JSONArray(
                                                data.getString("RequestedPackages")
                                        );

                                        // The empty-state text follows the array length: an empty
                                        // array shows it, and any entry hides it.
                                        if (pendingRequest.length() != 0) {
                                            noCountText.setVisibility(View.GONE);
                                        } else {
                                            noCountText.setVisibility(View.VISIBLE);
                                        }
                                        // Each entry must carry all eleven keys below, because
                                        // getString throws on a missing one. A throw partway
                                        // through the loop leaves the entries already added in
                                        // packageRequests.
                                        for (int i = 0; i < pendingRequest.length(); i++) {
                                            JSONObject requestInfo = pendingRequest.getJSONObject(i);
                                            ShipmentData requestData = new ShipmentData();
                                            requestData.id = requestInfo.getString("Id"); // Request Id
                                            requestData.packageName = requestInfo.getString("PackageName");
                                            requestData.paymentMode = requestInfo.getString("PaymentMode");
                                            requestData.pathProof = requestInfo.getString("PathProof");
                                            requestData.paymentDate = requestInfo.getString("PaymentDate");
                                            requestData.paymentByName = requestInfo.getString("PaymentByName");
                                            requestData.actualAmount = requestInfo.getString("ActualAmount");
                                            requestData.discount = requestInfo.getString("Discount");
                                            requestData.finalAmount = requestInfo.getString("FinalAmount");
                                            requestData.totalCredit = requestInfo.getString("TotalCredit");
                                            requestData.duration = requestInfo.getString("Duration");

                                            packageRequests.add(requestData);

                                            // The list view, a new adapter over packageRequests
                                            // and a layout manager are set on every iteration, so
                                            // binding happens only when the array has at least one
                                            // entry. With zero entries, any adapter attached
                                            // earlier stays in place.
                                            packageList = rootView.findViewById(R.id.manage_plant_page_listView);
                                            adapter = new ManagePackageAdapter(activity, packageRequests);
                                            packageList.setAdapter(adapter);
                                            packageList.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    } else {
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, data.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                                // Reached for every 200 reply handled without an exception,
                                // including the invalid and unauthorised cases, so onResume can
                                // load again next time.
                                loading = false;
                            } else {
                                // Error dialog like the one in checkSubscription; here retry calls
                                // loadRequests.
                                final Dialog dialogue = new Dialog(activity);
                                dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogue.setContentView(R.layout.dialog_demo);
                                TextView infoText = dialogue.findViewById(R.id.dialog_info);

                                TextView heading = dialogue.findViewById(R.id.header);

                                heading.setText(response.message() + " - " + response.code());
                                infoText.setText(activity.getString(R.string.error_msg));

                                dialogue.findViewById(R.id.dialog_ok).setOnClickListener(view -> retry(dialogue, view));

                                dialogue.findViewById(R.id.dialog_cancel).setOnClickListener(this::exitApp);

                                dialogue.setCanceledOnTouchOutside(false);
                                dialogue.setCancelable(false);

                                dialogue.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    private void exitApp(View view) {
                        activity.finishAffinity();
                    }

                    // Reloads without clearing first, since a non-200 reply appended nothing, and
                    // then dismisses the dialog.
                    private void retry(Dialog dialogue, View view) {
                        loadRequests();
                        dialogue.dismiss();
                    }
                });
    }

    /**
     * Builds a new CreditCheckDialog, shows it, then widens its window to the screen width.
     */
    private void showCreditDialog(String expiryDate, String creditPoint) {
        creditDialog = new CreditCheckDialog(activity, expiryDate, creditPoint);
        creditDialog.setTitle("Forgot Password");
        // show runs onCreate the first time, so the content view and mode are set before the
        // window is resized below.
        creditDialog.show();

        // Attributes are copied from the live window so that only width and height change; reading
        // them after show means the dialog's own window settings are already in place.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = creditDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Inflates the layout each time. Title, views and listeners are bound only when AppUtil
     * reports a network; otherwise the bare layout is returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.manage_package_request, container, false);

        // Kept in a field so the callbacks and inner classes all use the same host activity.
        activity = getActivity();

        if (AppUtil.isNetworkAvailable(requireActivity())) {
            activity.setTitle(getString(R.string.manage_package_request));
            // Creates the shared preference wrapper if nothing has set it yet, since every request
            // reads login data from it.
            if (AppUtil.prefs == null)
                AppUtil.prefs = new PrefsManager(activity);

            noCountText = rootView.findViewById(R.id.noCountTxtVw);
            addMobileButton = rootView.findViewById(R.id.addMobileNo);
            swipeRefresh = rootView.findViewById(R.id.swipes_refresh_layout);
            swipeRefresh.setOnRefreshListener(this);
            // Deferred through the view's message queue, so it runs after view creation returns;
            // it clears the rows and stops any refresh indicator.
            swipeRefresh.post(() -> clearRequests());
            requestButton = rootView.findViewById(R.id.btnRequest);
            // The request button leads to the package-status check.
            requestButton.setOnClickListener(this::onRequestClick);
        }
        return rootView;
    }

    /**
     * Starts a load each time the fragment resumes, unless loading still marks one as in flight.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!loading) {
            loading = true;
            // A non-empty list means loadRequests already assigned packageList and adapter. The
            // recycled view pool is dropped and the adapter is notified, so no stale rows remain
            // while new ones load.
            if (packageRequests.size() != 0) {
                packageRequests.clear();
                packageList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadRequests();
        }
    }

    /**
     * Swipe gesture: performs the same clearing as onResume, with no loading check.
     */
    @Override
    public void onRefresh() {
        if (packageRequests.size() != 0) {
            packageRequests.clear();
            packageList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadRequests();
    }

    private void onRequestClick(View view) {
        // Check if already has valid subscription
        checkSubscription();
    }

    /**
     * Renders each ShipmentData as an expandable_manage_package_request row. It holds the
     * fragment's list by reference, so getItemCount follows the fragment's clears and appends.
     */
    private class ManagePackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        List<ShipmentData> requests;

        public ManagePackageAdapter(Context context, List<ShipmentData> requests) {
            this.context = context;
            this.requests = requests;
        }

        /**
         * Casts to PackageRequestViewHolder, the only holder type onCreateViewHolder creates. Text
         * fields that are null, empty or the literal "null" show "Not Available".
         */
        @Override
        public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int position) {
            PackageRequestViewHolder viewHolder = (PackageRequestViewHolder) holder;

            if (requests.get(position).packageName != null &&
                    !requests.get(position).packageName.isEmpty() &&
                    !requests.get(position).packageName.equals("null")) {
                viewHolder.packageNameView.setText(requests.get(position).packageName);
            } else {
                viewHolder.packageNameView.setText("Not Available");
            }

            String finalAmountWithPoint, actualAmountWithPoint;
            int finalAmount, actualAmount, discount;

            // Amounts are cut at the first dot and shown with ".00", so "1499.50" becomes "1499"
            // and displays as "1499.00"; the cents are dropped, not rounded.
            finalAmountWithPoint = requests.get(position).finalAmount.split("\\.")[0];
            actualAmountWithPoint = requests.get(position).actualAmount.split("\\.")[0];

            viewHolder.actualAmountView.setText(actualAmountWithPoint + ".00");

            // parseInt throws NumberFormatException when the part before the dot is not a plain
            // integer, for example an empty string or "null"; a null amount already fails at
            // split.
            finalAmount = Integer.parseInt(finalAmountWithPoint);
            actualAmount = Integer.parseInt(actualAmountWithPoint);

            // The shown discount is finalAmount minus actualAmount, computed here from the
            // truncated integers; the Discount field read from the server is not used.
            discount = finalAmount - actualAmount;
            viewHolder.discountView.setText((discount) + ".00");

            viewHolder.finalAmountView.setText(finalAmountWithPoint + ".00");

            viewHolder.requestedByView.setText(requests.get(position).paymentByName);
            viewHolder.paymentModeView.setText(requests.get(position).paymentMode);

            // date stays null when parsing fails, and the row then shows "Not Available".
            Date date = null;
            if (requests.get(position).paymentDate != null &&
                    !requests.get(position).paymentDate.isEmpty() &&
                    !requests.get(position).paymentDate.equals("null")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // The 'T' between date and time is replaced by a space to match the pattern.
                    // parse(String) may stop before the end of the text, so trailing text such as
                    // fractional seconds is ignored.
                    date = dateFormat.parse(
                            requests.get(position)
                                    .paymentDate
                                    .replace("T", " ")
                    );
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                if (date != null) calendar.setTime(date);

                SimpleDateFormat newDateFormat = new SimpleDateFormat(
                        "dd-MMM-yyyy h:mm a"
                );
                // Reformats to day, short month name, year and 12-hour time with AM/PM, using the
                // device's default locale and time zone.
                String strDt = date != null ? newDateFormat.format(calendar.getTime()) : "Not Available";

                viewHolder.requestedDateView.setText(strDt);
            } else {
                viewHolder.requestedDateView.setText("Not Available");
            }

            if (requests.get(position).totalCredit != null &&
                    !requests.get(position).totalCredit.isEmpty() &&
                    !requests.get(position).totalCredit.equals("null")) {
                viewHolder.totalCreditView.setText(requests.get(position).totalCredit);
            } else {
                viewHolder.totalCreditView.setText("Not Available");
            }

            if (requests.get(position).duration != null &&
                    !requests.get(position).duration.isEmpty() &&
                    !requests.get(position).duration.equals("null")) {
                viewHolder.durationView.setText(requests.get(position).duration);
            } else {
                viewHolder.durationView.setText("Not Available");
            }

            // The listener captures the position given to this bind and is replaced whenever the
            // row is bound again.
            viewHolder.viewImageButton.setOnClickListener((v) -> openImage(position, v));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches rows itself; the
            // parent still supplies the layout params.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.expandable_manage_package_request,
                            parent,
                            false
                    );
            return new PackageRequestViewHolder(view);
        }

        /**
         * Opens ViewImage with an ImageURL made from ConfigForAPIURL.liveUrlKey and the part of
         * pathProof after its last '~' plus one more character. For example, "~/Uploads/a.jpg"
         * gives "Uploads/a.jpg". With no '~', lastIndexOf returns -1, so only the first character
         * is dropped.
         */
        private void openImage(int position, View view) {
            startActivity(new Intent(activity, ViewImage.class).putExtra("ImageURL", ConfigForAPIURL.liveUrlKey + requests.get(position).pathProof.substring(requests.get(position).pathProof.lastIndexOf("~") + 2)));
        }

        @Override
        public int getItemCount() {
            return requests.size();
        }

        /**
         * Looks up every view of a row once, at creation, so binding only sets text and listeners.
         */
        class PackageRequestViewHolder extends RecyclerView.ViewHolder {
            TextView packageNameView;
            TextView actualAmountView;
            TextView discountView;
            TextView finalAmountView;
            TextView requestedByView;
            TextView paymentModeView;
            TextView requestedDateView;
            TextView totalCreditView;
            TextView durationView;
            Button viewImageButton;
            RelativeLayout cardView;

            public PackageRequestViewHolder(@NonNull View itemView) {
                super(itemView);

                packageNameView = itemView.findViewById(R.id.packageName);
                actualAmountView = itemView.findViewById(R.id.actualAmount);
                discountView = itemView.findViewById(R.id.discount);
                finalAmountView = itemView.findViewById(R.id.finalAmount);
                requestedByView = itemView.findViewById(R.id.requestedBy);
                paymentModeView = itemView.findViewById(R.id.paymentMode);
                requestedDateView = itemView.findViewById(R.id.requestedDate);
                totalCreditView = itemView.findViewById(R.id.totalCreditPoint);
                durationView = itemView.findViewById(R.id.duration);
                viewImageButton = itemView.findViewById(R.id.btnViewImage);
                cardView = itemView.findViewById(R.id.card);
            }
        }
    }

    /**
     * Pop-up with two modes, chosen from the fragment's hasValidPackage when onCreate runs. One
     * shows package details (expiry and credits) and hides the request button; the other shows a
     * message and a button that opens ManageSubscriptionPackages. Its requestButton is its own
     * field and shadows the fragment's field of the same name.
     */
    private class CreditCheckDialog extends Dialog {
        TextView headerText;
        LinearLayout packageDetailLayout;
        TextView expiryDateText;
        TextView totalCreditText;
        TextView packageMessageText;
        Button requestButton;
        Button cancelButton;

        Context context;
        String creditPoints;
        String expiryDate;

        /**
         * The strings are only stored here; they reach the views in onCreate.
         */
        public CreditCheckDialog(Context context, String expiryDate, String creditPoints) {
            super(context);
            this.context = context;
            this.expiryDate = expiryDate;
            this.creditPoints = creditPoints;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must be called before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.credit_check_popup);

            headerText = findViewById(R.id.header);
            packageDetailLayout = findViewById(R.id.packageDetailLL);
            expiryDateText = findViewById(R.id.expiryDate);
            totalCreditText = findViewById(R.id.totalCredit);
            packageMessageText = findViewById(R.id.packageMessage);
            requestButton = findViewById(R.id.btnRequest);
            cancelButton = findViewById(R.id.buttonCancel);

            // Reads the outer fragment's field at first show; a later change does not update a
            // dialog that already exists.
            if (hasValidPackage) {
                packageDetailLayout.setVisibility(View.VISIBLE);
                packageMessageText.setVisibility(View.GONE);
                requestButton.setVisibility(View.GONE);

                expiryDateText.setText(expiryDate);
                totalCreditText.setText(creditPoints);

                headerText.setText(getString(R.string.package_details));
            } else {
                packageDetailLayout.setVisibility(View.GONE);
                packageMessageText.setVisibility(View.VISIBLE);
                requestButton.setVisibility(View.VISIBLE);

                headerText.setText(getString(R.string.send_request));
            }

            cancelButton.setOnClickListener(this::onCancelClick);

            // The button is visible only in the no-package mode, so this listener can only fire
            // there.
            requestButton.setOnClickListener(this::openSubscriptionPackages);
        }

        /**
         * Uses the fragment's startActivity with the fragment's activity as context, then closes
         * this dialog.
         */
        private void openSubscriptionPackages(View view) {
            startActivity(new Intent(activity,
                    ManageSubscriptionPackages.class));
            dismiss();
        }

        private void onCancelClick(View view) {
            dismiss();
        }
    }
}
