/*
 * Lists the documents of the load post and truck named in the launching intent, fetched from the
 * server, with a download button on each row. onResume, guarded by isLoading, and pull-to-refresh
 * both empty the shared documents list and call loadDocuments. loadDocuments posts a request
 * through Retrofit, decrypts the reply and refills the list before rebuilding the static adapter.
 * HTTP errors and network failures show a dialog: OK closes the whole task, and Cancel retries the
 * load. DocumentsAdapter binds each row and gives its download button a DownloadClickListener for
 * that position.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.widget.Toast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import app.session.PrefsManager;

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

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import api.ApiClient;
import app.api.ApiService;
import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

public class ViewTruckDocumentsForSpactialCustomer extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    ImageButton backButton;
    TextView noDocumentsView;
    SwipeRefreshLayout swipeRefresh;

    /**
     * The adapter is built with this same list object, so clearing or filling it here changes what
     * the adapter shows once it is notified.
     */
    List<ShipmentData> documents = new ArrayList<>();

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * These are assigned only while a response with at least one document is processed. Because
     * documents gains entries only in that loop, a non-empty list means both are already set when
     * onResume or onRefresh touch them.
     */
    private static RecyclerView documentList;
    private static DocumentsAdapter adapter;

    /**
     * Set true in onResume before loading. It goes back to false only after a 200 response is
     * decoded without a JSONException, so after an HTTP error, a failure or a parse error, later
     * resumes do not reload.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(ViewTruckDocumentsForSpactialCustomer.this);
        setContentView(R.layout.view_doc_for_special_customer);


        // loadDocuments reads the login ID and last login time from this shared object, so it must
        // exist before the first load.
        if(AppUtil.prefs==null){
            AppUtil.prefs = new PrefsManager(ViewTruckDocumentsForSpactialCustomer.this);
        }

        backButton= findViewById(R.id.btnImage);
        backButton.setOnClickListener(this::onBackClick);
        noDocumentsView= findViewById(R.id.noCount);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // The posted startRefresh runs once the layout is attached, after onResume has already
        // called loadDocuments. It shows the spinner, which the response callback later hides.
        swipeRefresh.post(this::startRefresh);

    }

    /**
     * Sends the login ID, the last login time and the intent's LoadPostId and TruckId extras to
     * the allDocuments endpoint. The reply arrives through the asynchronous callbacks below.
     */
    private void loadDocuments()
    {
        swipeRefresh.setRefreshing(false);
        String loginID= AppUtil.prefs.getLoginId();
        String LastLoginDt= AppUtil.prefs.getLastLoginTime();
        String loadPostId= getIntent().getStringExtra("LoadPostId");
        String truckId= getIntent().getStringExtra("TruckId");

        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject requestBody = builder.buildDetachRequest(loginID,LastLoginDt,loadPostId,truckId);

        ApiClient client = ApiClient.getInstance();
        ApiService apiService = client.createService(ApiService.class);
        Call<JsonObject> call = apiService.post(ConfigForAPIURL.allDocuments, requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                JsonObject encryptedResponse = response.body();

                // Only HTTP 200 counts as success; its body is decrypted into JSON. Any other code
                // leads to the error dialog.
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject jsonObject = builder.decryptResponse(encryptedResponse);

                        // If IsValid is false, only the server's Message is shown. If
                        // IsAuthorisedUser is false, the user is logged out and finishAffinity
                        // closes every activity of the task.
                        boolean Status = jsonObject.getBoolean("IsValid");
                        if (Status) {
                            boolean IsAuthorisedUser = jsonObject.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser) {

                                // Documents arrives as a string that contains a JSON array, so it
                                // is read as text and then parsed.
                                JSONArray data = new JSONArray(jsonObject.getString("Documents"));

                                if (data.length() != 0) {
                                    noDocumentsView.setVisibility(View.GONE);
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject e = data.getJSONObject(i);

                                        ShipmentData detailData = new ShipmentData();
                                        detailData.textValue008 = e.getString("Name");
                                        detailData.textValue088 = e.getString("AddedDt");
                                        detailData.textValue169 = e.getString("AddedByName");
                                        detailData.textValue013 = e.getString("AddedByRole");
                                        // Everything from two characters after the last "~" is
                                        // appended to liveUrlKey. For example, the path
                                        // "~/Docs/a.pdf" has "~" at index 0, so the substring
                                        // starts at index 2, giving "Docs/a.pdf". With no "~",
                                        // lastIndexOf returns -1 and only the first character is
                                        // dropped.
                                        detailData.textValue157 = ConfigForAPIURL.liveUrlKey + e.getString("Path").substring(e.getString("Path").lastIndexOf("~") + 2);

                                        documents.add(detailData);

                                        // A new adapter is created and attached on every
                                        // iteration. The last one shows the whole list, because
                                        // every adapter shares the documents list.
                                        documentList = findViewById(R.id.loadboardListView);
                                        adapter = new DocumentsAdapter(getApplication(), documents);
                                        documentList.setAdapter(adapter);

                                        documentList.setLayoutManager(new LinearLayoutManager(getApplication()));
                                    }


                                } else {

                                    // An empty array only shows the label. The callers have
                                    // already cleared documents before loading.
                                    noDocumentsView.setVisibility(View.VISIBLE);

                                }


                            } else {

                                AppUtil.logoutUser(ViewTruckDocumentsForSpactialCustomer.this);
                                Toast.makeText(ViewTruckDocumentsForSpactialCustomer.this,jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }

                        } else {
                            Toast.makeText(ViewTruckDocumentsForSpactialCustomer.this,jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                        // Reached only when decoding did not throw, whichever status branch was
                        // taken.
                        isLoading = false;


                    } catch (JSONException e) {
                        // A malformed reply is only logged: no dialog appears, the spinner is
                        // already off, and isLoading stays true.
                        e.printStackTrace();
                    }
                } else {
                    // The dialog title shows the HTTP reason and code, for example "Not Found -
                    // 404". OK ends the task, and Cancel runs loadDocuments again.
                    AlertDialogBuilder alertDialog1 = new AlertDialogBuilder(ViewTruckDocumentsForSpactialCustomer.this, 1);

                    alertDialog1.setTitle(response.message()+" - "+response.code());
                    alertDialog1.setMessage(getString(R.string.error_msg));
                    alertDialog1.setPositiveButton(getString(R.string.ok));
                    alertDialog1.setNegativeButton(getString(R.string.cancel));
                    alertDialog1.showCancelButton(true);

                    alertDialog1.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog1.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadDocuments(); alertDialog1.dismissDialog();
                        }
                    });
                    alertDialog1.show();


                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                swipeRefresh.setRefreshing(false);

                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // before the IOException branch to keep its own "Connection Timeout" title.
                if (t instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder alertDialog1 = new AlertDialogBuilder(ViewTruckDocumentsForSpactialCustomer.this, 1);


                    alertDialog1.setTitle("Connection Timeout");
                    alertDialog1.setMessage(getString(R.string.error_msg));
                    alertDialog1.setPositiveButton(getString(R.string.ok));
                    alertDialog1.setNegativeButton(getString(R.string.cancel));
                    alertDialog1.showCancelButton(true);

                    alertDialog1.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog1.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadDocuments(); alertDialog1.dismissDialog();
                        }
                    });
                    alertDialog1.show();

                }
                else if (t instanceof NoConnectionError) {

                    AlertDialogBuilder alertDialog2 = new AlertDialogBuilder(ViewTruckDocumentsForSpactialCustomer.this, 1);


                    alertDialog2.setTitle("Check your internet connection");
                    alertDialog2.setMessage(getString(R.string.error_msg));
                    alertDialog2.setPositiveButton(getString(R.string.ok));
                    alertDialog2.setNegativeButton(getString(R.string.cancel));
                    alertDialog2.showCancelButton(true);

                    alertDialog2.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog2.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadDocuments(); alertDialog2.dismissDialog();
                        }
                    });
                    alertDialog2.show();
                } else if (t instanceof IOException) {

                    AlertDialogBuilder alertDialog3 = new AlertDialogBuilder(ViewTruckDocumentsForSpactialCustomer.this, 1);


                    alertDialog3.setTitle("Check your internet connection");
                    alertDialog3.setMessage(getString(R.string.error_msg));
                    alertDialog3.setPositiveButton(getString(R.string.ok));
                    alertDialog3.setNegativeButton(getString(R.string.cancel));
                    alertDialog3.showCancelButton(true);

                    alertDialog3.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog3.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadDocuments(); alertDialog3.dismissDialog();
                        }
                    });
                    alertDialog3.show();
                }
                else if (call.isCanceled()) {

                    // A cancelled call that reaches this branch is only logged; no dialog is
                    // shown.
                    System.out.println("Call was cancelled forcefully");
                } else {

                    // Any other failure is logged, and its message appears in the dialog title;
                    // the buttons act as in the other branches.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alertDialog4 = new AlertDialogBuilder(ViewTruckDocumentsForSpactialCustomer.this, 1);


                    alertDialog4.setTitle("Network Error :"+" "+t.getLocalizedMessage());
                    alertDialog4.setMessage(getString(R.string.error_msg));
                    alertDialog4.setPositiveButton(getString(R.string.ok));
                    alertDialog4.setNegativeButton(getString(R.string.cancel));
                    alertDialog4.showCancelButton(true);

                    alertDialog4.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog4.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadDocuments(); alertDialog4.dismissDialog();
                        }
                    });
                    alertDialog4.show();
                }
            }
        });
    }



    /**
     * Shows the spinner and empties the list without notifying the adapter or starting a load.
     */
    private void startRefresh() {

        swipeRefresh.setRefreshing(true);
        documents.clear();

    }

    @Override
    public void onResume()
    {
        // When a load succeeded earlier, every resume reloads from a cleared list. Clearing the
        // recycled view pool drops cached row views before the adapter is told the data changed.
        if (!isLoading){
            isLoading = true;
            if (documents.size() != 0) {
                documents.clear();
                documentList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadDocuments();
        }

        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh ignores isLoading and always starts a new request.
        if (documents.size() != 0) {
            documents.clear();
            documentList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadDocuments();
    }



    /**
     * Binds ShipmentData rows. It holds the same list object as the activity, so its count follows
     * that list.
     */
    class DocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        List<ShipmentData> documents;

        public DocumentsAdapter(Context context, List<ShipmentData> documents) {
            this.context = context;
            this.documents = documents;
        }

        // The activity that owns this adapter
        ViewTruckDocumentsForSpactialCustomer getActivity() {
            // DownloadClickListener uses this activity for permission checks, dialogs and
            // downloads. The adapter's own context is the Application passed in by the activity,
            // and it is used only for inflating rows.
            return ViewTruckDocumentsForSpactialCustomer.this;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder only ever returns DocumentViewHolder.
            DocumentViewHolder genericViewHolder = (DocumentViewHolder) holder;
            genericViewHolder.docName.setText(documents.get(position).textValue008.toUpperCase());
            genericViewHolder.addedByName.setText(documents.get(position).textValue169);
            genericViewHolder.addedByRole.setText(documents.get(position).textValue013);

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date addedDt = null;
            try {
                // The "T" between date and time is replaced by a space so the text fits the
                // yyyy-MM-dd HH:mm:ss pattern. If parsing fails, addedDt stays null.
                addedDt = sdf.parse(documents.get(position).textValue088.replace("T", " "));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Shift the server time by +5:30
            Calendar calendar = Calendar.getInstance();
            if (addedDt != null) calendar.setTime(addedDt);
            // For example, a parsed time of 10:00 becomes 15:30 and is shown as "3:30 PM". If
            // parsing failed, the calendar holds the current time, which is shifted but never
            // used, and the raw server string is shown instead.
            calendar.add(Calendar.HOUR_OF_DAY, 5);
            calendar.add(Calendar.MINUTE, 30);
            Date newTime = calendar.getTime();
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
            String oAddedDt = addedDt == null ? documents.get(position).textValue088 : formatter.format(newTime);

            genericViewHolder.addedDt.setText(oAddedDt);

            // A new listener is made on each bind and captures the position at that moment, so a
            // reused view always downloads its current row.
            genericViewHolder.download.setOnClickListener(new DownloadClickListener(this,position));

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeOfView) {
            // This method creates views for the RecyclerView by inflating the layout
            // that was defined in the xml file and setting it into the ViewHolder class
            // which is defined below
            View listItem= LayoutInflater.from(context)
                    .inflate(R.layout.view_trucks_doc_adapter_spactial, viewGroup, false);


            // The same holder type is used for every view type, which the cast in onBindViewHolder
            // relies on.
            return  new DocumentViewHolder(listItem);
        }


        @Override
        public int getItemCount() {
            // The count is the live size of the shared list, so a clear followed by
            // notifyDataSetChanged empties the screen.
            return documents.size();
        }

        class DocumentViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout card;
            TextView docName,addedByName,addedByRole, addedDt ;
            Button download;
            public DocumentViewHolder(View itemView) {
                super(itemView);
                // Views are looked up once per inflated row and reused on every later bind of that
                // holder.
                card = itemView.findViewById(R.id.card);
                docName = itemView.findViewById(R.id.docName);
                addedDt = itemView.findViewById(R.id.addedDt);
                addedByName = itemView.findViewById(R.id.addedByName);
                addedByRole = itemView.findViewById(R.id.addedByRole);
                download = itemView.findViewById(R.id.download);
            }
        }
    }

    /**
     * Event triggered when the return button is pressed.
     */
    private void onBackClick(View view) {
        // Closes only this screen.
        finish();
    }
}
