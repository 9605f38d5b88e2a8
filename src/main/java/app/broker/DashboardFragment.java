/*
 * Builds a dashboard fragment whose tiles either record a numbered section and ask the server for
 * account details, or open small dialogs that check user input before sending a lookup. Every
 * request method works the same way: it shows the shared progressDialog, reads the login id and
 * last login time from AppUtil.prefs, builds a JsonObject with ApiRequestBuilder and enqueues a
 * Retrofit POST. The inline callbacks dismiss the spinner, return early once the fragment is
 * detached, and then act on the reply that decryptResponse returns. The e-way bill flow runs from
 * startEWayBillCheck to checkEWayBillAccess, then openEWayBillSection, the registration dialog and
 * registerEWayUser. onCreateView sets activity and creates prefs if they are missing, and the
 * request methods read both.
 */
package app.broker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;


import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.session.DateInputWatcher;
import app.session.PrefsManager;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.EWayBill.EWayBillActivity;
import in.EvriVio.FreightIndia.EWayBill.EWayBillPromoActivity;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.PostaLoad;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the dashboard's view references and the small amount of state shared between tile
 * handlers, dialogs and request callbacks. Its inner dialog classes are not static, so they read
 * and write this fragment's fields directly.
 */
public class DashboardFragment extends Fragment {
    /**
     * Set from getActivity in onCreateView. It is the context for every dialog, toast and intent
     * created here. onDetach clears context but leaves this field set.
     */
    Activity activity = null;
    /**
     * One spinner shared by all request methods. Each method creates it on first use, then sets
     * its message and makes it non-cancelable before showing it.
     */
    ProgressDialog progressDialog;
    /**
     * Set by the find-load tile handlers and read once by onCreateView, which resets it. When it
     * is true, the next view created opens on the find-load panel instead of the book-load panel.
     */
    boolean showFindLoad = false;
    /**
     * Which field the vehicle dialog checks. The values are 0 for vehicle number, 1 for chassis
     * number and 2 for engine number. trackVehicleByRegistration turns them into the letters V, C
     * and E.
     */
    int searchType = 0;
    /**
     * Held from onAttach until onDetach sets it to null.
     */
    Context context;
    SubmitEmailDialog submitEmailDialog;
    ResendEmailDialog resendEmailDialog;
    /**
     * Written by both email dialogs. Each sets it to null in onCreate and stores the field's text
     * here when Submit passes validation.
     */
    String emailId = null;
    /**
     * Number of the last tile tapped, from 1 to 19, which is passed to loadSection.
     * onActivityResult passes 0 to loadSection directly and does not touch this field.
     */
    int selectedSection = 0;
    TextView kycLinkText;
    /**
     * Tiles for both panels. Load board through my trip map to sections 6 to 11. Book load,
     * received quotation and booked loads map to 1 to 3.
     */
    RelativeLayout loadBoardSection, acceptedQuotationSection, quotationHistorySection, manageTruckSection, manageTruckDocumentSection, myTripSection, bookLoadSection, receivedQuotationSection, bookedLoadsSection;
    /**
     * Book-load panel tiles mapped to sections 4 and 5.
     */
    RelativeLayout currentBookingSection, favPointsSection;
    /**
     * Service tiles. Way bill is 12 and its secondary copy is 13, track your load is 14 and know
     * your driver is 16.
     */
    RelativeLayout wayBillSection, wayBillSecondarySection, trackYourLoadSection, knowYourDriverSection;
    RelativeLayout knowYourVehicleSection;
    /**
     * Secondary copies of the service tiles, mapped to 15, 17 and 19. Each has its own number,
     * separate from its primary tile.
     */
    RelativeLayout trackYourLoadSecondarySection, knowYourDriverSecondarySection, knowYourVehicleSecondarySection;
    /**
     * The panel containers switch in pairs. onCreateView and both panel handlers always give the
     * book-load pair and the find-load pair opposite visibility.
     */
    LinearLayout bookLoadDarkLayout, findLoadDarkLayout, bookLoadLayout, findLoadLayout;
    /**
     * Only the two light labels get click listeners. They switch between the panels.
     */
    TextView bookLoadDark, findLoadDark, bookLoadLight, findLoadLight;

    static {
        // Runs once, when the class is first initialised. If the native library cannot be loaded,
        // class loading fails with UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("native-lib");
    }

    /**
     * Each tile handler stores its section number and calls loadSection, which fetches account
     * details and passes the number on. The view argument is never read. Book-load tiles use 1 to
     * 5.
     */
    private void openBookLoad(View view) {
        selectedSection = 1;
        loadSection(selectedSection);
    }

    private void openReceivedQuotation(View view) {
        selectedSection = 2;
        loadSection(selectedSection);
    }

    private void openBookedLoads(View view) {
        selectedSection = 3;
        loadSection(selectedSection);
    }

    private void openCurrentBooking(View view) {
        selectedSection = 4;
        loadSection(selectedSection);
    }

    private void openFavPoints(View view) {
        selectedSection = 5;
        loadSection(selectedSection);
    }

    /**
     * showFindLoad is set after loadSection here but before it in the handlers below. The result
     * is the same, because loadSection only enqueues its request and no reply can run before this
     * method returns.
     */
    private void openLoadBoard(View view) {
        selectedSection = 6;
        loadSection(selectedSection);
        showFindLoad = true;
    }

    /**
     * Find-load tiles 7 to 11 raise showFindLoad first, so the dashboard opens on the find-load
     * panel the next time its view is created.
     */
    private void openAcceptedQuotation(View view) {
        showFindLoad = true;
        selectedSection = 7;
        loadSection(selectedSection);
    }

