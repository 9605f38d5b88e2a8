/*
 * Shows a set of section tiles and runs the user-facing lookups behind them: a KYC check on start,
 * the e-way bill package check and company registration, vehicle tracking by toll passages, and
 * vehicle and driving-licence detail lookups. Every request method shows the one shared
 * ProgressDialog, reads the login id and last login time from AppUtil.prefs, builds a JSON body
 * with ApiRequestBuilder and enqueues a Retrofit post to a ConfigForAPIURL endpoint. The callbacks
 * written inline here hide that dialog, decrypt the body and branch on IsValid and then
 * IsAuthorisedUser before reading any payload. Input dialogs check their fields with regular
 * expressions before any request is sent. Network failures and non-200 replies raise an
 * AlertDialogBuilder alert whose finish listener ends the task and whose retry listener calls a
 * request method again. hostActivity and AppUtil.prefs are set in onCreateView, and every request
 * method needs both.
 */
package app.auth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.DateInputWatcher;
import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.EWayBill.EWayBillActivity;
import in.EvriVio.FreightIndia.EWayBill.EWayBillPromoActivity;
import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.RoundedImageView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.widget.Toast;
import dialog.AlertDialogBuilder;
import model.TollPassage;

/**
 * Retrofit's enqueue delivers its callbacks on the Android main thread, so the listeners and
 * callbacks below read and write these fields without any locking.
 */
public class EWayBillDashboardFragment extends Fragment {

    /**
     * Tiles of the first group; each has a click handler that only stores a request code and calls
     * fetchSectionStatus.
     */
    RelativeLayout loadBoardSection, acceptedQuotationSection, quotationHistorySection;
    RelativeLayout manageTruckSection, manageTruckDocumentSection, myTripSection;
    /**
     * Way bill, track, driver and vehicle tiles exist twice: the fields in this row use ids
     * without a suffix, and the fields in the next row use the same ids ending in 1, each copy
     * with its own handler and request code.
     */
    RelativeLayout wayBillSection, trackLoadSection, knowYourDriverSection, knowYourVehicleSection;
    RelativeLayout wayBillSection2, trackLoadSection2, knowYourDriverSection2, knowYourVehicleSection2;
    /**
     * Set from requireActivity in onCreateView and used as the Context of every dialog, toast,
     * intent and alert here; it is null before then, so no request method may run earlier.
     */
    Activity hostActivity = null;
    /**
     * Search mode of the vehicle dialog: 0 for vehicle number, 1 for chassis number, 2 for engine
     * number. The radio listener writes it and the Track button reads it at click time.
     */
    int vehicleSearchType = 0;
    /**
     * Found and given its touch listener in onCreateView; checkUserVerification later switches it
     * between VISIBLE and GONE.
     */
    TextView kycLinkView;
    /**
     * Created lazily by the first request method that needs it and then reused by all of them;
     * every inline callback hides this one instance, so while two requests overlap, whichever
     * reply comes first hides it.
     */
    ProgressDialog progressDialog;
    SubmitEmailDialog submitEmailDialog;
    ResendEmailDialog resendEmailDialog;
    /**
     * Address last accepted by either email dialog; both dialogs reset it to null in onCreate and
     * set it on a valid submit, just before resendVerificationEmail runs.
     */
    String email = null;
    /**
     * Code of the tile clicked last, from 1 to 14; the same value is passed to fetchSectionStatus,
     * whose callback receives it as checkIfSessionExists.
     */
    int requestType = 0;

    /**
     * Tile codes: load board 1, accepted quotation 2, quotation history 3, manage truck 4, truck
     * documents 5, my trip 6, way bill 7 and 8, track load 9 and 10, driver 11 and 12, vehicle 13
     * and 14. Each tile gets its own code, so the callback can tell tiles apart only by this
     * number; giving two tiles one code would make their clicks indistinguishable there.
     */
    private void onManageTruckDocumentClick(View v) {
        requestType = 5;
        fetchSectionStatus(requestType);
    }

    private void onMyTripClick(View v) {
        requestType = 6;
        fetchSectionStatus(requestType);
    }

    private void onWayBillClick(View v) {
        requestType = 7;
        fetchSectionStatus(requestType);
    }

    /**
     * Bound to wayBillSection2, the tile found by rlWayBill1, so the second way bill tile reports
     * code 8 rather than 7.
     */
    private void onWayBillPromoClick(View v) {
        requestType = 8;
        fetchSectionStatus(requestType);
    }

    private void onTrackLoadClick(View v) {
        requestType = 9;
        fetchSectionStatus(requestType);
    }

    private void onLoadBoardClick(View v) {
        requestType = 1;
        fetchSectionStatus(requestType);
    }

    /**
     * Bound to trackLoadSection2, the tile found by rlTrackYourLoad1.
     */
    private void onTrackLoadSecondaryClick(View v) {
        requestType = 10;
        fetchSectionStatus(requestType);
    }

    private void onKnowYourDriverClick(View v) {
        requestType = 11;
        fetchSectionStatus(requestType);
    }

    private void onKnowYourDriverSecondaryClick(View v) {
        requestType = 12;
        fetchSectionStatus(requestType);
    }

    private void onKnowYourVehicleClick(View v) {
        requestType = 13;
        fetchSectionStatus(requestType);
    }

    private void onKnowYourVehicleSecondaryClick(View v) {
        requestType = 14;
        fetchSectionStatus(requestType);
    }

    private void onAcceptedQuotationClick(View v) {
        requestType = 2;
        fetchSectionStatus(requestType);
    }

    private void onQuotationHistoryClick(View v) {
        requestType = 3;
        fetchSectionStatus(requestType);
    }

    private void onManageTruckClick(View v) {
        requestType = 4;
        fetchSectionStatus(requestType);
    }

