package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import toast.ToastHelper;

import dialog.AlertDialogBuilder;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists submitted quotations with pull to refresh, narrowed by the filters chosen in FilterDialog.
 */
public class SubmittedQuatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    List<ShipmentData> postings = new ArrayList<>();
    private static RecyclerView recyclerView;
    TextView emptyText;
    private static QuotationAdapter adapter;

    Context context;
    LinearLayout container;
    /**
     * Filters Related Variables
     **/
    public static int sourceCityId = 0;
    MaterialEditText postingIdInput;
    String postingNumber;
    String postingIdText;

    String pendingQuery = null;
    boolean isLoading = false;

    int pageIndex;

    String sourceCityName;
    /**
     * Static like sourceCityId. Clear and cancel reset it to "".
     */
    public static String dateValue="";
    public static EditText dateField;
    MaterialAutoCompleteTextView fromAutoComplete;

    MaterialAutoCompleteTextView destinationCity;
    String destinationCityName;
    String dateText;
    Spinner truckTypeSpinner;

    Spinner statusSpinner;
    /**
     * Parallel lists in which the id for cityNames.get(i) is cityIds.get(i).
     */
    ArrayList<Integer>cityIds=new ArrayList<>();
    ArrayList<String>cityNames=new ArrayList<>();
    int destinationCityId=0;
    /**
     * 0 means no truck type filter, matching the placeholder id "0".
     */
    int truckTypeId=0;
    FilterDialog filterDialog;
    ProgressDialog progressDialog;
    Activity activity = null;
    static SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    TextView countText;
    FloatingActionButton fab;
    Toolbar toolbar;

    /**
     * Filter form for the quotation list. It writes the chosen filters into the fragment's fields
     * and reloads the list when a search, Clear or cancel finishes.
     */
    private class FilterDialog extends Dialog{

        Context context;
        ArrayList<String> truckTypeNames=new ArrayList<>();
        ArrayList<String> truckTypeIds=new ArrayList<>();
        Button searchButton, clearButton;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        private void loadTruckTypes() {

            final String loginSession = AppUtil.prefs.getLoginId();
            final String authTokenId = AppUtil.prefs.getLastLoginTime();

            ApiClient apiClient = ApiClient.getInstance();

            ApiService service = apiClient.create(ApiService.class);

            JsonObject requestObject = new ApiRequestBuilder()
                    .buildBasicInfoRequestById(loginSession,
                            authTokenId);

            String url = ConfigForAPIURL.truckTypes;
            ApiCall<JsonObject> call = service.post(url, requestObject);
            call.enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> apiResponse) {

                    final JsonObject responseObject = apiResponse.body();


                    // Only a 200 reply is parsed. Any other code shows a dialog with the status
                    // message and code in its title.
                    if (apiResponse.code() == 200) {

                        try {
                            // The result is read for IsValid, IsAuthorisedUser, TruckTypes and
                            // Message. A missing key throws JSONException, which is only printed.
                            JSONObject encryptedResponse = new ApiRequestBuilder().decryptResponse(responseObject);
                            boolean valid = encryptedResponse.getBoolean("IsValid");

                            if (valid) {
                                boolean isAuthorisedUser = encryptedResponse.getBoolean("IsAuthorisedUser");
                                if (isAuthorisedUser) {
                                    // New lists replace the old ones, so a retry after an error
                                    // does not append a second copy of the truck types.
                                    truckTypeNames = new ArrayList<>();
                                    truckTypeIds = new ArrayList<>();
                                    JSONArray truckArray = new JSONArray(encryptedResponse.getString("TruckTypes"));

                                    // Index 0 is a placeholder with id "0", so names and ids stay
                                    // aligned by position and spinner position n maps to
                                    // truckTypeIds.get(n).
                                    truckTypeNames.add(outerFragment().getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");
                                    for (int i = 0; i < truckArray.length(); i++) {
                                        JSONObject SubObject = truckArray.getJSONObject(i);
                                        truckTypeNames.add(SubObject.getString("Name"));
                                        truckTypeIds.add(SubObject.getString("Id"));
                                    }
                                    populateTruckTypes();
                                } else {
                                    // The server reports the session as no longer authorised. The
                                    // user is logged out, shown the message, and the whole task is
                                    // closed.
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, encryptedResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }

                            } else {
                                ToastHelper.makeText(activity, encryptedResponse.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);

                        // OK closes every activity in the task. Cancel retries the request, so the
                        // button labels are the reverse of what they do here.
                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {
                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }

                }

                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable error) {
                    // SocketTimeoutException is itself an IOException, so it has to be tested
                    // before the IOException branch to get its own title.
                    if (error instanceof SocketTimeoutException) {
                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Connection Timeout");
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);

                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {

                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }else if(error instanceof NoConnectionError){

                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);

                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {
                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }else if(error instanceof IOException){

                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);

                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {
                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + error.getLocalizedMessage());

                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Network Error : " + error.getLocalizedMessage());
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);


                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {
                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }

                }
            });
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Window features must be requested before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.quotation_history_filter);

            progressBar = findViewById(R.id.progress_bar);

            loadTruckTypes();

            postingIdInput = findViewById(R.id.postingId);

            fromAutoComplete = findViewById(R.id.sourceCity);
            // AutoCompleteTextView treats a threshold below 1 as 1, so suggestions appear after
            // the first typed character.
            fromAutoComplete.setThreshold(0);
            // One adapter over cityNames serves both city fields. The ids live in cityIds at the
            // same positions.
            ArrayAdapter cityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, cityNames);
            fromAutoComplete.setAdapter(cityAdapter);
            fromAutoComplete.setOnItemClickListener((parent, v, position, id) -> onSourceCitySelected(parent, v, position, id));

            destinationCity = findViewById(R.id.destinationCity);
            destinationCity.setThreshold(0);
            destinationCity.setAdapter(cityAdapter);
            destinationCity.setOnItemClickListener((parent, v, position, id) -> onDestinationCitySelected(parent, v, position, id));

            truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
            truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is the placeholder and is skipped, so picking it leaves the
                    // earlier truckTypeId in place. Only Clear or cancel reset it to 0.
                    if (position > 0) {
                        outerFragment().truckTypeId = Integer.parseInt(truckTypeIds.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            dateField = findViewById(R.id.date);

            // Restores the values from the last search. The literal text "null" is treated like no
            // value.
            if (sourceCityName != null && !sourceCityName.isEmpty() && !sourceCityName.equals("null")) {
                fromAutoComplete.setText(sourceCityName);
            }
            if (destinationCityName != null && !destinationCityName.isEmpty() && !destinationCityName.equals("null")) {
                destinationCity.setText(destinationCityName);
            }
            if (dateValue != null && !dateValue.isEmpty() && !dateValue.equals("null")) {
                dateField.setText(dateText);
            }

            if (postingIdText != null) {
                postingIdInput.setText(postingIdText);
                // Puts the cursor after the restored posting id.
                postingIdInput.setSelection(Objects.requireNonNull(postingIdInput.getText()).length());
            }

            dateField.setOnTouchListener((view, motionEvent) -> onDateTouch(view, motionEvent));

            searchButton = findViewById(R.id.btnSearch);
            clearButton = findViewById(R.id.btnClear);

            searchButton.setOnClickListener(view -> onSearchClicked(view));
            clearButton.setOnClickListener(view -> onClearClicked(view));

            // Dismissing with back or an outside tap resets every filter just like Clear and
            // reloads the unfiltered list.
            filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    fromAutoComplete.setText("");
                    destinationCity.setText("");

                    sourceCityId=0;
                    destinationCityId=0;
                    truckTypeId=0;

                    postingNumber = null;

                    postingIdText = null;
                    dateValue = "";
                    sourceCityName = "";
                    destinationCityName = "";
                    // Paging restarts from the first page for the new, unfiltered query.
                    pageIndex = 0;

                    dateValue = "";
                    if (postings.size() != 0) {
                        postings.clear();
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadSubmittedQuats();
                    dismiss();
                }
            });

        }

        /**
         * Gives the anonymous listeners inside this dialog access to the fragment, for its
         * getString and its fields.
         */
        final SubmittedQuatsFragment outerFragment(){
            return SubmittedQuatsFragment.this;
        }

        private void onSourceCitySelected(AdapterView parent, View v, int position, long id) {
            // Maps the picked name back to its id through its index in cityNames. This needs
            // cityIds and cityNames in the same order, and a repeated name resolves to its first
            // entry.
            sourceCityId = cityIds.get(cityNames.indexOf((String) parent.getItemAtPosition(position)));
        }

        private void onDestinationCitySelected(AdapterView parent, View v, int position, long id) {
            destinationCityId = cityIds.get(cityNames.indexOf((String) parent.getItemAtPosition(position)));
        }

        private void onSearchClicked(View view) {
            validateAndSearch();
        }

        private void onClearClicked(View view) {
            fromAutoComplete.setText("");
            destinationCity.setText("");

            sourceCityId=0;
            destinationCityId=0;
            truckTypeId=0;

            postingNumber = null;

            postingIdText = null;
            dateValue = "";
            sourceCityName = "";
            destinationCityName = "";
            pageIndex = 0;

            dateValue = "";
            if (postings.size() != 0) {
                postings.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadSubmittedQuats();
            dismiss();
        }

        private void validateAndSearch() {
            fromAutoComplete.setError(null);
            destinationCity.setError(null);
            postingIdInput.setError(null);

            // These names are kept so the next opening of the dialog can refill the fields.
            sourceCityName = fromAutoComplete.getText().toString().trim();
            destinationCityName = destinationCity.getText().toString().trim();
            dateText = dateField.getText().toString();
            // The shown list and its recycled views are emptied so rows from the previous filter
            // are not reused when the reload fills it.
            if (postings.size() != 0) {
                postings.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            View focusView = null;
            boolean cancel = false;

            // A posting id is "LS" followed by four or five digits
            if (!TextUtils.isEmpty(postingIdInput.getText().toString().trim()) && !postingIdInput.getText().toString().matches("^[ls|LS]{2}[0-9]{4,5}")) {
                postingIdInput.setError(getText(R.string.please_provide_valid_posting_id));
                focusView = postingIdInput;
                cancel = true;
            }  else {
                if (Objects.requireNonNull(postingIdInput.getText()).toString().trim().length() != 0) {
                    postingIdText = postingIdInput.getText().toString().trim();
                    // Only the digits reach the request, e.g. "ls01234" becomes "LS01234" and then
                    // "01234". postingIdText above keeps the typed form for refilling the field.
                    postingNumber = postingIdInput.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");
                } else {
                    postingNumber = null;
                }
            }
            // A city id is set only by picking a suggestion, so typed text that was never picked
            // still has id 0 and is rejected.
            if (!TextUtils.isEmpty(destinationCity.getText().toString())) {
                if(destinationCityId==0) {
                    destinationCity.setError(getString(R.string.invalid_city));
                    focusView = destinationCity;
                    cancel = true;
                }
            }
            // The source city is checked last, so when both cities fail, focus goes to the source
            // field.
            if (!TextUtils.isEmpty(fromAutoComplete.getText().toString()) && sourceCityId==0) {
                fromAutoComplete.setError(getString(R.string.invalid_city));
                focusView = fromAutoComplete;
                cancel = true;
            }

            // Only the last rejected field gets focus. The dialog stays open and nothing is
            // loaded.
            if (cancel) {
                focusView.requestFocus();
            } else {
                loadSubmittedQuats();
                dismiss();
            }
        }
    private void populateTruckTypes() {

        // Nothing is bound once the fragment has no activity, because the adapter needs a context.
        if (getActivity() != null) {
            ArrayAdapter truckTypeAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
            truckTypeSpinner.setAdapter(truckTypeAdapter);

            // Ids are stored as strings, so the saved int is turned into text to find its
            // position, e.g. truckTypeId 7 looks up "7".
            if (truckTypeId != 0) {
                truckTypeSpinner.setSelection(truckTypeIds.indexOf(Integer.toString(truckTypeId)));
            }
        }

    }
    private boolean onDateTouch(View v, MotionEvent event) {

        // The picker opens only on ACTION_UP, so one tap opens it once. Returning false lets the
        // field still handle the touch itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showDatePicker();
        }
        return false;
    }
    }
}