    private void openQuotationHistory(View view) {
        showFindLoad = true;
        selectedSection = 8;
        loadSection(selectedSection);
    }

    private void openManageTruck(View view) {
        showFindLoad = true;
        selectedSection = 9;
        loadSection(selectedSection);
    }

    private void openTruckDocuments(View view) {
        showFindLoad = true;
        selectedSection = 10;
        loadSection(selectedSection);
    }

    private void openMyTrip(View view) {
        showFindLoad = true;
        selectedSection = 11;
        loadSection(selectedSection);
    }

    /**
     * Service tiles 12 to 19 do not change showFindLoad. The primary and secondary copy of each
     * feature send different numbers, for example 12 and 13 for the way bill tiles.
     */
    private void openWayBill(View view) {
        selectedSection = 12;
        loadSection(selectedSection);
    }

    private void openWayBillSecondary(View view) {
        selectedSection = 13;
        loadSection(selectedSection);
    }

    private void openTrackYourLoad(View view) {
        selectedSection = 14;
        loadSection(selectedSection);
    }

    private void openTrackYourLoadSecondary(View view) {
        selectedSection = 15;
        loadSection(selectedSection);
    }

    private void openKnowYourDriver(View view) {
        selectedSection = 16;
        loadSection(selectedSection);
    }

    private void openKnowYourDriverSecondary(View view) {
        selectedSection = 17;
        loadSection(selectedSection);
    }