    /**
     * Only request code 9 is handled, whatever the result code, including a cancelled result; it
     * calls fetchSectionStatus with 0, a code no tile uses, so its callback sees a value outside 1
     * to 14. Every other request code is ignored after the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            fetchSectionStatus(0);
        }
    }

    /**
     * Inflates the layout and wires everything only when AppUtil.setLocale returns true; otherwise
     * the bare view is returned with no listeners attached, only hostActivity set, and no request
     * sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.updated_section_divide_transporter, container, false);

        // Cached first, because every listener, dialog and callback set up below uses hostActivity
        // as its Context.
        hostActivity = requireActivity();


        if (AppUtil.setLocale(requireActivity())) {
            hostActivity.setTitle(hostActivity.getString(R.string.application_name));
            // prefs must exist before checkUserVerification reads the login id and last login time
            // from it; it is a class-level field of AppUtil, so it is only created here when
            // nothing has set it yet.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(hostActivity);
            }

            kycLinkView = rootView.findViewById(R.id.kyc_link);
            kycLinkView.setOnTouchListener((v, event) -> onKycLinkTouched(v, event));

            // The casts need these ids to be RelativeLayout views in the inflated layout; any
            // other view type throws ClassCastException here.
            loadBoardSection = (RelativeLayout) rootView.findViewById(R.id.sectionLoadBoard);
            acceptedQuotationSection = (RelativeLayout) rootView.findViewById(R.id.sectionAcceptedQuotation);
            quotationHistorySection = (RelativeLayout) rootView.findViewById(R.id.sectionQuotationHistory);
            manageTruckSection = (RelativeLayout) rootView.findViewById(R.id.sectionManageTruck);
            manageTruckDocumentSection = (RelativeLayout) rootView.findViewById(R.id.sectionManageTruckDocument);
            myTripSection = (RelativeLayout) rootView.findViewById(R.id.sectionMyTrip);

            loadBoardSection.setOnClickListener(v -> {
                onLoadBoardClick(v);
            });
            acceptedQuotationSection.setOnClickListener(v -> {
                onAcceptedQuotationClick(v);
            });
            quotationHistorySection.setOnClickListener(v -> {
                onQuotationHistoryClick(v);
            });
            manageTruckSection.setOnClickListener(v -> {
                onManageTruckClick(v);
            });
            manageTruckDocumentSection.setOnClickListener(v -> {
                onManageTruckDocumentClick(v);
            });
            myTripSection.setOnClickListener(v -> {
                onMyTripClick(v);
            });

            // Second group of tiles: the ids ending in 1 are the second copies of way bill, track
            // load, driver and vehicle.
            wayBillSection = (RelativeLayout) rootView.findViewById(R.id.rlWayBill);
            wayBillSection2 = (RelativeLayout) rootView.findViewById(R.id.rlWayBill1);
            trackLoadSection = (RelativeLayout) rootView.findViewById(R.id.rlTrackYourLoad);
            knowYourDriverSection = (RelativeLayout) rootView.findViewById(R.id.rlKnowYourDriver);
            knowYourVehicleSection = (RelativeLayout) rootView.findViewById(R.id.rlKnowYourVehicle);

            trackLoadSection2 = (RelativeLayout) rootView.findViewById(R.id.rlTrackYourLoad1);
            knowYourDriverSection2 = (RelativeLayout) rootView.findViewById(R.id.rlKnowYourDriver1);
            knowYourVehicleSection2 = (RelativeLayout) rootView.findViewById(R.id.rlKnowYourVehicle1);

            wayBillSection.setOnClickListener(v -> {
                onWayBillClick(v);
            });

            // The second way bill tile goes to its own handler with code 8, not to onWayBillClick.
            wayBillSection2.setOnClickListener(v -> {
                onWayBillPromoClick(v);
            });

            trackLoadSection.setOnClickListener(v -> {
                onTrackLoadClick(v);
            });

            trackLoadSection2.setOnClickListener(v -> {
                onTrackLoadSecondaryClick(v);
            });

            knowYourDriverSection.setOnClickListener(v -> {
                onKnowYourDriverClick(v);
            });

            knowYourDriverSection2.setOnClickListener(v -> {
                onKnowYourDriverSecondaryClick(v);
            });

            knowYourVehicleSection.setOnClickListener(v -> {
                onKnowYourVehicleClick(v);
            });

            knowYourVehicleSection2.setOnClickListener(v -> {
                onKnowYourVehicleSecondaryClick(v);
            });
            // The KYC link shows only while the server has not verified the user's KYC.
            checkUserVerification();
        }
        return rootView;
    }


    /**
     * Email dialog pre-filled with a given address; as a non-static inner class it reads and
     * writes the fragment's email field and calls the fragment's getString and
     * resendVerificationEmail.
     */
    class ResendEmailDialog extends Dialog {

        Button submitButton;
        Button cancelButton;
        MaterialEditText emailInput;
        Context context;
        /**
         * Placed in the input in onCreate; a null value leaves the input empty, since TextView
         * treats null text as empty.
         */
        String initialEmail;

        public ResendEmailDialog(Context context, String email) {
            super(context);
            this.context = context;
            this.initialEmail = email;
        }

        /**
         * requestWindowFeature has to run before setContentView, because Android refuses window
         * features once content has been added.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.resend_email_popup);
            submitButton = findViewById(R.id.btnSubmit);
            cancelButton = findViewById(R.id.btnCancel);
            // Clears the fragment-level email each time the dialog is built, so an address from an
            // earlier dialog is not carried over.
            email = null;
            emailInput = findViewById(R.id.etEmailId);
            emailInput.setText(initialEmail);
            cancelButton.setOnClickListener(view -> {
                onCancelClicked(view);
            });
            submitButton.setOnClickListener(view -> {
                onSubmitClicked(view);
            });
        }

        /**
         * Cancel does not just close the dialog: finishAffinity finishes the host activity and
         * every activity below it in the task with the same affinity.
         */
        private void onCancelClicked(View view) {
            hostActivity.finishAffinity();
        }

