package app.broker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * The customer's own load posts (the dashboards' "booked loads" section): route, date, material,
 * truck type and number of trucks of each post from loadPostsByLoginId. Failures show the usual
 * dialog whose Cancel closes the task and OK asks again.
 */
public class PostedLoadFragment extends Fragment {
    Activity activity;
    ProgressDialog progressDialog;
    ListView postedLoadList;
    TextView emptyText;

    static {
        System.loadLibrary("native-lib");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.posted_loads, container, false);
        activity = requireActivity();
        activity.setTitle(getString(R.string.booked_loads));
        postedLoadList = rootView.findViewById(R.id.postedLoadList);
        emptyText = rootView.findViewById(R.id.emptyText);
        postedLoadList.setEmptyView(emptyText);
        fetchPostedLoads();
        return rootView;
    }

    final void fetchPostedLoads() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        JsonObject request = new ApiRequestBuilder().buildSessionRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime());
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.loadPostsByLoginId, request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded())
                    return;
                // SocketTimeoutException and NoConnectionError come before their IOException superclass.
                if (t instanceof SocketTimeoutException) {
                    showError("Connection Timeout", activity.getString(R.string.error_msg));
                } else if (t instanceof NoConnectionError || t instanceof IOException) {
                    showError("Check your internet connection", activity.getString(R.string.internet_error_msg));
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    showError("Network Error : " + t.getLocalizedMessage(), activity.getString(R.string.error_msg));
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded())
                    return;
                if (response.code() != 200) {
                    showError(response.message() + " - " + response.code(), activity.getString(R.string.error_msg));
                    return;
                }
                try {
                    JSONObject reply = new ApiRequestBuilder().decryptResponse(response.body());
                    if (!reply.getBoolean("IsValid")) {
                        Toast.makeText(activity, reply.getString("Message"), Toast.LENGTH_SHORT).show();
                    } else if (!reply.getBoolean("IsAuthorisedUser")) {
                        AppUtil.logoutUser(activity);
                        Toast.makeText(activity, reply.getString("Message"), Toast.LENGTH_SHORT).show();
                        activity.finishAffinity();
                    } else {
                        showLoadPosts(new JSONArray(reply.getString("LoadPost")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showLoadPosts(JSONArray loadPosts) throws JSONException {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < loadPosts.length(); i++) {
            JSONObject post = loadPosts.getJSONObject(i);
            Map<String, String> row = new HashMap<>();
            row.put("route", post.getString("FromCity") + " \u2192 " + post.getString("DestinationNames"));
            row.put("details", post.getString("Date") + " \u00b7 " + post.getString("Material") + " \u00b7 "
                    + post.getString("TruckType") + " \u00b7 " + post.getString("NoOfTrucks") + " truck(s)");
            rows.add(row);
        }
        postedLoadList.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
                new String[]{"route", "details"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private void showError(String title, String message) {
        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
        alert.setTitleText(title);
        alert.setContentText(message);
        alert.setConfirmText(getString(R.string.ok));
        alert.setCancelText(getString(R.string.cancel));
        alert.showCancelButton(true);
        alert.setCancelClickListener(dialog -> activity.finishAffinity());
        alert.setConfirmClickListener(dialog -> {
            fetchPostedLoads();
            alert.dismissWithAnimation();
        });
        alert.show();
    }
}
