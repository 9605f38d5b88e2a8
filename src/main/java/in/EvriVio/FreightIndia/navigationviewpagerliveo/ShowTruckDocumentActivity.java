/*
 * Lists the documents of one vehicle, identified by the VehicleNo and TruckId intent extras, in a
 * RecyclerView. loadDocuments posts a request built from saved login data, decrypts the reply,
 * appends one ShipmentData per entry to the shared documents list, and attaches an adapter over
 * that same list. Swipe-to-refresh and a successful return from the add screen both go through
 * onRefresh, which empties the list before reloading so entries are not duplicated. Server,
 * network and session errors end in dialogs that either retry the load or close the task. Each row
 * formats the document's type, status and dates, and opens a viewer or the download flow.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.Documents.ShowAgreement;
import in.EvriVio.FreightIndia.Documents.ShowDocxFile;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.ViewImage;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

import dialog.AlertDialogBuilder;

import android.widget.Toast;

public class ShowTruckDocumentActivity extends Activity
                                                     implements
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared with the adapter, which keeps this same list object. Clearing or appending here
     * changes what the list shows after a notify or rebind.
     */
    List<ShipmentData> documents = new ArrayList<>();
    /**
     * Created on the first load and reused by later loads and retries.
     */
    ProgressDialog progressDialog;
    private RecyclerView documentRecyclerView;
    private TruckDocumentAdapter adapter;
    ImageButton imageButton;
    SwipeRefreshLayout refreshLayout;
    TextView noDataView;
    FloatingActionButton addButton;
    /**
     * Both values are read from the launching intent in onCreate. vehicleNo goes into the request,
     * and both are forwarded to the add screen.
     */
    String vehicleNo = null, truckId = null;

    /**
     * Shows the blocking progress dialog, builds the request and enqueues it. Results are handled
     * asynchronously in the callback, which is also where the retry buttons re-enter this method.
     */
    private void loadDocuments(){
        if (progressDialog==null) {progressDialog=new ProgressDialog(this);}
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Skipped while the activity is finishing, so no new window is shown for a closing screen.
        if (!isFinishing()) {progressDialog.show();}
        // The swipe spinner is turned off because the progress dialog now indicates loading.
        refreshLayout.setRefreshing(false);

        // The login id and last login time from saved preferences go into the request together
        // with vehicleNo; the remaining arguments are null or zero.
        String sKey = AppUtil.prefs.getLoginId();
        String uId = AppUtil.prefs.getLastLoginTime();
        JsonObject requestBody=new ApiRequestBuilder().buildTruckDocumentRequest(sKey, uId, vehicleNo, null, null, 0, 0);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        // Retrofit's enqueue runs the call in the background and delivers onResponse or onFailure
        // on the main thread, so the UI updates in those callbacks are allowed.
        apiService.postRequest(ConfigForAPIURL.allFilteredDocumentsByLoginId, requestBody).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed only when the activity is not finishing, matching the guard used when
                // the dialog was shown.
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                refreshLayout.setRefreshing(false);
                JsonObject jsonObject=response.body();
                // Only an HTTP 200 body is decoded; any other code gets the retry dialog below.
                // Retrofit gives a null body for non-success codes, so the body is used only in
                // this branch.
                if (response.code() == 200) {
                    try {
                        // The payload is decrypted first. The result must contain IsValid and
                        // IsAuthorisedUser, plus Documents when both are true. A missing key
                        // throws JSONException, which is only logged, leaving whatever was
                        // appended so far.
                        JSONObject jsonObject1=new ApiRequestBuilder().decryptResponse(jsonObject);
                        if (jsonObject1.getBoolean("IsValid")){
                            if (jsonObject1.getBoolean("IsAuthorisedUser")) {
                                // Documents is read as a string and parsed a second time, so the
                                // array arrives as serialized JSON text.
                                JSONArray resArray = new JSONArray(jsonObject1.getString("Documents"));

                                // Toggles the empty-state text. An empty array leaves the list as
                                // it was before this call.
                                if (resArray.length() == 0) {
                                    noDataView.setVisibility(View.VISIBLE);
                                } else {
                                    noDataView.setVisibility(View.GONE);
                                }
                                // Each entry is appended to documents. Loads append rather than
                                // replace, so the list has to be cleared first; onRefresh and
                                // showLoading do that.
                                for (int i = 0; i < resArray.length(); ++i) {
                                    JSONObject object = resArray.getJSONObject(i);
                                    ShipmentData documentData = new ShipmentData();
                                    documentData.documentTypeId = object.getInt("DocumentTypeId");
                                    documentData.documentStatus = object.getInt("Status");
                                    documentData.vehicleNumber = object.getString("VehicleNumber");
                                    documentData.renewalDate = object.getString("RenewalDt");
                                    documentData.verifiedDate = object.getString("VerifiedDt");
                                    documentData.addedDate = object.getString("AddedDt");
                                    // Keeps the text after the last '~', skipping one further
                                    // character, and prefixes liveUrlKey. For example, a Path of
                                    // ~/Docs/a.pdf gives lastIndexOf 0, so the substring starts at
                                    // index 2 and the URL ends in Docs/a.pdf. Without any '~' the
                                    // index is -1, and only the first character is dropped.
                                    documentData.documentUrl = ConfigForAPIURL.liveUrlKey + object.getString("Path").substring(object.getString("Path").lastIndexOf("~") + 2);
                                    documents.add(documentData);
                                    // A new adapter over the same list is set on each iteration,
                                    // and the last one stays attached. onRefresh relies on adapter
                                    // being non-null whenever documents is non-empty.
                                    adapter = new TruckDocumentAdapter(ShowTruckDocumentActivity.this, documents);
                                    documentRecyclerView.setAdapter(adapter);
                                    documentRecyclerView.setLayoutManager(new LinearLayoutManager(ShowTruckDocumentActivity.this));
                                }
                            }else{
                                // IsValid is true but the user is not authorised: the user is
                                // logged out, the server message is shown and every activity in
                                // the task is closed.
                                AppUtil.logoutUser(ShowTruckDocumentActivity.this);
                                Toast.makeText(ShowTruckDocumentActivity.this, jsonObject1.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        }else{
                            // IsValid is false: only the server message is shown, and the list is
                            // left unchanged.
                            Toast.makeText(ShowTruckDocumentActivity.this, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    // A non-200 response opens a custom dialog. Its OK button retries the load and
                    // its cancel button closes the task.
                    Dialog dialog=new Dialog(ShowTruckDocumentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    Button ok_text=dialog.findViewById(R.id.dialog_ok);
                    Button cancel_text=dialog.findViewById(R.id.dialog_cancel);
                    TextView msg_text=dialog.findViewById(R.id.dialog_info);
                    TextView header_text=dialog.findViewById(R.id.header);
                    // For example, a 500 with the message Internal Server Error shows "Internal
                    // Server Error - 500".
                    header_text.setText(response.message()+" - "+response.code());
                    msg_text.setText(getString(R.string.error_msg));
                    // onRetry calls loadDocuments before dismissing, so the progress dialog is
                    // already up when this dialog closes.
                    ok_text.setOnClickListener(v -> onRetry(dialog, v));
                    cancel_text.setOnClickListener(this::onCancel);
                    // Neither outside taps nor back dismiss the dialog, so the user must choose
                    // between retry and exit.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                refreshLayout.setRefreshing(false);
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch to get its own Connection Timeout title.
                if (t instanceof SocketTimeoutException){
                    AlertDialogBuilder alert=new AlertDialogBuilder(ShowTruckDocumentActivity.this, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    // In this and the following alerts, the positive (ok) button calls
                    // finishAffinity and closes the task. The negative (cancel) button reloads and
                    // then closes the alert.
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setNegativeButtonVisible(true);
                    alert.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadDocuments();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                }else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alert=new AlertDialogBuilder(ShowTruckDocumentActivity.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setNegativeButtonVisible(true);
                    alert.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadDocuments();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert=new AlertDialogBuilder(ShowTruckDocumentActivity.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setNegativeButtonVisible(true);
                    alert.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadDocuments();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any remaining failure puts its localized message into the title and offers
                    // the same exit and retry buttons.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert=new AlertDialogBuilder(ShowTruckDocumentActivity.this, 1);
                    alert.setTitle("Network Error : "+t.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setNegativeButtonVisible(true);
                    alert.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadDocuments();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                }
            }

            // Used by the cancel button of the non-200 dialog to close every activity in the task.
            private void onCancel(View view) {
                finishAffinity();
            }

            // Used by the OK button of the non-200 dialog.
            private void onRetry(Dialog dialog, View v) {
                loadDocuments();
                dialog.dismiss();
            }
        });
    }

    /**
     * Posted from onCreate, so it runs after onCreate returns. It starts the swipe spinner and
     * empties the list; a later response or failure callback turns the spinner off.
     */
    private void showLoading() {
        refreshLayout.setRefreshing(true);
        documents.clear();
    }

    /**
     * Opens the add screen with the same vehicle identifiers. Request code 100 is matched in
     * onActivityResult.
     */
    private void openAddDocument(View view) {
        Intent intent = new Intent(ShowTruckDocumentActivity.this, AddTruckDocuments.class);
        intent.putExtra("VehicleNo", vehicleNo);
        intent.putExtra("TruckId", truckId);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with the add screen's request code reloads the list. Cancelled returns
        // keep the current list.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and listeners are wired before loadDocuments runs, because it uses refreshLayout
        // directly and noDataView and documentRecyclerView in its callback.
        setContentView(R.layout.show_truck_document_layout);
        imageButton=this.findViewById(R.id.btnImage);
        imageButton.setOnClickListener(this::onBackClick);
        noDataView=this.findViewById(R.id.noCount);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Deferred through post so the clear and the spinner happen after the layout is set up,
        // not during onCreate.
        refreshLayout.post(this::showLoading);

        documentRecyclerView=this.findViewById(R.id.documentRecyclerView);

        // The extras are read before loadDocuments because the request includes vehicleNo. A
        // missing extra leaves the field null.
        vehicleNo = getIntent().getStringExtra("VehicleNo");
        truckId = getIntent().getStringExtra("TruckId");

        loadDocuments();

        addButton=this.findViewById(R.id.fab_add);
        // Tapping the floating button opens the add screen.
        addButton.setOnClickListener(this::openAddDocument);
    }

    @Override
    public void onRefresh() {
        // adapter is set only when a load appends an entry, so it is non-null whenever the list is
        // non-empty. The size check keeps notifyDataSetChanged from running before any adapter
        // exists.
        if(documents.size()!=0){
            this.documents.clear();
            // Dropping recycled views and notifying right after the clear keeps the RecyclerView
            // from showing rows that are no longer in the list while the reload is pending.
            this.documentRecyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadDocuments();
    }

    /**
     * Binds ShipmentData rows into the expandable document card layout. It holds the activity's
     * list by reference and exposes the outer activity to DocumentClickListener.
     */
    class TruckDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        List<ShipmentData> documents;
        private final Context context;

        public TruckDocumentAdapter(Context context, List<ShipmentData> documents) {
            this.context = context;
            this.documents = documents;
        }

        // Activity that hosts this adapter
        ShowTruckDocumentActivity getActivity() {
            // Returns the enclosing activity, not the context argument, so DocumentClickListener
            // can start activities and show dialogs on it.
            return ShowTruckDocumentActivity.this;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DocumentViewHolder  documentViewHolder= (DocumentViewHolder) holder;
            // documentTypeId values 0 to 6 map to fixed labels; any other id sets no text.
            if (documents.get(position).documentTypeId==0){ documentViewHolder.docName.setText("R C");}
            else if (documents.get(position).documentTypeId==1){ documentViewHolder.docName.setText("License");}
            else if (documents.get(position).documentTypeId==2){ documentViewHolder.docName.setText("Permit");}
            else if (documents.get(position).documentTypeId==3){ documentViewHolder.docName.setText("Insurance");}
            else if (documents.get(position).documentTypeId==4){ documentViewHolder.docName.setText("Pollution");}
            else if (documents.get(position).documentTypeId==5){ documentViewHolder.docName.setText("R T O");}
            else if (documents.get(position).documentTypeId==6){ documentViewHolder.docName.setText("Local Registration");}

            documentViewHolder.vehicleNo.setText(documents.get(position).vehicleNumber);
            // Status 0, 1 and 2 give pending in blue, verified in green and rejected in red. Other
            // values leave the color and text unchanged.
            if (documents.get(position).documentStatus==0){
                documentViewHolder.status.setTextColor(Color.parseColor("#0000ff"));
                documentViewHolder.status.setText(R.string.pending);
            }else if (documents.get(position).documentStatus==1){
                documentViewHolder.status.setTextColor(Color.parseColor("#669900"));
                documentViewHolder.status.setText(R.string.verified);
            }else if (documents.get(position).documentStatus==2){
                documentViewHolder.status.setTextColor(Color.parseColor("#FF4444"));
                documentViewHolder.status.setText(R.string.rejected);
            }
            String getRenewalDate = documents.get(position).renewalDate;
            // Strips a midnight time suffix so the yyyy-MM-dd parser sees the date part, which is
            // then reformatted as dd-MMM-yyyy.
            getRenewalDate = getRenewalDate.replace("T00:00:00", ""); // Remove extra time

            Date dFormat1 = null;

            // A SimpleDateFormat created without a locale uses the device default, which also
            // decides the month abbreviation in the output.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

            try {
                dFormat1 = sdf1.parse(getRenewalDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateFormat dfFormat1 = new SimpleDateFormat("dd-MMM-yyyy");
            // dFormat1 stays null only when parsing failed, and that case shows Not Available.
            String renewDate = dFormat1 == null ? "Not Available" : dfFormat1.format(dFormat1);
            documentViewHolder.renewalDate.setText(renewDate);
            // The verified date may be null, empty, or the literal text null, which org.json's
            // getString returns for a JSON null. All three cases show Not Available.
            if(documents.get(position).verifiedDate == null || documents.get(position).verifiedDate.isEmpty() || documents.get(position).verifiedDate.equals("null")){
                documentViewHolder.verifiedDate.setText("Not Available");
            }else {
                Date dFormat2 = null;
                // Keeps the text before the last 'T', so a value of the form yyyy-MM-ddTHH:mm:ss
                // yields its date part. The value must contain a 'T' to be cut here.
                String getVerifiedDate = documents.get(position).verifiedDate.substring(0,documents.get(position).verifiedDate.lastIndexOf("T"));
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    dFormat2 = sdf2.parse(getVerifiedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                DateFormat dfFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
                String verifiedDate = dFormat2 == null ? "Not Available" : dfFormat2.format(dFormat2);
                documentViewHolder.verifiedDate.setText(verifiedDate);
            }
            Date dFormat3 = null;

            // The added date is cut the same way, with no null or empty check, so it has to
            // contain a 'T'.
            String getAddedDate = documents.get(position).addedDate.substring(0,documents.get(position).addedDate.lastIndexOf("T"));

            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");

            try {
                dFormat3 = sdf3.parse(getAddedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateFormat dfFormat3 = new SimpleDateFormat("dd-MMM-yyyy");
            String addedDate = dFormat3 == null ? "Not Available" : dfFormat3.format(dFormat3);
            documentViewHolder.addedDate.setText(addedDate);
            // Listeners are set again on every bind, so a recycled row acts on its current
            // position.
            documentViewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL's extension, matched case-insensitively, picks the viewer: images go
                    // to ViewImage, pdf to ShowAgreement, and doc or docx to ShowDocxFile. Each
                    // viewer gets the URL under the ImageURL extra, and any other extension does
                    // nothing.
                    if (AppUtil.matchesRegex(documents.get(position).documentUrl, "[^\\s]+(\\.(?i)(gif|jpe?g|tiff?|png|webp|bmp))$")){
                        startActivity(new Intent(ShowTruckDocumentActivity.this, ViewImage.class).putExtra("ImageURL", documents.get(position).documentUrl));
                    }else if (AppUtil.matchesRegex(documents.get(position).documentUrl, "[^\\s]+(\\.(?i)(pdf))$")){
                        Intent intent=new Intent(ShowTruckDocumentActivity.this, ShowAgreement.class);
                        intent.putExtra("ImageURL", documents.get(position).documentUrl);
                        startActivity(intent);
                    } else if (AppUtil.matchesRegex(documents.get(position).documentUrl, "[^\\s]+(\\.(?i)(doc|docx))$")){
                        Intent intent=new Intent(ShowTruckDocumentActivity.this, ShowDocxFile.class);
                        intent.putExtra("ImageURL", documents.get(position).documentUrl);
                        startActivity(intent);
                    }
                }
            });
            // A new DocumentClickListener carries this adapter and the bound position into the
            // permission and download flow.
            documentViewHolder.downloadButton.setOnClickListener(new DocumentClickListener(this, position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, so the RecyclerView adds the view itself while the
            // parent's layout params still apply.
            View view= LayoutInflater.from(context).inflate(R.layout.expandable_show_truck_document_layout, parent, false);
            return new DocumentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so clears made by the activity are reflected once the
            // adapter is notified.
            return documents.size();
        }

        class DocumentViewHolder extends RecyclerView.ViewHolder{
            TextView docName, vehicleNo, status, renewalDate,verifiedDate, addedDate;
            Button downloadButton, viewButton;
            RelativeLayout card;

            /**
             * Looks up each row widget once per created holder; later binds reuse them.
             */
            public DocumentViewHolder(View itemView) {
                super(itemView);
                docName=itemView.findViewById(R.id.docName);
                vehicleNo=itemView.findViewById(R.id.vehicleNo);
                status=itemView.findViewById(R.id.status);
                renewalDate=itemView.findViewById(R.id.renewalDt);
                verifiedDate=itemView.findViewById(R.id.verifiedDt);
                addedDate=itemView.findViewById(R.id.addedDt);
                downloadButton=itemView.findViewById(R.id.downloadDoc);
                viewButton=itemView.findViewById(R.id.viewDocument);
                card=itemView.findViewById(R.id.card);
            }
        }
    }

    /**
     * The header image button only finishes this activity, whereas the error dialogs call
     * finishAffinity.
     */
    private void onBackClick(View view) {
        finish();
    }
}