    /**
     * Swaps the panels on the current view without setting showFindLoad, so a recreated view goes
     * back to the book-load panel.
     */
    private void showFindLoadPanel(View view) {
        bookLoadLayout.setVisibility(View.GONE);
        bookLoadDarkLayout.setVisibility(View.GONE);
        findLoadLayout.setVisibility(View.VISIBLE);
        findLoadDarkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of showFindLoadPanel. It shows the book-load pair and hides the find-load pair.
     */
    private void showBookLoadPanel(View view) {
        bookLoadDarkLayout.setVisibility(View.VISIBLE);
        bookLoadLayout.setVisibility(View.VISIBLE);
        findLoadLayout.setVisibility(View.GONE);
        findLoadDarkLayout.setVisibility(View.GONE);
    }

    /**
     * Primary know-your-vehicle tile, section 18. Its secondary copy sends 19.
     */
    private void openKnowYourVehicle(View view) {
        selectedSection = 18;
        loadSection(selectedSection);
    }

    private void openKnowYourVehicleSecondary(View view) {
        selectedSection = 19;
        loadSection(selectedSection);
    }


    /**
     * Sends the session request to the wallet-balance endpoint. loadCount is not used here; it is
     * passed unchanged to the callback, which also gets this fragment. Unlike openPostaLoad, this
     * method shows the spinner without checking whether the activity is finishing.
     */
    final void fetchLoadStatus(int loadCount) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        // The login id and last login time are read fresh on every call, so a value that changes
        // in prefs is used by the next request.
        String loginId = AppUtil.prefs.getLoginId();
        String lastTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildUserAuthRequest(loginId, lastTime);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.walletBalanceByLoginId, request)
                .enqueue(new DashboardFragment$CreditPackageCallback(this, loadCount));
    }

    /**
     * Asks the server for the user's last load post and opens PostaLoad filled in with it, or with
     * blank fields when there is none. Retry in any error alert calls this method again, which
     * repeats the whole request, spinner included.
     */
    final void openPostaLoad() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // The spinner is not shown over a finishing activity, but the request is still sent and
        // its reply is still handled.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String latUpdatedTime = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildSessionRequest(loginId, latUpdatedTime);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.openLastLoadPosts, request)
                .enqueue(new Callback<JsonObject>() {
                    // Every error alert here offers the same two buttons. Confirm calls
                    // openPostaLoad again and closes the alert. Cancel calls finishAffinity, which
                    // finishes this activity and the activities below it in the task that share
                    // its affinity.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        // The spinner is dismissed before the isAdded check, so it does not stay
                        // on screen when the fragment has already been removed.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A reply can arrive after the fragment is detached. Returning here stops
                        // it from building alerts on a screen that is gone.
                        if (!isAdded()) return;

                        // SocketTimeoutException is a subclass of IOException. This test must stay
                        // ahead of the IOException branch, or timeouts would get the generic
                        // connection message.
                        if (t instanceof SocketTimeoutException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openPostaLoad();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof com.android.volley.NoConnectionError) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(activity.getString(R.string.internet_error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openPostaLoad();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(activity.getString(R.string.internet_error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openPostaLoad();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openPostaLoad();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }

                    }

                    // On HTTP 200 the reply is decrypted and checked through IsValid,
                    // IsAuthorisedUser and LoadPost, in that order. Any other status code shows a
                    // retry alert.
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (!isAdded()) return;

                        // The body is read before the status check. It is only used in the 200
                        // branch.
                        JsonObject responses = response.body();

                        // Only 200 counts as success. A 201 or 204 reply goes to the error alert
                        // like any failure code.
                        if (response.code() == 200) {

                            try {
                                final ApiRequestBuilder appRequestBuilder = new ApiRequestBuilder();
                                // decryptResponse returns the reply as an org.json JSONObject.
                                // getBoolean and getString below throw JSONException when a key is
                                // missing, and the catch at the end of this block handles that.
                                JSONObject jsonObject = appRequestBuilder.decryptResponse(responses);
                                // When IsValid is false, only the server's Message is shown as a
                                // toast. The user stays on the dashboard and no retry is offered.
                                if (jsonObject.getBoolean("IsValid")) {
                                    // When IsAuthorisedUser is false, the user is logged out, the
                                    // message is shown and the task is closed.
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                        // org.json returns the text "null" for a JSON null value.
                                        // So the empty string and the literal "null" both mean
                                        // there is no saved post and take the blank branch.
                                        if (!jsonObject.getString("LoadPost").isEmpty() && !jsonObject.getString("LoadPost").equals("null")) {
                                            // LoadPost holds a JSON document stored as a string,
                                            // so it has to be parsed a second time into its own
                                            // object.
                                            JSONObject loadPost = new JSONObject(jsonObject.getString("LoadPost"));
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FromCity", loadPost.getString("FromCity"));
                                            bundle.putString("FromCityId", loadPost.getString("FromCityId"));
                                            // Some keys are renamed for PostaLoad:
                                            // DestinationNames becomes ToCity here, and
                                            // WeightValue becomes Weight on the next line.
                                            bundle.putString("ToCity", loadPost.getString("DestinationNames"));
                                            bundle.putString("ToCityId", loadPost.getString("ToCityId"));
                                            bundle.putString("Weight", loadPost.getString("WeightValue"));
                                            bundle.putString("WeightId", loadPost.getString("WeightId"));
                                            bundle.putString("Material", loadPost.getString("Material"));
                                            bundle.putString("MaterialId", loadPost.getString("MaterialId"));
                                            bundle.putString("TruckType", loadPost.getString("TruckType"));
                                            bundle.putString("TruckTypeId", loadPost.getString("TruckTypeId"));
                                            bundle.putString("Date", loadPost.getString("Date"));


                                            //Fragment initialization
                                            Fragment myFragment = new PostaLoad();
                                            // replace puts PostaLoad in content_frame in place of
                                            // the dashboard. addToBackStack(null) lets Back return
                                            // to the dashboard.
                                            myFragment.setArguments(bundle);
                                            FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().
                                                    beginTransaction();

                                            fragmentTransaction.replace(R.id.content_frame, myFragment);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        } else {
                                            // With no saved post, the id fields default to "0" and
                                            // the text fields to empty strings. WeightId is empty
                                            // rather than "0". This branch also adds
                                            // TruckTypeCategoryId, a key the filled branch does
                                            // not set.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FromCity", "");
                                            bundle.putString("FromCityId", "0");
                                            bundle.putString("ToCity", "");
                                            bundle.putString("ToCityId", "0");
                                            bundle.putString("Weight", "");
                                            bundle.putString("WeightId", "");
                                            bundle.putString("Material", "");
                                            bundle.putString("MaterialId", "0");
                                            bundle.putString("TruckType", "");
                                            bundle.putString("TruckTypeId", "0");
                                            bundle.putString("Date", "");
                                            bundle.putString("TruckTypeCategoryId", "");

                                            //Fragment initialization
                                            Fragment myFragment = new PostaLoad();
                                            myFragment.setArguments(bundle);
                                            FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().
                                                    beginTransaction();

                                            fragmentTransaction.replace(R.id.content_frame, myFragment);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        }
                                    } else {
                                        // logoutUser runs first, while activity is still alive,
                                        // and the toast is queued before finishAffinity closes the
                                        // screens.
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The title joins the HTTP reason phrase and status code, for example
                            // "Internal Server Error - 500". Confirm retries and Cancel closes the
                            // task.
                            final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText(response.message() + " - " + response.code());
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openPostaLoad();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }
                });
    }

    /**
     * Sends the e-way bill user name, password and GST number together with the session fields.
     * The GST number is upper-cased for the request, while the callback receives the three values
     * exactly as passed in.
     */
    final void registerEWayUser(String userId, String password, String gstNumber) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String lastTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildUserCredentialsRequest(loginId, lastTime, userId, password, gstNumber.toUpperCase());
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.registerCompany, request)
                .enqueue(new DashboardFragment$EwayBillRegisterCallback(this, userId, password, gstNumber));
    }

    /**
     * Collects e-way bill credentials in a modal dialog. When gstDetailsData is not null, it fills
     * the GST field in upper case. A valid form calls registerEWayUser and closes the dialog;
     * Cancel just closes it.
     */
    private void showRegisterCompanyDialog(String gstDetailsData) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rigister_company);
        MaterialEditText userId = dialog.findViewById(R.id.userName);
        MaterialEditText passWord = dialog.findViewById(R.id.password);
        MaterialEditText gstNumber = dialog.findViewById(R.id.gstNumber);
        if (gstDetailsData != null) {
            gstNumber.setText(gstDetailsData.toUpperCase());
        }
        Button registerCompany = dialog.findViewById(R.id.btnRegister);
        registerCompany.setOnClickListener(new View.OnClickListener() {
            // Checks all three fields on every tap, so each invalid field shows its own error, and
            // then focuses the last one that failed. With an empty user name and a malformed GST
            // number, focus goes to the GST field.
            private void validateForm() {
                // Reset errors.
                userId.setError(null);
                passWord.setError(null);
                gstNumber.setError(null);

                boolean cancel = false;
                View focusView = null;

                // A field counts as empty if it is blank after trimming, so a value made only of
                // spaces is rejected. requireNonNull throws if the field returns no Editable.
                if (TextUtils.isEmpty(Objects.requireNonNull(userId.getText()).toString().trim())) {
                    userId.setError("Please Enter E-Way Bill User Name");
                    focusView = userId;
                    cancel = true;
                }

                if (TextUtils.isEmpty(Objects.requireNonNull(passWord.getText()).toString().trim())) {
                    passWord.setError("Please Enter E-Way Bill Password.");
                    focusView = passWord;
                    cancel = true;
                }

                if (TextUtils.isEmpty(Objects.requireNonNull(gstNumber.getText()).toString().trim())) {
                    gstNumber.setError("Please Enter GST Number.");
                    focusView = gstNumber;
                    cancel = true;
                } else if (!gstNumber.getText().toString().matches("^[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9a-zA-Z]{1}Z[0-9a-zA-Z]{1}$")) {
                    gstNumber.setError("Please Enter Valid GST Number.");
                    focusView = gstNumber;
                    cancel = true;
                }
                if (cancel) {
                    // Focus the last field with an error.
                    focusView.requestFocus();
                } else {
                    // Values are trimmed and the GST number upper-cased before sending. The dialog
                    // is dismissed after the request has been enqueued.
                    registerEWayUser(userId.getText().toString().trim(), passWord.getText().toString().trim(), gstNumber.getText().toString().trim().toUpperCase());
                    dialog.dismiss();
                }
            }

            @Override
            public void onClick(View view) {
                validateForm();
            }
        });

        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
        });


        // Touching outside and pressing Back are both disabled, so only the Register and Cancel
        // buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Checks the licence number first and only checks the date-of-birth format once the number is
     * valid. When the number fails, an empty date still gets its own error in the same pass. On
     * success the date is converted, sent, and then the dialog closes. view is never read.
     */
    private void verifyDrivingLicense(MaterialEditText drivingLicNo, MaterialEditText dateOfBirth, Dialog dialog, View view) {
        if (TextUtils.isEmpty(drivingLicNo.getText().toString().trim())) {
            drivingLicNo.setError("Please enter Driving License No.");
            if (TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
                dateOfBirth.setError("Please enter Date Of Birth.");
            }
        } else if (!drivingLicNo.getText().toString().trim().matches("^(([A-Z]{2}[0-9]{2})( )|([A-Z]{2}-[0-9]{2}))((19|20)[0-9][0-9])[0-9]{7}$")) {
            drivingLicNo.setError("Please enter valid Driving License No.");
            if (TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
                dateOfBirth.setError("Please enter Date Of Birth.");
            }
        } else if (TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
            dateOfBirth.setError("Please enter Date Of Birth.");
        } else if (!dateOfBirth.getText().toString().trim().matches("^(0[1-9]|1\\d|2\\d|3[01])\\/(0[1-9]|1[0-2])\\/(19|20)\\d{2}")) {
            dateOfBirth.setError("Please enter valid Date Of Birth.");
        } else {
            // toIsoDate receives the text as typed, without the trim used by the checks above.
            String convertedDate = AppUtil.toIsoDate(dateOfBirth.getText().toString());
            submitDrivingLicense(drivingLicNo.getText().toString().trim(), convertedDate);
            dialog.dismiss();
        }
    }

    /**
     * Opens a modal dialog with licence-number and date-of-birth fields. Track passes both fields
     * to verifyDrivingLicense, which closes the dialog only when every check passes.
     */
    final void showKnowYourDriverDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_know_your_driver);
        final MaterialEditText drivingLicNo = dialog.findViewById(R.id.DLNo);
        final MaterialEditText dateOfBirth = dialog.findViewById(R.id.dateOfBirth);

        // Constructed for the date field and not stored in a variable here.
        new DateInputWatcher(dateOfBirth);


        Button trackOrder = dialog.findViewById(R.id.btnTrack);
        // The dialog is passed along so verifyDrivingLicense can close it after sending, and leave
        // it open when a field has an error.
        trackOrder.setOnClickListener(view -> verifyDrivingLicense(drivingLicNo, dateOfBirth, dialog, view));

        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Maps the position of the checked button within rgVehicleType to a search mode. Position 0
     * shows only the vehicle number field and sets searchType to 0; position 1 shows the chassis
     * field and position 2 the engine field. Because the mode comes from child order, reordering
     * the buttons in the layout changes which mode each button selects. group is never read.
     */
    private void onVehicleTypeChanged(RadioGroup rgVehicleType, MaterialEditText vehicleNo, MaterialEditText chassisNo, MaterialEditText engineNo, RadioGroup group, int id) {
        int indexOfChild = rgVehicleType.indexOfChild(rgVehicleType.findViewById(id));
        // Any other index, such as -1 when the id is not a direct child of the group, matches no
        // case and leaves the fields and searchType unchanged.
        switch (indexOfChild) {
            case 0:
                vehicleNo.setVisibility(View.VISIBLE);
                chassisNo.setVisibility(View.GONE);
                engineNo.setVisibility(View.GONE);
                searchType = 0;
                vehicleNo.requestFocus();
                break;
            case 1:
                vehicleNo.setVisibility(View.GONE);
                chassisNo.setVisibility(View.VISIBLE);
                engineNo.setVisibility(View.GONE);
                chassisNo.requestFocus();
                searchType = 1;
                break;
            case 2:
                vehicleNo.setVisibility(View.GONE);
                chassisNo.setVisibility(View.GONE);
                engineNo.setVisibility(View.VISIBLE);
                searchType = 2;
                engineNo.requestFocus();
                break;
        }
    }

    /**
     * Checks only the field for the current searchType. If it passes, the dialog is closed before
     * the lookup starts, and searchType is passed along so the request knows what kind of number
     * it carries. An empty or malformed field keeps the dialog open with an error on that field.
     */
    private void trackVehicleByType(MaterialEditText vehicleNo, Dialog dialog, MaterialEditText chassisNo, MaterialEditText engineNo, View view) {
        if (this.searchType == 0) {
            if (TextUtils.isEmpty(vehicleNo.getText().toString().trim())) {
                vehicleNo.setError("Please enter vehicle Number.");
            } else if (!vehicleNo.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
                vehicleNo.setError("Please enter valid vehicle Number.");
            } else {
                dialog.dismiss();
                trackVehicleByRegistration(vehicleNo.getText().toString().trim(), searchType);
            }
        } else if (this.searchType == 1) {
            if (TextUtils.isEmpty(chassisNo.getText().toString().trim())) {
                chassisNo.setError("Please enter Chassis Number.");
            } else if (!chassisNo.getText().toString().trim().matches("^([A-Za-z]{2}[A-Za-z0-9]{14,18})$")) {
                chassisNo.setError("Please enter valid Chassis Number.");
            } else {
                dialog.dismiss();
                trackVehicleByRegistration(chassisNo.getText().toString().trim(), searchType);
            }
        } else if (this.searchType == 2) {
            if (TextUtils.isEmpty(engineNo.getText().toString().trim())) {
                engineNo.setError("Please enter Engine Number.");
            } else if (!engineNo.getText().toString().trim().matches("^([A-Za-z0-9]{9,13})$")) {
                engineNo.setError("Please enter valid Engine Number.");
            } else {
                dialog.dismiss();
                trackVehicleByRegistration(engineNo.getText().toString().trim(), searchType);
            }
        }
    }

    /**
     * Resets searchType to 0 so that checking starts in vehicle-number mode, whatever mode the
     * previous dialog ended in. The radio group changes the mode while the dialog is open, and
     * Track reads it through trackVehicleByType.
     */
    final void showKnowYourVehicleDialog() {
        searchType = 0;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_know_your_vehicle);
        final MaterialEditText vehicleNo = dialog.findViewById(R.id.vehicleNo);
        final MaterialEditText chassisNo = dialog.findViewById(R.id.chassisNo);
        final MaterialEditText engineNo = dialog.findViewById(R.id.engineNo);

        RadioGroup rgVehicleType = dialog.findViewById(R.id.rgVahan);

        // The handler is given rgVehicleType as well as group. Both refer to the same view, and
        // only the first one is used.
        rgVehicleType.setOnCheckedChangeListener((group, id) -> onVehicleTypeChanged(rgVehicleType, vehicleNo, chassisNo, engineNo, group, id));

        Button trackOrder = dialog.findViewById(R.id.btnTrack);

        trackOrder.setOnClickListener(view -> trackVehicleByType(vehicleNo, dialog, chassisNo, engineNo, view));

        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Uses the same vehicle number check as mode 0 of trackVehicleByType, but sends a valid number
     * to trackVehicleNumber, which is a different lookup.
     */
    private void trackVehicleNumberFromDialog(MaterialEditText vehicleNo, Dialog dialog, View view) {
        if (TextUtils.isEmpty(vehicleNo.getText().toString().trim())) {
            vehicleNo.setError("Please enter vehicle Number.");
        } else if (!vehicleNo.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
            vehicleNo.setError("Please enter valid vehicle Number.");
        } else {
            dialog.dismiss();
            trackVehicleNumber(vehicleNo.getText().toString().trim());
        }
    }

    /**
     * A modal dialog with a single vehicle number field. Track checks it through
     * trackVehicleNumberFromDialog, and only that call or Cancel closes the dialog.
     */
    final void showTrackVehicleDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_track_vehicle);
        final MaterialEditText vehicleNo = dialog.findViewById(R.id.vehicleNo);

        Button trackOrder = dialog.findViewById(R.id.btnTrack);

        trackOrder.setOnClickListener(view -> trackVehicleNumberFromDialog(vehicleNo, dialog, view));

        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }


    /**
     * Inner dialog that asks for an email address. Its handlers use the fragment's activity and
     * emailId and call the fragment's getString and resendVerificationEmail. The fragment must
     * still be attached when Submit is pressed, or getString throws IllegalStateException.
     */
    class SubmitEmailDialog extends Dialog {

        Button submitButton, cancelButton;
        Context context;
        MaterialEditText emailField;

        public SubmitEmailDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * The layout is built in onCreate, so the views only exist once the dialog has been shown
         * for the first time. emailId is reset so an address from an earlier dialog is not sent by
         * mistake.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.submit_email_popup);
            submitButton = findViewById(R.id.btnSubmit);
            cancelButton = findViewById(R.id.btnCancel);
            emailId = null;
            emailField = findViewById(R.id.etEmailId);

            // Cancel here does not just dismiss the dialog. It calls finishAffinity and closes
            // this activity and the ones below it in the task.
            cancelButton.setOnClickListener(view -> closeApp(view));
            submitButton.setOnClickListener(view -> submitEmail(view));
        }

        private void closeApp(View view) {
            activity.finishAffinity();
        }

        /**
         * Shows one error at a time, checking for an empty field first and then the format. A
         * valid address is stored in emailId and sent together with the field. This method does
         * not dismiss the dialog.
         */
        private void submitEmail(View view) {
            boolean cancel = false;

            if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())) {
                emailField.setError(getString(R.string.please_provide_email_address));
                cancel = true;
            } else if (!emailField.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
                emailField.setError(getString(R.string.please_provide_valid_email_address));
                cancel = true;
            }
            if (!cancel) {
                emailId = emailField.getText().toString();
                resendVerificationEmail(emailId, emailField);
            }
        }
    }

    /**
     * Works the same way as SubmitEmailDialog, but uses its own layout and fills the field with
     * the email passed to the constructor.
     */
    class ResendEmailDialog extends Dialog {

        Button submitButton, cancelButton;
        Context context;
        MaterialEditText emailField;
        String email;

        public ResendEmailDialog(Context context, String email) {
            super(context);
            this.context = context;
            this.email = email;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.resend_email_popup);
            submitButton = findViewById(R.id.btnSubmit);
            cancelButton = findViewById(R.id.btnCancel);
            emailId = null;
            emailField = findViewById(R.id.etEmailId);
            // The field is filled after emailId is reset, so emailId stays null until Submit
            // passes, even while the field already shows an address.
            emailField.setText(email);

            cancelButton.setOnClickListener(view -> closeApp(view));
            submitButton.setOnClickListener(view -> submitEmail(view));
        }

        private void closeApp(View view) {
            activity.finishAffinity();
        }

        /**
         * Same checks as SubmitEmailDialog.submitEmail. The address can be edited before sending,
         * and the value actually sent is whatever the field holds when Submit is pressed.
         */
        private void submitEmail(View view) {
            boolean cancel = false;

            if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())) {
                emailField.setError(getString(R.string.please_provide_email_address));
                cancel = true;
            } else if (!emailField.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
                emailField.setError(getString(R.string.please_provide_valid_email_address));
                cancel = true;
            }
            if (!cancel) {
                emailId = emailField.getText().toString();
                resendVerificationEmail(emailId, emailField);
            }
        }
    }


    /**
     * Posts the address to the update-email endpoint. The callback receives the field along with
     * the address.
     */
    final void resendVerificationEmail(String emailId, MaterialEditText editText) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String lastTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildEmailCheckRequest(loginId, lastTime, emailId);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.updateEmail, request)
                .enqueue(new DashboardFragment$UpdateCallback(this, emailId, editText));
    }

    /**
     * Only request code 9 is handled. It reloads account details with section 0, which belongs to
     * no tile. resultCode is not checked, so a cancelled result with code 9 also triggers the
     * reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            loadSection(0);
        }
    }

    /**
     * Every tile handler ends here. The request is the same for every section; sectionValue is
     * only passed to AccountCallback along with the reply.
     */
    final void loadSection(int sectionValue) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String lastTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildRequestedByRequest(loginId, lastTime);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.userBasicDetails, request)
                .enqueue(new AccountCallback(this, sectionValue));
    }

    /**
     * dateOfBirth arrives already converted by verifyDrivingLicense. Both values are sent in the
     * request and also given to DriverDetailsCallback.
     */
    final void submitDrivingLicense(final String drivingLicNo, final String dateOfBirth) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String lastTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildDlVerificationRequest(loginId, lastTime, drivingLicNo, dateOfBirth);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.sarathiDetails, request)
                .enqueue(new DriverDetailsCallback(this, drivingLicNo, dateOfBirth));
    }

    /**
     * Looks up a vehicle by the number typed in the chosen mode. The mode is sent as a letter in
     * the request, and the callback receives the original integer.
     */
    final void trackVehicleByRegistration(final String registrationNum, final int registrationType) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String lastTime = AppUtil.prefs.getLastLoginTime();

        // 0 becomes V, 1 becomes C and 2 becomes E. Any other value leaves the empty string, which
        // is sent as is.
        String registrationTypeCharacter = "";
        if (registrationType == 0) {
            registrationTypeCharacter = "V";
        } else if (registrationType == 1) {
            registrationTypeCharacter = "C";
        } else if (registrationType == 2) {
            registrationTypeCharacter = "E";
        }

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildDocumentNumberRequest(loginId, lastTime, registrationNum, registrationTypeCharacter);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.vahaanDetailsByDocumentNumber, request)
                .enqueue(new VehicleDetailsCallback(this, registrationNum, registrationType));
    }

    /**
     * Unlike trackVehicleByRegistration, this sends only the number, to a different endpoint, and
     * skips the spinner while the activity is finishing. requireActivity throws
     * IllegalStateException if the fragment is detached when this runs.
     */
    final void trackVehicleNumber(String vehicleNum) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String lastTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildVehicleNumberRequest(loginId, lastTime, vehicleNum);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.fastagDetailsByVehicleNumber, request)
                .enqueue(new VehicleTrackCallback(this, vehicleNum));
    }

    /**
     * Asks the server about the user's e-way bill package and stored credentials, then opens the
     * matching screen or starts registration. Retry in each error alert calls this method again.
     */
    private void checkEWayBillAccess() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String lastTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildSessionCheckRequest(loginId, lastTime);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.isEWayCredentialsExist, request)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Dismissing the spinner is skipped while the activity is finishing. The
                        // isAdded check then stops all further work for a detached fragment.
                        if (!activity.isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (!isAdded()) return;

                        // The failure alerts are the same as in openPostaLoad, but their retry
                        // calls checkEWayBillAccess. The timeout branch must still come before the
                        // IOException branch.
                        if (t instanceof SocketTimeoutException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    checkEWayBillAccess();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof com.android.volley.NoConnectionError) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(activity.getString(R.string.internet_error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    checkEWayBillAccess();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(activity.getString(R.string.internet_error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    checkEWayBillAccess();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    checkEWayBillAccess();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }

                    // On HTTP 200 the reply's flags pick one of four outcomes. Other status codes
                    // show a retry alert.
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (!activity.isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (!isAdded()) return;

                        JsonObject responses = response.body();

                        if (response.code() == 200) {

                            try {
                                final ApiRequestBuilder appRequestBuilder = new ApiRequestBuilder();
                                JSONObject jsonObject = appRequestBuilder.decryptResponse(responses);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                        // The branches are checked in order. An expired package
                                        // that exists shows the buy dialog. Credentials together
                                        // with a package open EWayBillActivity. No package opens
                                        // the promo screen. The remaining case, a package that
                                        // exists and has not expired but has no credentials, goes
                                        // to openEWayBillSection. For example, IsPackageExpire
                                        // false, IsPackageExist true and IsCredentialExist false
                                        // reach openEWayBillSection.
                                        if (jsonObject.getBoolean("IsPackageExpire") && jsonObject.getBoolean("IsPackageExist")) {
                                            final Dialog dialog = new Dialog(activity);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_demo);
                                            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                                            TextView header = dialog.findViewById(R.id.header);
                                            header.setText("Package Expire");
                                            dialogInfo.setText("Your E-Way bill package was expired. Please click on buy now for purchase a package.");
                                            Button ok = dialog.findViewById(R.id.dialog_ok);
                                            ok.setText("Buy Now");
                                            // Buy Now opens the subscription screen through
                                            // openCreditPackages. Cancel only closes this dialog.
                                            ok.setOnClickListener(view -> {
                                                openCreditPackages(dialog, view);
                                            });

                                            Button cancel = dialog.findViewById(R.id.dialog_cancel);
                                            cancel.setText("Cancel");
                                            cancel.setOnClickListener(view -> {
                                                dismissDialog(dialog, view);
                                            });


                                            // The expiry dialog can only be closed with its two
                                            // buttons.
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        } else if (jsonObject.getBoolean("IsCredentialExist") && jsonObject.getBoolean("IsPackageExist")) {
                                            Intent intent = new Intent(activity, EWayBillActivity.class);
                                            startActivity(intent);
                                        } else {
                                            // A missing key among these flags throws
                                            // JSONException. It is caught below and only logged,
                                            // so nothing opens.
                                            if (!jsonObject.getBoolean("IsPackageExist")) {
                                                Intent intent = new Intent(activity, EWayBillPromoActivity.class);
                                                startActivity(intent);
                                            } else {
                                                openEWayBillSection();
                                            }
                                        }
                                    } else {
                                        // Same handling of an unauthorised session as in
                                        // openPostaLoad, but with a longer toast.
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText(response.message() + " - " + response.code());
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    checkEWayBillAccess();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }

                    }

                    // Starts the subscription screen first and then dismisses the expiry dialog.
                    // view is never read.
                    private void openCreditPackages(Dialog dialog, View view) {
                        Intent intent = new Intent(activity, ManageSubscriptionPackages.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }

                    private void dismissDialog(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Fetches the GST number on record so the registration dialog can be pre-filled with it. Retry
     * in any of its alerts runs this method again.
     */
    private void openEWayBillSection() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String lastTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        final JsonObject request = requestBuilder.buildRefreshRequest(loginId, lastTime);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.gstNumberByLoginId, request)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (!activity.isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (!isAdded()) return;

                        // The alert order and buttons match checkEWayBillAccess, and retry calls
                        // this method.
                        if (t instanceof SocketTimeoutException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openEWayBillSection();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof com.android.volley.NoConnectionError) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(activity.getString(R.string.internet_error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openEWayBillSection();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(activity.getString(R.string.internet_error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openEWayBillSection();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openEWayBillSection();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }

                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (!activity.isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (!isAdded()) return;

                        JsonObject responses = response.body();

                        if (response.code() == 200) {
                            try {
                                final ApiRequestBuilder appRequestBuilder = new ApiRequestBuilder();
                                JSONObject jsonObject = appRequestBuilder.decryptResponse(responses);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                        String gstDetailsData = null;
                                        // An empty or literal "null" GST number leaves
                                        // gstDetailsData null, and the dialog then opens with a
                                        // blank GST field.
                                        if (!jsonObject.getString("GstNumber").isEmpty() && !jsonObject.getString("GstNumber").equals("null")) {
                                            gstDetailsData = jsonObject.getString("GstNumber");
                                        }
                                        // The registration dialog is shown whether or not a GST
                                        // number was found; only the pre-filled value differs.
                                        showRegisterCompanyDialog(gstDetailsData);
                                    } else {
                                        // An unauthorised session logs out and closes the task
                                        // before the dialog can open.
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText(response.message() + " - " + response.code());
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    activity.finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    openEWayBillSection();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }

                    }
                });
    }

    /**
     * Inflates the dashboard and stores the host activity. When the locale check passes, it binds
     * every panel and tile and connects each one to its handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.updated_section_divide_vendor, container, false);
        // Captured on every view creation. The request methods and dialogs use this field rather
        // than calling getActivity again.
        activity = getActivity();

        // When setLocale is false the inflated layout is returned with no views bound and no
        // listeners set.
        if (AppUtil.setLocale(requireActivity())) {
            if (activity != null) {
                activity.setTitle(activity.getString(R.string.application_name));
            }

            // Every request method reads AppUtil.prefs, so it is created here if it does not exist
            // yet.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            //***Text link Section***
            kycLinkText = v.findViewById(R.id.kyc_link);
            // Returns false so the touch is not consumed and the view's own handling still runs.
            // openKycDocuments is called for each touch event this listener receives.
            kycLinkText.setOnTouchListener((view, event) -> {
                AppUtil.openKycDocuments(activity);
                return false;
            });

            //*** Dark Linear Layout
            bookLoadDarkLayout = v.findViewById(R.id.BookLoadDarkLL);
            findLoadDarkLayout = v.findViewById(R.id.FindLoadDarkLL);

            bookLoadDark = v.findViewById(R.id.book_load_dark);
            findLoadDark = v.findViewById(R.id.find_load_dark);
            bookLoadLight = v.findViewById(R.id.book_load_light);
            findLoadLight = v.findViewById(R.id.find_load_light);

            bookLoadLayout = v.findViewById(R.id.bookLoadLL);
            findLoadLayout = v.findViewById(R.id.findLoadLL);


            //***Relative Layout Section ***

            loadBoardSection = v.findViewById(R.id.sectionLoadBoard);
            acceptedQuotationSection = v.findViewById(R.id.sectionAcceptedQuotation);
            quotationHistorySection = v.findViewById(R.id.sectionQuotationHistory);
            manageTruckSection = v.findViewById(R.id.sectionManageTruck);
            manageTruckDocumentSection = v.findViewById(R.id.sectionManageTruckDocument);
            myTripSection = v.findViewById(R.id.sectionMyTrip);

            bookLoadSection = v.findViewById(R.id.sectionBookLoad);
            receivedQuotationSection = v.findViewById(R.id.sectionReceivedQuotation);
            bookedLoadsSection = v.findViewById(R.id.sectionBookedLoads);
            currentBookingSection = v.findViewById(R.id.sectionCurrentBooking);
            favPointsSection = v.findViewById(R.id.sectionFavPoints);

            // The flag is reset right after use, so only the next view created after a find-load
            // tile opens on the find-load panel.
            if (showFindLoad) {
                bookLoadLayout.setVisibility(View.GONE);
                bookLoadDarkLayout.setVisibility(View.GONE);
                findLoadLayout.setVisibility(View.VISIBLE);
                findLoadDarkLayout.setVisibility(View.VISIBLE);
                showFindLoad = false;
            } else {
                bookLoadLayout.setVisibility(View.VISIBLE);
                bookLoadDarkLayout.setVisibility(View.VISIBLE);
                findLoadLayout.setVisibility(View.GONE);
                findLoadDarkLayout.setVisibility(View.GONE);
            }

            // The light labels switch panels on this view only.
            findLoadLight.setOnClickListener(view -> showFindLoadPanel(view));
            bookLoadLight.setOnClickListener(view -> showBookLoadPanel(view));

            // Book-load tiles map to sections 1 to 5 and find-load tiles to 6 to 11, all through
            // loadSection.
            bookLoadSection.setOnClickListener(view -> openBookLoad(view));
            receivedQuotationSection.setOnClickListener(view -> openReceivedQuotation(view));
            bookedLoadsSection.setOnClickListener(view -> openBookedLoads(view));
            currentBookingSection.setOnClickListener(view -> openCurrentBooking(view));
            favPointsSection.setOnClickListener(view -> openFavPoints(view));

            loadBoardSection.setOnClickListener(view -> openLoadBoard(view));
            acceptedQuotationSection.setOnClickListener(view -> openAcceptedQuotation(view));
            quotationHistorySection.setOnClickListener(view -> openQuotationHistory(view));
            manageTruckSection.setOnClickListener(view -> openManageTruck(view));
            manageTruckDocumentSection.setOnClickListener(view -> openTruckDocuments(view));
            myTripSection.setOnClickListener(view -> openMyTrip(view));


            // Each service feature has a primary and a secondary tile, bound below to sections 12
            // through 19.
            wayBillSection = v.findViewById(R.id.rlWayBill);
            wayBillSecondarySection = v.findViewById(R.id.rlWayBill1);
            trackYourLoadSection = v.findViewById(R.id.rlTrackYourLoad);
            knowYourDriverSection = v.findViewById(R.id.rlKnowYourDriver);
            knowYourVehicleSection = v.findViewById(R.id.rlKnowYourVehicle);
            trackYourLoadSecondarySection = v.findViewById(R.id.rlTrackYourLoad1);
            knowYourDriverSecondarySection = v.findViewById(R.id.rlKnowYourDriver1);
            knowYourVehicleSecondarySection = v.findViewById(R.id.rlKnowYourVehicle1);

            wayBillSection.setOnClickListener(view -> openWayBill(view));
            wayBillSecondarySection.setOnClickListener(view -> openWayBillSecondary(view));
            trackYourLoadSection.setOnClickListener(view -> openTrackYourLoad(view));
            trackYourLoadSecondarySection.setOnClickListener(view -> openTrackYourLoadSecondary(view));
            knowYourDriverSection.setOnClickListener(view -> openKnowYourDriver(view));
            knowYourDriverSecondarySection.setOnClickListener(view -> openKnowYourDriverSecondary(view));
            knowYourVehicleSection.setOnClickListener(view -> openKnowYourVehicle(view));
            knowYourVehicleSecondarySection.setOnClickListener(view -> openKnowYourVehicleSecondary(view));

        }

        return v;
    }

    /**
     * context is kept only while the fragment is attached. onDetach sets it to null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Package-visible entry point that runs the private e-way bill access check from outside this
     * class.
     */
    final void startEWayBillCheck() {
        checkEWayBillAccess();
    }
}
