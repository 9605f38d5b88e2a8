package in.EvriVio.FreightIndia.loadboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import toast.ToastHelper;
import dialog.AlertDialogBuilder;

/**
 * Fragment that lists loads and reloads them on a swipe-to-refresh gesture; filtering is done
 * through FilterDialog.
 */
public class LoadBoard extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Being static, this is shared by every LoadBoard instance. applyFilters reads it as the
     * from-city id, and 0 with non-empty from-city text counts as an invalid city.
     */
    public static int cityCode;

    private RecyclerView loadRecycler;
    private LoadAdapter loadAdapter;

    LinearLayout contentLayout;
    int loadCount = 0;
    boolean isLoading = false;
    int destinationCityId = 0;
    int materialPosition = 0;

    Button searchButton;
    Activity activity = null;

    String postingNumber;

    /**
     * Static so that applyFilters can read the date text straight from the field.
     */
    public static EditText dateEditText;

    List<ShipmentData> loads = new ArrayList<>();
    FilterDialog filterDialog;
    int fromPageIndex;
    String filterText, fromFilter, destinationCity, dateValue, companyShortNameFilter;
    MaterialAutoCompleteTextView fromCityInput, destinationCityInput;
    MaterialEditText postingIdInput, amountInput;
    ArrayList<String> selectedNames = new ArrayList<>();
    ProgressBar progressBar;
    int currentPage = 0;
    boolean dataLoaded = false;
    View rootView;
    boolean hasFilter = false;
    boolean radioChecked;
    TextView countText;
    ProgressDialog loadingDialog;
    int loadedCount, totalCount;

    /**
     * Dialog that collects the filter inputs into the fragment's fields, validates them and
     * reloads the board on success.
     */
    private class FilterDialog extends Dialog {
        /**
         * Parallel lists: position N in the spinner maps to materialIds.get(N), and index 0 is
         * always the placeholder with id "0".
         */
        ArrayList<String> materialNames = new ArrayList<>();
        ArrayList<String> materialIds = new ArrayList<>();

        Spinner dialogSpinner;
        Context context;
        RadioButton firstRadio, secondRadio;

        // Loads the material list from the server and fills the spinner.
        private void fetchMaterials() {
            // Hidden again at the start of both onFailure and onResponse, so every finished call
            // clears it.
            progressBar.setVisibility(View.VISIBLE);
            String userID = AppUtil.prefs.getUserId();
            String sessionToken = AppUtil.prefs.getLastLoginTime();
            JsonObject requestObject = new ApiRequestBuilder().buildLoadTypeRequest(userID, sessionToken, false);
            ApiClient.getClient()
                    .create(ApiService.class)
                    .post(ConfigForAPIURL.materials, requestObject)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            // SocketTimeoutException is a subclass of IOException, so it must be
                            // tested before the IOException branch or it would get the generic
                            // connection message.
                            if (throwable instanceof SocketTimeoutException) {

                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText("Connection Timeout");
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                // The first callback closes every activity in the task. The second
                                // starts a fresh fetch and then calls f on this alert.
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        // A retry shows the progress bar again and posts a new
                                        // request, so repeated failures each raise a new alert.
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            }
                            else if (throwable instanceof com.android.volley.NoConnectionError) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText("Check your internet connection");
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            }
                            else if (throwable instanceof IOException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText("Check your internet connection");
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            }
                        }

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            progressBar.setVisibility(View.GONE);
                            JsonObject result = response.body();
                            // Only status 200 is decoded. Any other status shows an alert that
                            // ends in " - " and the code, for example " - 500".
                            if (response.code() == 200) {
                                try {
                                    JSONObject responseObject = new ApiRequestBuilder().decryptResponse(result);
                                    // When IsValid is false, only the server message is toasted
                                    // and the spinner keeps its previous items.
                                    if (responseObject.getBoolean("IsValid")) {
                                        boolean isAuthorisedUser = responseObject.getBoolean("IsAuthorisedUser");
                                        // An unauthorised user is logged out and every activity in
                                        // the task is closed.
                                        if (isAuthorisedUser) {
                                            JSONArray jsonArray = new JSONArray(responseObject.getString("Materials"));
                                            // The lists are rebuilt rather than appended to, so a
                                            // retry never duplicates entries. With three materials
                                            // from the server the lists hold four items, and the
                                            // first real material sits at position 1.
                                            materialNames = new ArrayList<>();
                                            materialIds = new ArrayList<>();
                                            materialNames.add(getString(R.string.select_material));
                                            materialIds.add("0");
                                            for (int index = 0; index < jsonArray.length(); index++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(index);
                                                materialNames.add(jsonObject.getString("Name"));
                                                materialIds.add(jsonObject.getString("Id"));
                                            }
                                            populateMaterialTypeSpinner();
                                        } else {
                                            AppUtil.logoutUser(activity);
                                            ToastHelper.makeText(activity, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                            activity.finishAffinity();
                                        }
                                    } else {
                                        ToastHelper.makeText(activity, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException jsonExec) {
                                    jsonExec.printStackTrace();
                                }
                            } else {
                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText(response.message() + " - " + response.code());
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            }
                        }
                    });

        }

        /**
         * Copies the dialog inputs into the fragment fields and resets paging. It loads data and
         * dismisses only when every typed field passes validation.
         */
        private void applyFilters() {
            //reset filter values
            fromCityInput.setError(null);
            destinationCityInput.setError(null);
            postingIdInput.setError(null);

            fromFilter = fromCityInput.getText().toString().trim();
            destinationCity = destinationCityInput.getText().toString().trim();

            // If neither radio is checked, radioChecked keeps its value from the last apply.
            if (firstRadio.isChecked()) {
                radioChecked = false;
            } else if (secondRadio.isChecked()) {
                radioChecked = true;
            }

            hasFilter = false;
            materialPosition = dialogSpinner.getSelectedItemPosition();
            // A new filter always starts from the first page.
            currentPage = 0;

            Editable text = amountInput.getText();
            // Throws NullPointerException if the field returns no Editable.
            Objects.requireNonNull(text);
            if (text.toString().trim().length() != 0) {
                // The untrimmed text is kept, while blank or whitespace-only input becomes null.
                companyShortNameFilter = amountInput.getText().toString();
            } else {
                companyShortNameFilter = null;
            }
            dateValue = dateEditText.getText().toString();
            // The adapter is notified after clearing so the RecyclerView does not bind positions
            // that no longer exist.
            if (loads.size() != 0) {
                loads.clear();
                loadRecycler.getRecycledViewPool().b();
                loadAdapter.notifyDataSetChanged();
            }

            Editable postingText = postingIdInput.getText();
            Objects.requireNonNull(postingText);
            if (postingText.toString().trim().length() != 0) {
                // filterText keeps the trimmed input as typed, while postingNumber drops the
                // prefix. For example, "ls1234" becomes "LS1234" and then "1234".
                filterText = postingIdInput.getText().toString().trim();
                postingNumber = postingIdInput.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");
            } else {
                postingNumber = null;
            }


            //validate fields
            boolean cancel = false;
            View focusView = null;
            // An empty field skips the check. Typed text with the id still 0 is rejected.
            if (!TextUtils.isEmpty(destinationCityInput.getText().toString())) {
                if (destinationCityId == 0) {
                    destinationCityInput.setError(getString(R.string.invalid_city));
                    focusView = destinationCityInput;
                    cancel = true;
                }
            }
            // Checked after the destination, so when both cities are invalid the from-city field
            // takes focus.
            if (!TextUtils.isEmpty(fromCityInput.getText().toString())) {
                if (cityCode == 0) {
                    fromCityInput.setError(getString(R.string.invalid_city));
                    focusView = fromCityInput;
                    cancel = true;
                }
            }
            // Checked last, so its focus wins over the city fields. "LS1234" and "LS12345" pass;
            // "LS123" and "LS123456" fail.
            if (!TextUtils.isEmpty(postingIdInput.getText().toString().trim())) {
                if (!postingIdInput.getText().toString().trim().matches("^[ls|LS]{2}[0-9]{4,5}")) {
                    postingIdInput.setError(getText(R.string.please_provide_valid_posting_id));
                    focusView = postingIdInput;
                    cancel = true;
                }
            }
            if (cancel) {
                // focusView is always set whenever cancel is true, since each branch sets both.
                focusView.requestFocus();
            } else {
                // Data is requested before the dialog is dismissed, using the fields set above.
                loadBoardData();
                dismiss();
            }
        }

    }
}
