package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import toast.ToastHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

/**
 * Fragment that fetches weight options for a spinner and manages destination rows three to five.
 * Each row can be checked by pincode or reset on its own.
 */
public class PostaLoad extends  Fragment {

    MaterialEditText destinationWeightField3;

    Button submitButton;

    MaterialEditText destinationWeightField4;

    MaterialEditText destinationWeightField5;

    TextView destinationCityErrorThree;

    TextView destinationCityErrorFour;

    TextView dateLabel;

    AutocompleteSupportFragment destinationPlaceFragment;

    LinearLayout containerLayout;

    CheckBox firstCheckBox;

    AutocompleteSupportFragment destinationCityFragment3;

    AutocompleteSupportFragment destinationCityFragment4;

    CheckBox secondCheckBox;

    AutocompleteSupportFragment destinationCityFragment5;

    ProgressDialog progressDialog;

    ImageView firstImage;

    Spinner firstSpinner;

    ImageView secondImage;

    Button cancelButton;

    Spinner secondSpinner;

    RadioGroup radioGroup;

    Spinner thirdSpinner;

    LinearLayout addDestinationCityLayout3;

    Spinner fourthSpinner;

    LinearLayout addDestinationCityLayout4;

    TextView headerText;

    LinearLayout addDestinationCityLayout5;

    TextView firstLabel;

    TextView secondLabel;

    MaterialAutoCompleteTextView destinationCity3;

    LinearLayout destinationLayout3;

    MaterialAutoCompleteTextView destinationCity4;

    LinearLayout destinationLayout4;

    MaterialAutoCompleteTextView autoCompleteField;

    LinearLayout destinationLayout5;

    MaterialAutoCompleteTextView cityAutoComplete;

    int firstSelectedIndex;

    TextView thirdLabel;

    int firstCode;

    int pendingCodeB;

    Spinner fifthSpinner;

    MaterialEditText inputField;

    int count = 0;

    Activity hostActivity = null;

    /**
     * These two lists run in parallel: the name and the id of one weight always share the same
     * index.
     */
    ArrayList<String> specialIds = new ArrayList<>();
    ArrayList<String> specialNames = new ArrayList<>();



    private void loadWeights() {
        String loginId = AppUtil.prefs.getLoginId();
        String mobileNo = AppUtil.prefs.getMobileNo();

        JsonObject pinCodeWeishtsData = new ApiRequestBuilder().buildLoadTypeUpdateRequest(loginId, mobileNo, false);

        ApiCall<JsonObject> updateUserRequest = ApiClient.getClient().create(ApiService.class).postData(ConfigForAPIURL.weights,  pinCodeWeishtsData);
        updateUserRequest.enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                JsonObject headerJson = response.body();
                // Only HTTP 200 is decrypted and read. Any other status shows a dialog where OK
                // retries and Cancel closes every activity in the task.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(headerJson);
                        if (jsonObject.getBoolean("IsValid")) {
                            // A valid reply from a user who is not authorised logs the user out
                            // and ends the whole task, not just this screen.
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("Weights"));
                                // The "Weights" field is a JSON string that holds an array, so it
                                // is parsed a second time here.
                                specialNames = new ArrayList<>();
                                // Both lists are replaced rather than cleared, and a failed parse
                                // below leaves them half filled. Only a completed loop reaches the
                                // spinner refresh.
                                specialIds = new ArrayList<>();
                                // The placeholder at position 0 carries Id "0", so spinner
                                // positions map one-to-one onto specialIds. With two weights from
                                // the server, both lists hold 3 entries and real choices start at
                                // index 1.
                                specialNames.add(getString(R.string.select_weight));
                                specialIds.add("0");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject childJsonObject = jsonArray.getJSONObject(i);
                                    specialNames.add(childJsonObject.getString("Name"));
                                    specialIds.add(childJsonObject.getString("Id"));
                                }
                                populateSpecialSpinner();
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                ToastHelper.makeText(hostActivity, jsonObject.getString("Message"), 0).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            // An invalid reply shows the server message and leaves the current
                            // weight lists as they were.
                            ToastHelper.makeText(hostActivity, jsonObject.getString("Message"), 1).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            // Retrying starts a fresh request through the same method, so a retry
                            // that fails again raises another dialog.
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                // SocketTimeoutException is itself an IOException, so this check has to come
                // before the IOException branch. Otherwise timeouts would get the connectivity
                // title instead of "Connection Timeout".
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * This collapses the third destination row and clears its city, weight, place text and error
     * label. firstSelectedIndex goes back to 0, the same value as the spinner placeholder.
     */
    private void resetFirstSection2(View view){
        addDestinationCityLayout3.setVisibility(View.GONE);
        destinationCity3.setText("");
        firstSelectedIndex = 0;
        destinationWeightField3.setText("");
        destinationCityFragment3.setText("");
        destinationCityErrorThree.setVisibility(View.GONE);
    }

    final void fetchSecondOptions(String pinCodePlace) {
        // One progress dialog is created lazily and reused by both pincode lookups. It cannot be
        // dismissed by the user.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(hostActivity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity can fail, so the dialog is skipped in that case
        // while the request is still sent. requireActivity() throws if the fragment is no longer
        // attached.
        if(!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String mobileNo = AppUtil.prefs.getMobileNo();

        JsonObject pinCodeXWeishtData = new ApiRequestBuilder().buildPinCodeRequest(loginId, mobileNo, pinCodePlace);

        ApiCall<JsonObject> updateUserRequest = ApiClient.getClient().create(ApiService.class).postData(ConfigForAPIURL.isPinCodeExistPincode, pinCodeXWeishtData);
        // The callback gets the pincode that was sent, so it can tell which lookup its reply
        // belongs to.
        updateUserRequest.enqueue(new SecondOptionsCallback(this, pinCodePlace));
    }

    /**
     * This collapses the fourth destination row and clears its city, weight and place text.
     * firstCode goes back to 0 and the row's error label is hidden.
     */
    private void resetSecondSection2(View view){
        addDestinationCityLayout4.setVisibility(View.GONE);
        destinationCity4.setText("");
        firstCode = 0;
        destinationWeightField4.setText("");
        destinationCityFragment4.setText("");
        destinationCityErrorFour.setVisibility(View.GONE);
    }

    final void fetchThirdOptions(String pinCodePlace) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(hostActivity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if(!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String mobileNo = AppUtil.prefs.getMobileNo();

        JsonObject pinCodeXWeishtData = new ApiRequestBuilder().buildPinCodeRequest(loginId, mobileNo, pinCodePlace);

        ApiCall<JsonObject> updateUserRequest = ApiClient.getClient().create(ApiService.class).postData(ConfigForAPIURL.isPinCodeExistPincode, pinCodeXWeishtData);
        updateUserRequest.enqueue(new ThirdOptionsCallback(this, pinCodePlace));
    }

    /**
     * This collapses the fifth destination row and clears its city, weight and place text, with
     * pendingCodeB set back to 0.
     */
    private void resetThirdSection(View view){
        addDestinationCityLayout5.setVisibility(View.GONE);
        autoCompleteField.setText("");
        pendingCodeB = 0;
        destinationWeightField5.setText("");
        destinationCityFragment5.setText("");
        dateLabel.setVisibility(View.GONE);
    }
}
