package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import toast.ToastHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for posting a load. Its requests send the stored user id and session token, and every
 * reply is decrypted before its IsValid and IsAuthorisedUser flags are read.
 */
public class PostaLoad extends Fragment {
    MaterialEditText remarksField,destinationWeightField1;
    Spinner firstSpinner, thirdSpinner, countrySpinner, hoursSpinner, minutesSpinner;
    Button cancelButton, submitButton;
    String selectedValue;
    int destinationCityId1;
    TextView destinationCityErrorOne,destinationCityErrorTwo,firstLabel2,dateLabel2, headerText,destCityError;
    AutocompleteSupportFragment materialFragment,destinationCityFragment1, destinationCityFragment2;
    LinearLayout extraLayout,addDestinationCityLayout1,addDestinationCityLayout2,destinationLayout1,addDestinationCityLayout5,containerLayout;
    CheckBox checkBox,chMonCheckBox;
    Spinner categorySpinner, dispatchSpinner;
    MaterialAutoCompleteTextView destinationCity1, destinationCity2, cityAutoComplete;
    int firstCodeUnused, count = 0, extraCount = 0,pendingCount;
    ImageView cargoIcon,deleteSourceCity5;
    /**
     * Stays null until assigned. Every dialog, toast, logout and finishAffinity call in the
     * request callbacks uses it, so it must be set before any reply arrives.
     */
    Activity hostActivity = null;
    ProgressDialog progressDialog;

    /**
     * Kept parallel with materialNames: index i of one list matches index i of the other.
     */
    ArrayList<String> materialIdList = new ArrayList<>();
    ArrayList<String> materialNames = new ArrayList<>();

    /**
     * Fetches the default clock time and preselects it in the hour and minute spinners. On any
     * failure the user can either retry the request or close the whole task.
     */
    private void loadClockTimes() {
        String loginId = AppUtil.prefs.getUserId();
        String sessionToken = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildStatusCheckRequest(loginId, sessionToken);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.clockTimeForLoadPost, jsonObject).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable throwable) {
                // SocketTimeoutException is a subclass of IOException, so this test must stay
                // ahead of the IOException branch. Otherwise the timeout title would never be
                // shown.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            // Cancel closes this activity and every activity below it in the task,
                            // not just the dialog.
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            // The retry re-sends the whole request. If that fails too, a fresh
                            // dialog is built for it, so this one is only dismissed.
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                JsonObject responseBody = response.body();
                // Only 200 is parsed. Any other status, including other 2xx codes, goes to the
                // error dialog below.
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiDecrypt = new ApiRequestBuilder();
                        JSONObject DecryptData = apiDecrypt.decryptResponse(responseBody);
                        // getBoolean throws JSONException when the key is missing. That lands in
                        // the catch below, which only prints a stack trace and shows the user
                        // nothing.
                        boolean isvalid = DecryptData.getBoolean("IsValid");
                        if (isvalid) {
                            boolean IsAuthorisedUser = DecryptData.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser) {
                                // ClockTime arrives as a string holding a JSON array, so it is
                                // parsed a second time here.
                                JSONArray jsonArray0 = new JSONArray(DecryptData.getString("ClockTime"));
                                // Each entry overwrites the previous selection, so only the last
                                // entry in the array takes effect. An empty array leaves the
                                // spinners unchanged.
                                for (int cnt = 0; cnt < jsonArray0.length(); cnt++) {
                                    JSONObject jsonObject1 = jsonArray0.getJSONObject(cnt);
                                    // Server values start at 1 and spinner positions start at 0.
                                    // For example, Hours 5 selects position 4 and Minutes 1
                                    // selects position 0.
                                    hoursSpinner.setSelection(jsonObject1.getInt("Hours") - 1);
                                    minutesSpinner.setSelection(jsonObject1.getInt("Minutes") - 1);
                                }
                            } else {
                                // An unauthorised session logs the user out, shows the server
                                // message, and then closes the task.
                                AppUtil.logoutUser(hostActivity);
                                ToastHelper.makeText(hostActivity,DecryptData.getString("Message"), 0).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            ToastHelper.makeText(hostActivity,DecryptData.getString("Message"),1).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    // The title shows the HTTP reason and status, for example "Not Found - 404".
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
    }

    /**
     * Fetches the material list for the material spinner. Failure handling is the same as for
     * loadClockTimes, and the retry calls this method again.
     */
    private void loadMaterials() {
        String loginId = AppUtil.prefs.getUserId();
        String sessionToken = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildMasterDataRequest(loginId, sessionToken);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.preferredMaterials, jsonObject).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable throwable) {
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                JsonObject responseBody = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiDecrypt = new ApiRequestBuilder();
                        JSONObject DecryptData = apiDecrypt.decryptResponse(responseBody);
                        boolean isvalid = DecryptData.getBoolean("IsValid");
                        if (isvalid) {
                            boolean IsAuthorisedUser = DecryptData.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser) {
                                // New lists replace the old ones on each successful reply, so a
                                // retry cannot append duplicates to earlier results.
                                materialNames = new ArrayList<>();
                                materialIdList = new ArrayList<>();
                                // Materials is also a JSON array encoded inside a string.
                                JSONArray jsonArray0 = new JSONArray(DecryptData.getString("Materials"));
                                // Position 0 is the placeholder prompt, paired with id "0" so both
                                // lists stay aligned. Two materials from the server give lists of
                                // size 3, and the first real material sits at index 1.
                                materialNames.add(getString(R.string.select_material));
                                materialIdList.add("0");
                                for (int cnt = 0; cnt < jsonArray0.length(); cnt++) {
                                    JSONObject jsonObject1 = jsonArray0.getJSONObject(cnt);
                                    materialNames.add(jsonObject1.getString("Name"));
                                    materialIdList.add(jsonObject1.getString("Id"));
                                }
                                // Called only after both lists are complete. A JSON error part-way
                                // through the loop skips this call and leaves the lists partly
                                // filled.
                                populateBodyTypeSpinner();
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                ToastHelper.makeText(hostActivity,DecryptData.getString("Message"), 0).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            ToastHelper.makeText(hostActivity,DecryptData.getString("Message"),1).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
    }

    /**
     * Hides the first extra destination block and clears its city text, stored city id, weight and
     * error label together, so the form and the id cannot disagree. An id of 0 is the reset value.
     */
    private void resetFirstSection(View view) {
        extraLayout.setVisibility(View.GONE);
        destinationCity1.setText("");
        destinationCityId1 = 0;
        destinationWeightField1.setText("");
        destinationCityFragment1.setText("");
        destinationCityErrorOne.setVisibility(View.GONE);
    }

    /**
     * Requests the truck types for this material, weight and type. The three ids are also handed
     * to the callback so it has them alongside the reply.
     */
    final void fetchItemList(final int materialId, final int weightId, final int typeId) {
        String loginId = AppUtil.prefs.getUserId();
        String sessionToken = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildWeightTruckMaterialRequest(loginId, sessionToken, materialId, weightId, typeId);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.truckTypesByMaterialIdAndWeightId, jsonObject).enqueue(new TruckTypesCallback(materialId, weightId, typeId));
    }

    /**
     * Clears the second extra destination block. firstCodeUnused is reset to 0 together with the
     * city text, remarks and error label.
     */
    private void resetSecondSection(View view) {
        addDestinationCityLayout5.setVisibility(View.GONE);
        destinationCity2.setText("");
        firstCodeUnused = 0;
        remarksField.setText("");
        destinationCityFragment2.setText("");
        destinationCityErrorTwo.setVisibility(View.GONE);
    }

}