        /**
         * Two checks in order: empty after trimming, then the pattern on the untrimmed text, so a
         * leading or trailing space fails the pattern. The pattern needs one or more local
         * characters from letters, digits and _ % + -, possibly split by single dots, then @, then
         * domain labels of letters, digits and hyphens joined by dots; a domain with no dot also
         * matches. getString here is the fragment's, since Dialog has no such method.
         */
        private void onSubmitClicked(View view) {
            if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
                emailInput.setError(getString(R.string.please_provide_email_address));
            } else if (!emailInput.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
                emailInput.setError(getString(R.string.please_provide_valid_email_address));
            } else {
                // The untrimmed text is stored in the fragment field and sent.
                email = emailInput.getText().toString();
                resendVerificationEmail(email, emailInput);
            }
        }
    }

    /**
     * Same flow as ResendEmailDialog, but with its own layout and an input that starts empty; a
     * valid submit also goes through resendVerificationEmail.
     */
    class SubmitEmailDialog extends Dialog {

        Button submitButton;
        Button cancelButton;
        MaterialEditText emailInput;
        Context context;

        public SubmitEmailDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.submit_email_popup);
            submitButton = findViewById(R.id.btnSubmit);
            cancelButton = findViewById(R.id.btnCancel);
            // Same reset of the fragment-level email as in ResendEmailDialog.
            email = null;
            emailInput = findViewById(R.id.etEmailId);
            cancelButton.setOnClickListener(view -> {
                onCancelClicked(view);
            });
            submitButton.setOnClickListener(view -> {
                onSubmitClicked(view);
            });
        }

        private void onCancelClicked(View view) {
            hostActivity.finishAffinity();
        }

        /**
         * Same two-step check and the same pattern as ResendEmailDialog, so an address accepted by
         * one dialog is accepted by the other.
         */
        private void onSubmitClicked(View view) {
            if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
                emailInput.setError(getString(R.string.please_provide_email_address));
            } else if (!emailInput.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
                emailInput.setError(getString(R.string.please_provide_valid_email_address));
            } else {
                email = emailInput.getText().toString();
                resendVerificationEmail(email, emailInput);
            }
        }
    }

    /**
     * Closes the given dialog; it is static because it uses nothing from the fragment, and its
     * signature matches the click lambdas that call it.
     */
    private static void dismissRegisterDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissKnowYourDriverDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissKnowYourVehicleDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissTrackVehicleDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Posts the address to the updateEmail endpoint; the reply goes to SubmitResponseCallback,
     * which receives this fragment, the address and the input widget, so any error shown on the
     * input has to come from there.
     */
    final void resendVerificationEmail(String email, MaterialEditText emailInput) {
        // Lazy creation: the first request method to run builds the dialog, and all later ones
        // reuse it.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        // Not cancelable, so neither back nor an outside tap hides it while the request runs; only
        // a callback's dismiss does.
        progressDialog.setCancelable(false);
        // Only this method takes its message from a string resource; the other request methods set
        // the literal text Please Wait.
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        // Login id and last login time are read fresh from prefs for each request and go into
        // every body built here.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonParams = requestBuilder.buildEmailCheckRequest(loginId, lastLoginDate, email);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.updateEmail, jsonParams);
        call.enqueue(new SubmitResponseCallback(this, email, emailInput));
    }

    /**
     * Posts to userBasicDetails. The tile code is not part of the body, which holds only the login
     * id and last login time; it is handed to AuthCallback together with this fragment, so any
     * difference between tiles can only come from AuthCallback.
     */
    final void fetchSectionStatus(final int checkIfSessionExists) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonParams = requestBuilder.buildRequestedByRequest(loginId, lastLoginDate);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.userBasicDetails, jsonParams);
        call.enqueue(new AuthCallback(this, checkIfSessionExists));
    }

    /**
     * Posts to walletBalanceByLoginId with a body from buildUserAuthRequest and passes the code to
     * ManageBalanceCallback; the progress and prefs steps match fetchSectionStatus.
     */
    final void checkAccess(final int checkIfSessionExists) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonParams = requestBuilder.buildUserAuthRequest(loginId, lastLoginDate);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.walletBalanceByLoginId, jsonParams);
        call.enqueue(new ManageBalanceCallback(this, checkIfSessionExists));
    }

    /**
     * Opens the vehicle-number dialog for tracking; it can't be closed by back or an outside tap,
     * only by Track with valid input or by Cancel.
     */
    final void showTrackVehicleDialog() {
        final Dialog dialog = new Dialog(hostActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_track_vehicle);

        final MaterialEditText vehicleNoInput = (MaterialEditText) dialog.findViewById(R.id.vehicleNo);

        final Button btnTrack = (Button) dialog.findViewById(R.id.btnTrack);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnTrack.setOnClickListener(v -> {
            submitTrackVehicle(vehicleNoInput, dialog, v);
        });

        btnCancel.setOnClickListener(v -> {
            dismissTrackVehicleDialog(dialog, v);
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The pattern is two letters, one or two digits, zero to three letters and four digits, 6 to
     * 11 characters in all. Example: MH12AB1234 splits as MH, 12, AB, 1234 and passes; MH12AB123
     * fails because it ends in three digits. Case is not changed, so lower-case input passes and
     * is sent as typed, and the trimmed text is both checked and sent.
     */
    private void submitTrackVehicle(MaterialEditText vehicleNoInput, Dialog dialog, View h) {
        if (TextUtils.isEmpty(vehicleNoInput.getText().toString().trim())) {
            vehicleNoInput.setError("Please enter vehicle Number.");
        } else if (!vehicleNoInput.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
            vehicleNoInput.setError("Please enter valid vehicle Number.");
        } else {
            dialog.dismiss();
            trackConsignment(vehicleNoInput.getText().toString().trim());
        }
    }

    /**
     * Opens the vehicle lookup dialog, whose radio group switches between vehicle, chassis and
     * engine number inputs.
     */
    final void showKnowYourVehicleDialog() {
        // Reset so a new dialog starts in vehicle-number mode even when the previous dialog ended
        // in chassis or engine mode.
        vehicleSearchType = 0;
        final Dialog dialog = new Dialog(hostActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_know_your_vehicle);

        final MaterialEditText vehicleNoInput = (MaterialEditText) dialog.findViewById(R.id.vehicleNo);
        final MaterialEditText chassisNoInput = (MaterialEditText) dialog.findViewById(R.id.chassisNo);
        final MaterialEditText engineNoInput = (MaterialEditText) dialog.findViewById(R.id.engineNo);

        RadioGroup rgVahan = (RadioGroup) dialog.findViewById(R.id.rgVahan);
        rgVahan.setOnCheckedChangeListener((g, c) -> {
            onVehicleTypeChanged(rgVahan, vehicleNoInput, chassisNoInput, engineNoInput, g, c);
        });

        final Button btnTrack = (Button) dialog.findViewById(R.id.btnTrack);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        // Track reads vehicleSearchType when clicked, so it uses whatever mode the last radio
        // change set.
        btnTrack.setOnClickListener(v -> {
            submitVehicleLookup(vehicleNoInput, dialog, chassisNoInput, engineNoInput, v);
        });

        btnCancel.setOnClickListener(v -> {
            dismissKnowYourVehicleDialog(dialog, v);
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    // Radio position 0, 1, 2 selects search by vehicle, chassis or engine number
    private void onVehicleTypeChanged(RadioGroup rgVahan, MaterialEditText vehicleNoInput,
                                      MaterialEditText chassisNoInput, MaterialEditText engineNoInput, RadioGroup rYDL, int checkedId) {
        // The position is the checked view's child index, so it relies on the radio buttons being
        // the group's first three children in this order. After a cleared check the id is -1,
        // findViewById returns null, indexOfChild returns -1 and no case runs, so the previous
        // mode stays.
        View radioButton = rgVahan.findViewById(checkedId);
        int checkedRadioPosition = rgVahan.indexOfChild(radioButton);

        switch (checkedRadioPosition) {
            case 0: {
                // Only the input of the chosen mode stays visible; the others become GONE but keep
                // their text.
                vehicleNoInput.setVisibility(View.VISIBLE);
                chassisNoInput.setVisibility(View.GONE);
                engineNoInput.setVisibility(View.GONE);
                vehicleSearchType = 0;
                vehicleNoInput.requestFocus();
                break;
            }
            case 1: {
                vehicleNoInput.setVisibility(View.GONE);
                chassisNoInput.setVisibility(View.VISIBLE);
                engineNoInput.setVisibility(View.GONE);
                chassisNoInput.requestFocus();
                vehicleSearchType = 1;
                break;
            }
            case 2: {
                vehicleNoInput.setVisibility(View.GONE);
                chassisNoInput.setVisibility(View.GONE);
                engineNoInput.setVisibility(View.VISIBLE);
                vehicleSearchType = 2;
                engineNoInput.requestFocus();
                break;
            }
        }
    }

    /**
     * Validates only the input of the current mode; text left in a hidden input is ignored. A mode
     * outside 0 to 2 matches no branch, so nothing happens and the dialog stays open.
     */
    private void submitVehicleLookup(MaterialEditText vehicleNoInput, Dialog dialog, MaterialEditText chassisNoInput, MaterialEditText engineNoInput, View h) {
        if (vehicleSearchType == 0) {
            if (TextUtils.isEmpty(vehicleNoInput.getText().toString().trim())) {
                vehicleNoInput.setError("Please enter vehicle Number.");
            } else if (!vehicleNoInput.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
                vehicleNoInput.setError("Please enter valid vehicle Number.");
            } else {
                dialog.dismiss();
                // The mode travels with the value; fetchVehicleDetails turns it into the searchBy
                // letter.
                fetchVehicleDetails(vehicleNoInput.getText().toString().trim(), vehicleSearchType);
            }
        } else if (vehicleSearchType == 1) {
            if (TextUtils.isEmpty(chassisNoInput.getText().toString().trim())) {
                chassisNoInput.setError("Please enter Chassis Number.");
            } else if (!chassisNoInput.getText().toString().trim().matches("^([A-Za-z]{2}[A-Za-z0-9]{14,18})$")) {
                chassisNoInput.setError("Please enter valid Chassis Number.");
            } else {
                dialog.dismiss();
                fetchVehicleDetails(chassisNoInput.getText().toString().trim(), vehicleSearchType);
            }
        } else if (vehicleSearchType == 2) {
            if (TextUtils.isEmpty(engineNoInput.getText().toString().trim())) {
                engineNoInput.setError("Please enter Engine Number.");
            } else if (!engineNoInput.getText().toString().trim().matches("^([A-Za-z0-9]{9,13})$")) {
                engineNoInput.setError("Please enter valid Engine Number.");
            } else {
                dialog.dismiss();
                fetchVehicleDetails(engineNoInput.getText().toString().trim(), vehicleSearchType);
            }
        }
    }

    /**
     * Opens the licence lookup dialog with a licence number and a date of birth input; like the
     * other lookup dialogs it closes only through its buttons.
     */
    final void showKnowYourDriverDialog() {
        final Dialog dialog = new Dialog(hostActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_know_your_driver);

        final MaterialEditText drivingLicenseNoInput = (MaterialEditText) dialog.findViewById(R.id.DLNo);
        final MaterialEditText dobInput = (MaterialEditText) dialog.findViewById(R.id.dateOfBirth);

        new DateInputWatcher(dobInput);

        final Button btnTrack = (Button) dialog.findViewById(R.id.btnTrack);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnTrack.setOnClickListener(v -> {
            submitDrivingLicenseCheck(drivingLicenseNoInput, dobInput, dialog, v);
        });

        btnCancel.setOnClickListener(v -> {
            dismissKnowYourDriverDialog(dialog, v);
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Checks the licence first and the date of birth second. When the licence is empty or
     * malformed, an empty date gets its error in the same pass, but a malformed date is only
     * reported once the licence passes.
     */
    private void submitDrivingLicenseCheck(MaterialEditText drivingLicenseNoInput, MaterialEditText dobInput, Dialog dialog, View h) {
        if (TextUtils.isEmpty(drivingLicenseNoInput.getText().toString().trim())) {
            drivingLicenseNoInput.setError("Please enter Driving License No.");
            if (TextUtils.isEmpty(dobInput.getText().toString().trim())) {
                dobInput.setError("Please enter Date Of Birth.");
            }
        } else if (!drivingLicenseNoInput.getText().toString().trim().matches("^(([A-Z]{2}[0-9]{2})( )|([A-Z]{2}-[0-9]{2}))((19|20)[0-9][0-9])[0-9]{7}$")) {
            // The licence pattern takes two capital letters and two digits followed by one space,
            // or two capital letters, a hyphen and two digits, then a year from 1900 to 2099 and
            // seven digits. Example: AB12 20110012345 and AB-1220110012345 both pass; lower-case
            // letters fail, since the text is not upper-cased first.
            drivingLicenseNoInput.setError("Please enter valid Driving License No.");
            if (TextUtils.isEmpty(dobInput.getText().toString().trim())) {
                dobInput.setError("Please enter Date Of Birth.");
            }
        } else if (TextUtils.isEmpty(dobInput.getText().toString().trim())) {
            dobInput.setError("Please enter Date Of Birth.");
        } else if (!dobInput.getText().toString().trim().matches("^(0[1-9]|1\\d|2\\d|3[01])\\/(0[1-9]|1[0-2])\\/(19|20)\\d{2}")) {
            // The date must be dd/MM/yyyy, with day 01 to 31, month 01 to 12 and year 1900 to
            // 2099; String.matches tests the whole text, so no end anchor is needed. Each part is
            // checked on its own, so 31/02/1990 passes this step.
            dobInput.setError("Please enter valid Date Of Birth.");
        } else {
            String dob = AppUtil.toIsoDate(dobInput.getText().toString());
            fetchDriverDetails(drivingLicenseNoInput.getText().toString().trim(), dob);
            dialog.dismiss();
        }
    }

    /**
     * Reached from reloadPackageStatus when a package exists, has not expired and no e-way bill
     * credentials exist; the dialog collects user name, password and GST number.
     */
    private void showRegisterCompanyDialog(String gst) {
        final Dialog dialog = new Dialog(hostActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rigister_company);

        final MaterialEditText userName = (MaterialEditText) dialog.findViewById(R.id.userName);
        final MaterialEditText password = (MaterialEditText) dialog.findViewById(R.id.password);
        final MaterialEditText gstNumberInput = (MaterialEditText) dialog.findViewById(R.id.gstNumber);
        // A null GST leaves the field empty; otherwise the value is shown in upper case.
        if (gst != null) {
            gstNumberInput.setText(gst.toUpperCase());
        }

        final Button btnRegister = dialog.findViewById(R.id.btnRegister);
        final Button btnCancel = dialog.findViewById(R.id.btnCancel);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndRegister();
            }

            // Clears old errors, then checks all three fields without stopping, so every failing
            // field is flagged at once, and focusView ends on the last one that failed. Example:
            // empty user name and empty GST give two errors and focus on the GST field.
            private void validateAndRegister() {
                userName.setError(null);
                password.setError(null);
                gstNumberInput.setError(null);

                boolean cancel = false;
                View focusView = null;
                if (TextUtils.isEmpty(userName.getText().toString().trim())) {
                    userName.setError("Please Enter E-Way Bill User Name");
                    focusView = userName;
                    cancel = true;
                }

                if (TextUtils.isEmpty(password.getText().toString().trim())) {
                    password.setError("Please Enter E-Way Bill Password.");
                    focusView = password;
                    cancel = true;
                }

                if (TextUtils.isEmpty(gstNumberInput.getText().toString().trim())) {
                    gstNumberInput.setError("Please Enter GST Number.");
                    focusView = gstNumberInput;
                    cancel = true;
                } else if (!gstNumberInput.getText().toString().matches("^[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9a-zA-Z]{1}Z[0-9a-zA-Z]{1}$")) {
                    // The GST pattern is 15 characters: two digits, five letters, four digits, one
                    // letter, one character from 1 to 9 or a letter, a literal Z, then one letter
                    // or digit, as in 27ABCDE1234F1Z5. Letters match in either case except the Z,
                    // which must be upper case, and the untrimmed text is tested, so a trailing
                    // space fails.
                    gstNumberInput.setError("Please Enter Valid GST Number.");
                    focusView = gstNumberInput;
                    cancel = true;
                }

                // focusView is never null here, because every branch that sets cancel also sets
                // focusView.
                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // Trimmed values are sent with the GST upper-cased; the dialog closes as soon
                    // as the request is queued, without waiting for the reply.
                    registerCompany(userName.getText().toString().trim(), password.getText().toString().trim(), gstNumberInput.getText().toString().trim().toUpperCase());
                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(view -> {
            dismissRegisterDialog(dialog, view);
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts to isKYCVerified; for a valid reply from an authorised user, IsVerified alone decides
     * whether kycLinkView is shown.
     */
    private void checkUserVerification() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonParams = requestBuilder.buildTokenRequest(loginId, lastLoginDate);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.isKYCVerified, jsonParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Order matters: SocketTimeoutException is an IOException, so it has to be tested
                // before the IOException branch or timeouts would get the internet-connection
                // alert instead.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    // The finish listener ends the task; the retry listener starts this same check
                    // again and then closes the alert.
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Runs for any HTTP reply, successful or not; network failures go to onFailure
            // instead.
            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject jsonResponse;
                // Only status 200 is parsed; every other status, including other 2xx codes, shows
                // the retry alert titled with the HTTP message, a dash and the code, for example a
                // 500 reply ends in - 500.
                int errorCode = response.code();
                jsonResponse = response.body();
                if (errorCode == 200) {
                    try {
                        // The body is decrypted into an org.json object before any flag is read; a
                        // missing key throws JSONException, which is only printed, so the link
                        // keeps its current visibility and no message appears.
                        final JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonResponse);
                        boolean isValid = jsonObject.getBoolean("IsValid");

                        // Three levels: IsValid false only shows the server Message; IsValid true
                        // but not authorised logs the user out, shows Message and ends the task;
                        // an authorised user gets the link hidden when IsVerified is true and
                        // shown when it is false.
                        if (isValid) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                if (jsonObject.getBoolean("IsVerified")) {
                                    kycLinkView.setVisibility(View.GONE);
                                } else {
                                    kycLinkView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle(response.message() + " - " + errorCode);
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Package-level entry to the private checkPackageStatus for other code in the same package.
     */
    final void reloadPackageStatusWrapper() {
        checkPackageStatus();
    }

    /**
     * Posts to isEWayCredentialsExist and routes the user by the package and credential flags of
     * the reply.
     */
    private void checkPackageStatus() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonParams = requestBuilder.buildSessionCheckRequest(loginId, lastLoginDate);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.isEWayCredentialsExist, jsonParams);
        call.enqueue(new Callback<JsonObject>() {
            // Starts ManageSubscriptionPackages from the fragment, then closes the expiry dialog.
            private void openManagePackages(Dialog dialog, View view) {
                startActivity(new Intent(hostActivity, ManageSubscriptionPackages.class));
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The progress dialog is only touched while the host activity is not finishing.
                if (!hostActivity.isFinishing())
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    // Retry in this callback runs checkPackageStatus again, so the same routing
                    // repeats on the new reply.
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same HTTP and authorisation checks as the KYC reply; the package flags are read only
            // for an authorised user.
            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {
                if (!hostActivity.isFinishing())
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                JsonObject jsonResponse;
                int errorCode = response.code();
                jsonResponse = response.body();
                if (errorCode == 200) {
                    try {
                        final JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonResponse);
                        boolean isValid = jsonObject.getBoolean("IsValid");

                        if (isValid) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Flags are tried in order: an expired package that exists shows
                                // the expiry dialog; otherwise credentials plus a package open
                                // EWayBillActivity; otherwise a missing package opens
                                // EWayBillPromoActivity; the remaining case, a package that
                                // exists, is not expired and has no credentials, calls
                                // reloadPackageStatus. Example: IsPackageExpire true with
                                // IsPackageExist false skips the first two branches and opens the
                                // promo screen.
                                if (jsonObject.getBoolean("IsPackageExpire") && jsonObject.getBoolean("IsPackageExist")) {
                                    final Dialog dialog = new Dialog(hostActivity);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    // dialog_demo is a two-button layout also used by
                                    // trackConsignment; its header, text and button labels are set
                                    // here.
                                    dialog.setContentView(R.layout.dialog_demo);

                                    TextView textDialog = dialog.findViewById(R.id.dialog_info);
                                    TextView headerDialog = dialog.findViewById(R.id.header);
                                    headerDialog.setText("Package Expire");
                                    textDialog.setText("Your E-Way bill package was expired. Please click on buy now for purchase a package.");

                                    Button btnOK = dialog.findViewById(R.id.dialog_ok);
                                    btnOK.setText("Buy Now");
                                    // Buy Now opens the package screen and closes this dialog;
                                    // Cancel only closes it.
                                    btnOK.setOnClickListener(view -> {
                                        openManagePackages(dialog, view);
                                    });
                                    Button btnCancel = dialog.findViewById(R.id.dialog_cancel);
                                    btnCancel.setText("Cancel");
                                    btnCancel.setOnClickListener(view -> {
                                        dismissDialog(dialog, view);
                                    });

                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else if (jsonObject.getBoolean("IsCredentialExist") && jsonObject.getBoolean("IsPackageExist")) {
                                    Intent intent = new Intent(hostActivity, EWayBillActivity.class);
                                    startActivity(intent);
                                } else if (!jsonObject.getBoolean("IsPackageExist")) {
                                    Intent intent = new Intent(hostActivity, EWayBillPromoActivity.class);
                                    startActivity(intent);
                                } else {
                                    reloadPackageStatus();
                                }
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle(response.message() + " - " + errorCode);
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Closes the given dialog; used by the expiry dialog's Cancel button.
            private static void dismissDialog(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the user's GST number from gstNumberByLoginId and opens the company registration
     * dialog with it.
     */
    private void reloadPackageStatus() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonParams = requestBuilder.buildRefreshRequest(loginId, lastLoginDate);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.gstNumberByLoginId, jsonParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!hostActivity.isFinishing())
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            reloadPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            reloadPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            reloadPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            reloadPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {
                // Same HTTP and authorisation checks as the other replies; an authorised user
                // always reaches the registration dialog, with or without a GST number.
                if (!hostActivity.isFinishing())
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                JsonObject jsonResponse;
                int errorCode = response.code();
                jsonResponse = response.body();
                if (errorCode == 200) {
                    try {
                        final JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonResponse);
                        boolean isValid = jsonObject.getBoolean("IsValid");

                        if (isValid) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // The GST is passed on only when it is non-empty and not the text
                                // null; org.json's getString returns the text null for a JSON
                                // null, so that case also leaves the field blank. A missing
                                // GstNumber key throws JSONException and no dialog opens.
                                String gst = null;
                                if (!jsonObject.getString("GstNumber").isEmpty() && !jsonObject.getString("GstNumber").equals("null")) {
                                    gst = jsonObject.getString("GstNumber");
                                }
                                // The dialog opens even without a GST number; the user then has to
                                // type one to pass validation.
                                showRegisterCompanyDialog(gst);
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle(response.message() + " - " + errorCode);
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            reloadPackageStatus();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Sends the e-way bill credentials to the registerCompany endpoint; RegisterEWayCallback
     * receives this fragment and the three values, with gstn as the caller passed it.
     */
    final void registerCompany(String userName, String password, String gstn) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // The GST is upper-cased again here, so the body has it in upper case even if a caller
        // passes mixed case.
        JsonObject jsonParams = requestBuilder.buildUserCredentialsRequest(loginId, lastLoginDate, userName, password, gstn.toUpperCase());

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.registerCompany, jsonParams);
        call.enqueue(new RegisterEWayCallback(this, userName, password, gstn));
    }

    /**
     * Sends the licence number and converted date of birth to sarathiDetails and, when every
     * nested layer of the reply parses, shows a driver details dialog.
     */
    private void fetchDriverDetails(String drivingLicenseNo, String dob) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonParams = requestBuilder.buildDlVerificationRequest(loginId, lastLoginDate, drivingLicenseNo, dob);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.sarathiDetails, jsonParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same HTTP and authorisation checks as the other replies; what differs is the nested
            // payload under Result.
            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {
                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject jsonResponse;
                int errorCode = response.code();
                jsonResponse = response.body();
                if (errorCode == 200) {
                    try {
                        final JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonResponse);
                        boolean isValid = jsonObject.getBoolean("IsValid");

                        if (isValid) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Result is itself a JSON string; an empty value or the text null
                                // shows the outer Message instead.
                                if (!jsonObject.getString("Result").isEmpty() && !jsonObject.getString("Result").equals("null")) {
                                    final JSONObject jsonObject1 = new JSONObject(jsonObject.getString("Result"));
                                    boolean error = jsonObject1.getBoolean("error");

                                    // error true shows the lower-case message key of Result, not
                                    // the outer Message.
                                    if (!error) {
                                        // The details sit several levels deep, each level stored
                                        // as a JSON string and parsed again:
                                        // Result.response[0].response.dldetobj[0] holds
                                        // transReqObj, dlcovs, bioObj, dlobj and bioImgObj. Only
                                        // the first element of each array is read; an empty array
                                        // throws JSONException, which stops parsing before any
                                        // dialog is built.
                                        JSONArray array = new JSONArray(jsonObject1.getString("response"));
                                        JSONObject responseObject = array.getJSONObject(0);
                                        JSONObject responseInner = new JSONObject(responseObject.getString("response"));
                                        JSONArray detailsArray = new JSONArray(responseInner.getString("dldetobj"));
                                        JSONObject dlDetails = detailsArray.getJSONObject(0);
                                        JSONArray reqArray = new JSONArray(dlDetails.getString("transReqObj"));
                                        JSONObject reqObject = reqArray.getJSONObject(0);
                                        String olaCode = reqObject.getString("olaCode");
                                        String olaOffName = reqObject.getString("olaOffName");
                                        JSONArray dlCovs = new JSONArray(dlDetails.getString("dlcovs"));
                                        // Joins every covabbrv with a comma and a space, so
                                        // entries A and B give A, B; an empty dlcovs array leaves
                                        // the text empty.
                                        String dlCode = "";
                                        for (int i = 0; i < dlCovs.length(); i++) {
                                            JSONObject object = dlCovs.getJSONObject(i);
                                            if (dlCode.equals("")) {
                                                dlCode = object.getString("covabbrv");
                                            } else {
                                                dlCode = dlCode + ", " + object.getString("covabbrv");
                                            }
                                        }
                                        JSONObject dlBioObj = new JSONObject(dlDetails.getString("bioObj"));
                                        String fullName = dlBioObj.getString("bioFullName");
                                        JSONObject dlObj = new JSONObject(dlDetails.getString("dlobj"));
                                        // Both dates go through AppUtil.formatDateMonthName for
                                        // display; the validity text is then parsed again below
                                        // with the dd MMM, yyyy pattern.
                                        String dlIssueDate = AppUtil.formatDateMonthName(dlObj.getString("dlIssuedt"));
                                        String validUpto = AppUtil.formatDateMonthName(dlObj.getString("dlNtValdtoDt"));
                                        String dlLicNo = dlObj.getString("dlLicno");
                                        JSONObject dlBioImgObject = new JSONObject(dlDetails.getString("bioImgObj"));
                                        String dlImgByteBase64 = dlBioImgObject.getString("biPhoto");

                                        final Dialog dialog = new Dialog(hostActivity);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_view_driver_details);

                                        RoundedImageView profileImage = dialog.findViewById(R.id.imgProfile);
                                        // The photo arrives as Base64 text; BitmapFactory returns
                                        // null when the decoded bytes are not an image, and a null
                                        // bitmap leaves the view empty.
                                        byte[] decodedString = Base64.decode(dlImgByteBase64, Base64.DEFAULT);
                                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                        profileImage.setImageBitmap(decodedByte);

                                        TextView dlStatus = dialog.findViewById(R.id.dlStatus);
                                        // Parses the formatted validity date back into a Date;
                                        // text that doesn't fit this pattern throws
                                        // ParseException, which is printed, and the status view
                                        // keeps its layout text and colour.
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM, yyyy");
                                        try {
                                            Date date = sdf1.parse(validUpto);
                                            if (AppUtil.isAfter(new Date(), date)) {
                                                dlStatus.setText("Active");
                                                dlStatus.setTextColor(Color.GREEN);
                                            } else {
                                                dlStatus.setText("In-Active");
                                                dlStatus.setTextColor(Color.RED);
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        TextView dlNumber = dialog.findViewById(R.id.dlNumber);
                                        dlNumber.setText(dlLicNo);
                                        TextView name = dialog.findViewById(R.id.name);
                                        name.setText(fullName);
                                        TextView issueDate = dialog.findViewById(R.id.issueDate);
                                        issueDate.setText(dlIssueDate);
                                        TextView validUpTo = dialog.findViewById(R.id.validUpTo);
                                        validUpTo.setText(validUpto);
                                        TextView classOfVehicle = dialog.findViewById(R.id.vehicleClass);
                                        // Removes every space, then puts one after each comma, so
                                        // A , B and A,B both show as A, B.
                                        classOfVehicle.setText(dlCode.replaceAll(" ", "").replaceAll(",", ", "));
                                        TextView authorityCode = dialog.findViewById(R.id.authorityCode);
                                        authorityCode.setText(olaCode);
                                        TextView authority = dialog.findViewById(R.id.authority);
                                        authority.setText(olaOffName);

                                        Button btnClose = dialog.findViewById(R.id.btnClose);
                                        btnClose.setOnClickListener(view -> {
                                            dismissDialog(dialog, view);
                                        });

                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    } else {
                                        Toast.makeText(hostActivity, jsonObject1.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle(response.message() + " - " + errorCode);
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            private static void dismissDialog(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns false, so the touch is not consumed; the listener runs for each MotionEvent of a
     * gesture, such as down, move and up, so openKycDocuments is called once per event rather than
     * once per tap.
     */
    private boolean onKycLinkTouched(View view, MotionEvent event) {
        AppUtil.openKycDocuments(hostActivity);
        return false;
    }

    /**
     * Looks up vehicle data by vehicle, chassis or engine number; the reply goes to
     * EWayBillDashboardFragment$VehicleDetailsCallback, which receives this fragment, the entered
     * text and the mode.
     */
    final void fetchVehicleDetails(String vehicleNo, int vehicleSearchType) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();
        // V = vehicle number, C = chassis number, E = engine number
        String searchBy = vehicleSearchType == 0 ? "V" : vehicleSearchType == 1 ? "C" : vehicleSearchType == 2 ? "E" : "";

        // A mode outside 0 to 2 would send an empty searchBy; submitVehicleLookup, the caller
        // here, only passes 0, 1 or 2.
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonParams = requestBuilder.buildDocumentNumberRequest(loginId, lastLoginDate, vehicleNo, searchBy);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.vahaanDetailsByDocumentNumber, jsonParams);
        call.enqueue(new EWayBillDashboardFragment$VehicleDetailsCallback(this, vehicleNo, vehicleSearchType));
    }

    /**
     * Asks fastagDetailsByVehicleNumber for the vehicle's toll passages and shows the latest one,
     * with a button that opens its plaza location on a map.
     */
    private void trackConsignment(String vehicleNo) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonParams = requestBuilder.buildVehicleNumberRequest(loginId, lastLoginDate, vehicleNo);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.fastagDetailsByVehicleNumber, jsonParams);
        call.enqueue(new Callback<JsonObject>() {
            // geoCode needs at least one comma; its first two parts go after loc: in a maps query
            // URI. When the maps app package is installed the intent is pinned to it, otherwise
            // any app that handles the view intent may open it. The dialog closes after the
            // activity starts.
            private void openMap(String geoCode, Dialog dialog, View view) {
                String[] coordinates = geoCode.split(",");
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?q=loc:" + coordinates[0] + "," + coordinates[1]));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Package and class are both set, so the intent targets that exact activity rather
                // than letting the system choose.
                if (AppUtil.isPackageInstalled(hostActivity, "com.google.android.apps.maps")) {
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    intent.setPackage("com.google.android.apps.maps");
                }
                hostActivity.startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(hostActivity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same HTTP and authorisation checks as the other replies; the toll data sits under
            // Result.
            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject jsonResponse;
                int errorCode = response.code();
                jsonResponse = response.body();
                if (errorCode == 200) {
                    try {
                        JSONObject object = new ApiRequestBuilder().decryptResponse(jsonResponse);
                        boolean isValid = object.getBoolean("IsValid");

                        if (isValid) {
                            if (object.getBoolean("IsAuthorisedUser")) {
                                // Each layer has to report success before the next is read: error
                                // false in Result, responseStatus SUCCESS in the first response
                                // item, then result SUCCESS in its inner response, both SUCCESS
                                // checks ignoring case. A failed responseStatus shows the text
                                // field of its message object; a failed result shows the fixed
                                // not-found toast.
                                if (!object.getString("Result").isEmpty() && !object.getString("Result").equals("null")) {
                                    JSONObject result = new JSONObject(object.getString("Result"));
                                    boolean error = result.getBoolean("error");
                                    if (!error) {
                                        JSONArray responseArray = new JSONArray(result.getString("response"));
                                        JSONObject responseObject1 = responseArray.getJSONObject(0);
                                        String responseStatus = responseObject1.getString("responseStatus");
                                        if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                                            JSONObject response1 = new JSONObject(responseObject1.getString("response"));
                                            String result1 = response1.getString("result");
                                            if (result1.equalsIgnoreCase("SUCCESS")) {
                                                // Transactions sit at
                                                // response.vehicle.vehltxnList.txn, each level a
                                                // JSON string parsed again.
                                                JSONObject vehicleObj = new JSONObject(response1.getString("vehicle"));
                                                JSONObject vehlTxnList = new JSONObject(vehicleObj.getString("vehltxnList"));
                                                JSONArray tollTransactionArray = new JSONArray(vehlTxnList.getString("txn"));

                                                // Pattern used to parse readerReadTime values when
                                                // sorting below.
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.ENGLISH);

                                                // Each txn becomes a TollPassage with registration
                                                // number, plaza name, read time and plaza geocode; a
                                                // missing key throws JSONException, which ends
                                                // parsing with no dialog.
                                                ArrayList<TollPassage> transactionArray = new ArrayList<>();
                                                for (int i = 0; i < tollTransactionArray.length(); i++) {
                                                    JSONObject transObject = tollTransactionArray.getJSONObject(i);
                                                    TollPassage passage = new TollPassage();
                                                    passage.vehicleRegNo = transObject.getString("vehicleRegNo");
                                                    passage.tollPlazaName = transObject.getString("tollPlazaName");
                                                    passage.readerReadTime = transObject.getString("readerReadTime");
                                                    passage.tollPlazaGeocode = transObject.getString("tollPlazaGeocode");
                                                    transactionArray.add(passage);
                                                }

                                                // Latest toll passage first
                                                Collections.sort(transactionArray, (o1, o2) -> {
                                                    // Comparing o2 to o1 puts the newest passage first.
                                                    // When either time fails to parse, the pair counts
                                                    // as equal.
                                                    try {
                                                        return sdf.parse(o2.readerReadTime).compareTo(sdf.parse(o1.readerReadTime));
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    return 0;
                                                });

                                                // An empty txn array ends here with the not-found
                                                // toast, before get(0) below.
                                                if (transactionArray.isEmpty()) {
                                                    Toast.makeText(hostActivity, "Vehicle details not found.", Toast.LENGTH_LONG).show();
                                                    return;
                                                }

                                                // Only the newest passage is reported; its read time
                                                // goes through AppUtil.formatTimestamp for the
                                                // message, and its geocode feeds the map button.
                                                String finalLoggedMessages = "Vehicle No " + transactionArray.get(0).vehicleRegNo + " was passed " + transactionArray.get(0).tollPlazaName + " on " + AppUtil.formatTimestamp(transactionArray.get(0).readerReadTime);
                                                String geoCode = transactionArray.get(0).tollPlazaGeocode;

                                                final Dialog dialog = new Dialog(hostActivity);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.dialog_demo);

                                                TextView textDialog = dialog.findViewById(R.id.dialog_info);
                                                TextView headerDialog = dialog.findViewById(R.id.header);
                                                headerDialog.setText("Track Your Consignment");
                                                textDialog.setText(finalLoggedMessages);

                                                Button btnOK = dialog.findViewById(R.id.dialog_ok);
                                                btnOK.setText("View on Map");
                                                // View on Map opens the plaza location and closes
                                                // the dialog; Close only closes it.
                                                btnOK.setOnClickListener(view -> {
                                                    openMap(geoCode, dialog, view);
                                                });
                                                Button btnCancel = dialog.findViewById(R.id.dialog_cancel);
                                                btnCancel.setText("Close");
                                                btnCancel.setOnClickListener(view -> {
                                                    dismissDialog(dialog, view);
                                                });

                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.setCancelable(false);
                                                dialog.show();
                                            } else {
                                                Toast.makeText(hostActivity, "Vehicle details not found.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            JSONObject message = new JSONObject(responseObject1.getString("message"));
                                            Toast.makeText(hostActivity, message.getString("text"), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(hostActivity, result.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(hostActivity, object.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity, object.getString("Message"), Toast.LENGTH_LONG).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity, object.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitle(response.message() + " - " + errorCode);
                    builder.setMessage(hostActivity.getString(R.string.error_msg));
                    builder.setPositiveButton(hostActivity.getString(R.string.ok));
                    builder.setNegativeButton(hostActivity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setFinishListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    builder.setRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkUserVerification();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Closes the given dialog; used by the tracking dialog's Close button.
            private static void dismissDialog(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }
}
