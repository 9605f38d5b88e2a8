package app.broker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toast.ToastHelper;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

/**
 * Fragment that shows brokers and handles pull-to-refresh through the SwipeRefreshLayout listener.
 */
public class BrokerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView brokerList;
    private BrokerAdapter adapter;

    View rootView;
    ProgressBar progressBar;
    LinearLayout contentLayout;
    TextView emptyText;
    SwipeRefreshLayout swipeRefresh;
    Button addButton;
    AddBrokerDialog addBrokerDialog;
    FloatingActionButton addFab;
    BrokerFilterDialog filterDialog;

    ProgressDialog progressDialog;
    Context attachedContext;

    List<Broker> brokers = new ArrayList<>();

    String searchText = null;
    String contactFilter = null;
    String businessFilter = null;

    int selectedCityId = 0;
    int pendingCount = 0;

    int lastPosition = 0;

    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();

    /**
     * Parallel to contactTypeNames, so index i in one list belongs with index i in the other. Both
     * are replaced with new lists on each successful 200 response.
     */
    ArrayList<String> contactTypeValues = new ArrayList<>();
    ArrayList<String> contactTypeNames = new ArrayList<>();

    boolean loaded = false;

    Activity activity = null;

    /**
     * Fetches the broker contact types and fills contactTypeNames and contactTypeValues. It blocks
     * the screen with a non-cancelable progress dialog. Every error dialog offers OK, which calls
     * this method again with no retry limit, and Cancel, which closes the whole task.
     */
    private void loadBrokerTypes() {
        // One progress dialog is kept and reused, so repeated retries don't stack new dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // A dialog shown on a finishing activity fails with a window error, so it is skipped then.
        // The request is still sent.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String detailKey = AppUtil.prefs.getLoginId();
        String detailValue = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonRequest = new ApiRequestBuilder().buildDetailsRequest(detailKey, detailValue);
        // The request is asynchronous. Both callbacks run later and read the fields as they are at
        // that time.
        ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.allContactTypeForBrokerDetails, jsonRequest)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                        // Dismiss the progress dialog first so it never sits on top of the error
                        // dialog.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // This branch must stay ahead of the IOException branch.
                        // SocketTimeoutException is an IOException, so it would otherwise get the
                        // generic connection message.
                        if (t instanceof SocketTimeoutException) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Connection Timeout");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();
                        } else if (t instanceof com.android.volley.NoConnectionError) {

                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();

                        } else if (t instanceof IOException) {

                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();

                        } else if (call.isCanceled()) {
                            // A cancelled call shows no dialog. It is reached only when the
                            // throwable matched none of the earlier types.
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();
                        }
                    }

                    @Override
                    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                        // Ends the refresh indicator for any status code, before the body is
                        // looked at.
                        swipeRefresh.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        final JsonObject reader = response.body();
                        // Only exactly 200 is parsed. Every other code, including other 2xx codes,
                        // gets the error dialog with retry.
                        if (response.code() == 200) {
                            try {
                                // The lists are emptied before decryption and parsing. If IsValid
                                // is false they stay empty, without even the prompt. If a
                                // JSONException hits partway through the loop they stay partly
                                // filled.
                                contactTypeNames = new ArrayList<>();
                                contactTypeValues = new ArrayList<>();
                                JSONObject resReader = new ApiRequestBuilder().decryptResponse(reader);
                                if (resReader.getBoolean("IsValid")) {
                                    if (resReader.getBoolean("IsAuthorisedUser")) {
                                        // BrokerDetailsTypes holds a JSON array encoded as a
                                        // string, so it is parsed a second time.
                                        JSONArray typesArray = new JSONArray(resReader.getString("BrokerDetailsTypes"));
                                        // The first entry is the prompt, paired with id "0"
                                        contactTypeNames.add(getString(R.string.select_contact_type));
                                        contactTypeValues.add("0");
                                        // Server entry i lands at index i + 1. With 2 types from
                                        // the server, both lists end with size 3.
                                        for (int i = 0; i < typesArray.length(); i++) {
                                            JSONObject object = typesArray.getJSONObject(i);
                                            contactTypeNames.add(object.getString("Name"));
                                            contactTypeValues.add(object.getString("Id"));
                                        }
                                    } else {
                                        // An unauthorised user is logged out, shown the server
                                        // message, and the task is closed.
                                        AppUtil.logoutUser(activity);
                                        ToastHelper.makeText(activity, resReader.getString("Message"), 0).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    ToastHelper.makeText(activity, resReader.getString("Message"), 0).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            // The title shows the HTTP reason phrase followed by the numeric code.
                            builder.setTitleText(response.message() + " - " + response.code());
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();
                        }

                    }
                });
    }

    static {
        // Runs once, when the class is first initialised. If the library cannot be loaded, the
        // error is thrown there and the class cannot be used.
        System.loadLibrary("native-lib");
    }
}
