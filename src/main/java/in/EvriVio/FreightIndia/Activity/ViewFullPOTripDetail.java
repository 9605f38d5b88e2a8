/*
 * Fetches the details of one trip from the server and shows them in labelled text fields plus a
 * grid of images. onCreate binds the views and calls loadDetails, which shows a progress dialog
 * and builds a request from the stored login data and the ids in the launching Intent. loadDetails
 * then posts the request asynchronously. The callback fills each field, with "Not Available" for
 * empty or "null" values, and hands the image list to GridImageAdapter. Failures lead to dialogs
 * whose OK button calls loadDetails again and whose Cancel button closes every activity in the
 * task; a server flag of an unauthorised user logs out instead.
 */
package in.EvriVio.FreightIndia.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import session.ImageItem;
import app.session.PrefsManager;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewFullPOTripDetail extends Activity {

    /**
     * Created once on the first loadDetails call and reused by every retry, so a retry does not
     * stack a second progress dialog.
     */
    ProgressDialog progressDialog;
    ImageButton imageButton;
    TextView supplierName, location, poNumber, material, plantName, invoiceNumber, invoiceDate, dispatchedQuantity, lrNumber, driverName, driverMobileNumber;
    /**
     * Stays without an adapter until a response arrives whose image array is not empty.
     */
    GridView imageGrid;

    static {
        // Runs once, when the class is first initialised, before any instance reaches onCreate.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.view_full_po_trip_detail);

        // Ensures the shared preferences holder exists before loadDetails reads the login id and
        // last login time from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        imageButton = findViewById(R.id.btnImage);
        // The button only finishes this activity; the activities below it in the back stack stay
        // open.
        imageButton.setOnClickListener(view -> {
            closeScreen(view);
        });

        supplierName = findViewById(R.id.supplierName);
        location = findViewById(R.id.location);
        poNumber = findViewById(R.id.poNumber);
        material = findViewById(R.id.material);
        plantName = findViewById(R.id.plantName);
        invoiceNumber = findViewById(R.id.invoiceNumber);
        invoiceDate = findViewById(R.id.invoiceDate);
        dispatchedQuantity = findViewById(R.id.dispatchedQuantity);
        lrNumber = findViewById(R.id.lrNumber);
        driverName = findViewById(R.id.driverName);
        driverMobileNumber = findViewById(R.id.driverMobileNumber);
        imageGrid = findViewById(R.id.gridView);
        loadDetails();
    }


    private void closeScreen(View view) {
        finish();
    }

    /**
     * Static, so it holds no reference to the activity beyond the Context passed in, which it uses
     * only to inflate cells.
     */
    private static class GridImageAdapter extends BaseAdapter implements Filterable {

        /**
         * Both start as the same list; allItems is never replaced and stays the source for
         * filtering, while items is swapped for whatever the last filter run published.
         */
        ArrayList<ImageItem> items, allItems;
        Context context;
        ImageFilter filter;


        /**
         * The list is stored by reference, not copied, so later changes to it by the caller show
         * through the adapter.
         */
        public GridImageAdapter(Context context, ArrayList<ImageItem> items) {
            this.context = context;
            this.items = items;
            this.allItems = items;
        }

        @Override
        public Filter getFilter() {
            if(filter == null) {
                filter = new ImageFilter();
            }
            return filter;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A cell is inflated only when the grid offers none to reuse; recycled cells are
            // rebound below.
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.view_po_trip_detail_image_layout, null);
            }
            // Bind every time so recycled cells show the current item
            TextView textView = view.findViewById(R.id.item_text);
            ImageView imageView = view.findViewById(R.id.item_image);
            textView.setText(items.get(i).getName());

            // Skips the image load when the path is null, empty or the literal text "null",
            // leaving the ImageView as it was.
            if(items.get(i).getPath() != null && !items.get(i).getPath().isEmpty() && !items.get(i).getPath().equals("null")){
                // Every "~" in the path is removed before the path is appended to the base URL, so
                // "~/Uploads/a.jpg" is requested as liveUrlKey + "/Uploads/a.jpg".
                Picasso.get().load(ConfigForAPIURL.liveUrlKey + items.get(i).getPath().replace("~", "")).into(imageView);
            }
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The grid's item id is the server Id parsed for each image, not the position.
            return items.get(position).getId();
        }

        /**
         * An inner, non-static class, so it reads and replaces the fields of the adapter instance
         * that created it.
         */
        class ImageFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence newText) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint restores the full list; any other text keeps the
                // entries whose names contain it.
                if(newText != null && newText.length() > 0){
                    String constraint = newText.toString().toUpperCase();
                    ArrayList<ImageItem> filteredData = new ArrayList<>();
                    for (int i = 0; i < allItems.size(); i++) {
                        // Both sides are upper-cased, so the match ignores case: "lr" becomes "LR"
                        // and matches "LR/GR Image".
                        if(allItems.get(i).getName().toUpperCase().contains(constraint)){
                            // Each match is copied into a new ImageItem with the same name, path
                            // and id, so the result list never shares entries with allItems.
                            filteredData.add(new ImageItem (allItems.get(i).getName(), allItems.get(i).getPath(), allItems.get(i).getId()));
                        }
                    }
                    filterResults.count = filteredData.size();
                    filterResults.values = filteredData;
                }else{
                    // Hands back allItems itself, so after a cleared filter items and allItems are
                    // again the same list.
                    filterResults.count = allItems.size();
                    filterResults.values = allItems;
                }
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence newText, FilterResults filterResults) {
                // Runs on the main thread after performFiltering and replaces the displayed list
                // before telling the grid to redraw.
                items = (ArrayList<ImageItem>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Called from onCreate and from every retry button, so each call sends a fresh request and may
     * fill the views again.
     */
    private void loadDetails(){
        // Cancelling is turned off, so the user cannot dismiss the dialog while the request is
        // pending.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on an activity that is finishing would fail, so the show is skipped in
        // that case.
        if(!isFinishing()) {
            progressDialog.show();
        }

        final String loginId = AppUtil.prefs.getLoginId();
        final String lastLoginDateTime = AppUtil.prefs.getLastLoginTime();
        // The ids come from the launching Intent: the string extra is null when absent, and POId
        // and TripId fall back to 0.
        final String loadPostId  = getIntent().getStringExtra("LoadPostId");
        final int POId = getIntent().getIntExtra("POId", 0);
        final int TripId = getIntent().getIntExtra("TripId", 0);

        // Combines the login id, the last login time and the three trip ids into the JSON body
        // that is posted.
        JsonObject encryptedRequest = new ApiRequestBuilder().buildPoTripRequest(loginId, lastLoginDateTime, loadPostId, POId, TripId);


        // enqueue returns at once; Retrofit delivers onResponse or onFailure on the main thread,
        // which is why the callbacks may touch the views directly.
        ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.viewTripDetail,encryptedRequest).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress dialog is closed first on every outcome, so a dialog shown below is
                // never hidden behind it.
                if(!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // body() is null for non-2xx responses, and the body is read only inside the 200
                // branch.
                JsonObject jsonObject = response.body();
                if(response.code() == 200) {
                    try {
                        // Turns the response body into a JSONObject that carries the validity and
                        // authorisation flags together with the payload.
                        JSONObject finalResponse = new ApiRequestBuilder().decryptResponse(jsonObject);
                        // IsValid is checked before IsAuthorisedUser; an invalid reply only shows
                        // the server message as a toast and leaves the screen open.
                        if(finalResponse.getBoolean("IsValid")){
                            if(finalResponse.getBoolean("IsAuthorisedUser")){
                                // The detail record is held as a JSON string inside the response
                                // and is parsed a second time here.
                                JSONObject object = new JSONObject(finalResponse.getString("ApiViewTruckDetail"));

                                // Each field shows "Not Available" when its value is empty or the
                                // text "null"; a missing key throws JSONException, which stops the
                                // rest of the filling while fields already set keep their values.
                                if(object.getString("AddedByName").isEmpty() || object.getString("AddedByName").equals("null")){
                                    supplierName.setText("Not Available");
                                }else{
                                    supplierName.setText(object.getString("AddedByName"));
                                }
                                if(object.getString("Location").isEmpty() || object.getString("Location").equals("null")){
                                    location.setText("Not Available");
                                }else{
                                    location.setText(object.getString("Location"));
                                }

                                if(object.getString("PONumber").isEmpty() || object.getString("PONumber").equals("null")){
                                    poNumber.setText("Not Available");
                                }else{
                                    poNumber.setText(object.getString("PONumber"));
                                }

                                if(object.getString("Material").isEmpty() || object.getString("Material").equals("null")){
                                    material.setText("Not Available");
                                }else{
                                    material.setText(object.getString("Material"));
                                }

                                if(object.getString("PlantName").isEmpty() || object.getString("PlantName").equals("null")){
                                    plantName.setText("Not Available");
                                }else{
                                    plantName.setText(object.getString("PlantName"));
                                }

                                if(object.getString("InVoiceNo").isEmpty() || object.getString("InVoiceNo").equals("null")){
                                    invoiceNumber.setText("Not Available");
                                }else{
                                    invoiceNumber.setText(object.getString("InVoiceNo"));
                                }

                                if(object.getString("Invoicedate").isEmpty() || object.getString("Invoicedate").equals("null")){
                                    invoiceDate.setText("Not Available");
                                }else{
                                    invoiceDate.setText(object.getString("Invoicedate"));
                                }

                                if(object.getString("DispatchedQuantityInt").isEmpty() || object.getString("DispatchedQuantityInt").equals("null")){
                                    dispatchedQuantity.setText("Not Available");
                                }else{
                                    dispatchedQuantity.setText(object.getString("DispatchedQuantityInt"));
                                }

                                if(object.getString("LRNO").isEmpty() || object.getString("LRNO").equals("null")){
                                    lrNumber.setText("Not Available");
                                }else{
                                    lrNumber.setText(object.getString("LRNO"));
                                }

                                if(object.getString("ContactName").isEmpty() || object.getString("ContactName").equals("null")){
                                    driverName.setText("Not Available");
                                }else{
                                    driverName.setText(object.getString("ContactName"));
                                }
                                if(object.getString("ContactNumber").isEmpty() || object.getString("ContactNumber").equals("null")){
                                    driverMobileNumber.setText("Not Available");
                                }else{
                                    driverMobileNumber.setText(object.getString("ContactNumber"));
                                }

                                // The images are likewise a JSON string that is parsed into an
                                // array; an empty array leaves the grid without an adapter.
                                JSONArray imageArray = new JSONArray(finalResponse.getString("images"));
                                if(imageArray.length() != 0){
                                    ArrayList<ImageItem> items = new ArrayList<>();
                                    JSONObject imageObject;
                                    for (int i = 0; i < imageArray.length(); i++) {
                                        imageObject = imageArray.getJSONObject(i);
                                        // Any image name containing "LRGRImage" is shown as "LR/GR
                                        // Image", so "Truck_LRGRImage_1" becomes "LR/GR Image";
                                        // other names stay as received.
                                        items.add(new ImageItem(imageObject.getString("Name").contains("LRGRImage") ? "LR/GR Image" : imageObject.getString("Name"), imageObject.getString("Path"), imageObject.getInt("Id")));
                                    }

                                    // A new adapter is built for each successful response,
                                    // replacing any grid contents from an earlier try.
                                    GridImageAdapter adapter = new GridImageAdapter(ViewFullPOTripDetail.this, items);
                                    imageGrid.setAdapter(adapter);
                                }

                            }else{
                                // An unauthorised user is logged out, shown the server message,
                                // and every activity in the task is closed.
                                AppUtil.logoutUser(ViewFullPOTripDetail.this);
                                Toast.makeText(ViewFullPOTripDetail.this,finalResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        }else{
                            Toast.makeText(ViewFullPOTripDetail.this,finalResponse.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Any code other than 200 opens this dialog, whose header shows the HTTP
                    // reason phrase and code, such as "Not Found - 404".
                    final Dialog alertDialog = new Dialog(ViewFullPOTripDetail.this);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.dialog_demo);

                    TextView tv_ok = alertDialog.findViewById(R.id.dialog_info);

                    TextView tv_header_text = alertDialog.findViewById(R.id.header);
                    tv_header_text.setText(response.message()+" - "+response.code());

                    tv_ok.setText(getString(R.string.error_msg));

                    Button btn_Ok = alertDialog.findViewById(R.id.dialog_ok);
                    // Retry calls loadDetails, which shows the progress dialog again, before this
                    // dialog is dismissed.
                    btn_Ok.setOnClickListener(v -> {
                        ViewFullPOTripDetail.this.loadDetails();
                        alertDialog.dismiss();
                    });

                    Button btn_cancel = alertDialog.findViewById(R.id.dialog_cancel);
                    // Cancel closes every activity in the task, not only this screen.
                    btn_cancel.setOnClickListener(v -> {
                        ViewFullPOTripDetail.this.finishAffinity();
                    });

                    // Both back and outside taps are blocked, so the dialog closes only through
                    // Retry or Cancel.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // Same guard as in onResponse: the progress dialog is closed only while the
                // activity is alive and the dialog is still showing.
                if(!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // SocketTimeoutException is itself an IOException, so this test must come before
                // the IOException branch or timeouts would get the generic connection title.
                if (throwable instanceof SocketTimeoutException) {

                    final AlertDialogBuilder alert = new AlertDialogBuilder(ViewFullPOTripDetail.this, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            ViewFullPOTripDetail.this.loadDetails();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }

                else if (throwable instanceof NoConnectionError) {
                    // Same choice as the timeout dialog, with a connection title and message: OK
                    // retries through loadDetails and Cancel closes the task.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ViewFullPOTripDetail.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            ViewFullPOTripDetail.this.loadDetails();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }

                else if (throwable instanceof IOException) {

                    // Every other IOException gets the connection message, with the same retry and
                    // close buttons as above.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ViewFullPOTripDetail.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            ViewFullPOTripDetail.this.loadDetails();
                            alert.dismiss();
                        }
                    });
                    alert.show();

                } else if (call.isCanceled()) {
                    // A cancelled call whose error matched none of the types above is only logged,
                    // with no dialog and no retry.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                    // The catch-all dialog puts the throwable's localized message into the title,
                    // so the user sees the raw cause.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ViewFullPOTripDetail.this, 1);
                    alert.setTitle("Network Error : "+throwable.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            ViewFullPOTripDetail.this.loadDetails();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });
    }
}
