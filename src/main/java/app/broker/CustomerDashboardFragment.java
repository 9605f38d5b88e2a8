/*
 * Runs a customer dashboard screen. Each tapped section records a numeric option and asks the
 * server for the user's basic details. Dialogs collect a driving licence, vehicle, chassis or
 * engine number, e-way bill credentials or an email address, check them locally with regular
 * expressions and post them to the matching endpoint. Every request reads the login id and last
 * login time from AppUtil.prefs, builds a body with ApiRequestBuilder, posts it through the
 * ApiClient singleton's ApiService and shows one shared ProgressDialog. Replies handled in this
 * class are decoded and checked for IsValid, then IsAuthorisedUser, and an unauthorised user is
 * logged out and the whole task closed; other replies go to separate callback classes that receive
 * this fragment.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.DateInputWatcher;
import app.session.PrefsManager;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.EWayBill.EWayBillActivity;
import in.EvriVio.FreightIndia.EWayBill.EWayBillPromoActivity;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.PostaLoad;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDashboardFragment extends Fragment {
    /**
     * Host activity, captured in onCreateView. Every dialog, progress dialog, toast and alert
     * below is built on it, so a request or dialog started before onCreateView has run would find
     * it null.
     */
    Activity activity = null;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    Context context;
    /**
     * One ProgressDialog shared by every request method. It is created lazily on first use and
     * reused afterwards, and callbacks dismiss it only if it is showing, so when two requests
     * overlap, the first to finish hides it for both.
     */
    ProgressDialog progressDialog;
    TextView kycLinkView;
    RelativeLayout bookLoadSection, bookedLoadsSection, receivedQuotationSection, currentBookingSection, favPointsSection;
    RelativeLayout wayBillSection, trackLoadSection, knowDriverSection, knowVehicleSection, wayBill1Section, trackLoad1Section, knowDriver1Section, knowVehicle1Section;
    ResendEmailDialog resendEmailDialog;
    SubmitEmailDialog submitEmailDialog;
    /**
     * Which identifier the vehicle dialog checks and sends: 0 for a vehicle number, 1 for a
     * chassis number, 2 for an engine number. showKnowYourVehicleDialog and onVehicleTypeChanged
     * write it, and onVehicleTrackClick reads it.
     */
    int searchType = 0;
    /**
     * Last address submitted from either email dialog. Both dialogs reset it to null in onCreate
     * and set it just before calling sendVerificationEmail.
     */
    String email = null;
    /**
     * Id of the last dashboard section tapped, always equal to the id that the same handler passes
     * to loadDashboardData. The reload in onActivityResult uses 0 and leaves this field unchanged.
     */
    int selectedOption = 0;

    static {
        // Loads the JNI library once, when the class is first initialised. If the library cannot
        // be found, class initialisation fails with UnsatisfiedLinkError before any fragment
        // instance exists.
        System.loadLibrary("native-lib");
    }

    /**
     * Each section handler stores its own fixed id in selectedOption and passes the same id to
     * loadDashboardData: 1 book load, 2 received quotation, 3 booked loads, 4 current booking, 5
     * fav points, then 6 to 13 for the way bill, track load, know driver and know vehicle sections
     * and their twins.
     */
    private void onBookLoadClick(View view) {
        selectedOption = 1;
        loadDashboardData(1);
    }

    private void onReceivedQuotationClick(View view) {
        selectedOption = 2;
        loadDashboardData(2);
    }

    private void onWayBillClick(View view) {
        // The way bill section and its twin get distinct ids, 6 and 7, so code reading the id can
        // tell the two views apart; the same pattern holds for 8 and 9, 10 and 11, and 12 and 13.
        selectedOption = 6;
        loadDashboardData(6);
    }

    private void onWayBill1Click(View view) {
        selectedOption = 7;
        loadDashboardData(7);
    }

    private void onTrackLoadClick(View view) {
        selectedOption = 8;
        loadDashboardData(8);
    }

    private void onTrackLoad1Click(View view) {
        selectedOption = 9;
        loadDashboardData(9);
    }

    private void onKnowVehicleClick(View view) {
        selectedOption = 12;
        loadDashboardData(12);
    }

    private void onKnowVehicle1Click(View view) {
        selectedOption = 13;
        loadDashboardData(13);
    }

    private void onKnowDriverClick(View view) {
        selectedOption = 10;
        loadDashboardData(10);
    }

    private void onKnowDriver1Click(View view) {
        selectedOption = 11;
        loadDashboardData(11);
    }

    private void onCurrentBookingClick(View view) {
        selectedOption = 4;
        loadDashboardData(4);
    }

    private void onBookedLoadsClick(View view) {
        selectedOption = 3;
        loadDashboardData(3);
    }

    private void onFavPointsClick(View view) {
        selectedOption = 5;
        loadDashboardData(5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9 triggers a reload. resultCode and data are not checked, so any
        // return from that request, including a cancel, reloads with case id 0, which none of the
        // section handlers use.
        if (requestCode == 9) {
            loadDashboardData(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept until onDetach clears it.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would give the view a parent twice.
        View rootView = inflater.inflate(R.layout.updated_section_divided_customer, container, false);

        activity = getActivity();
        // Views are looked up and wired only when AppUtil.setLocale returns true. Otherwise the
        // inflated layout is returned with no listeners, and every section field stays null.
        if (AppUtil.setLocale(requireActivity())) {
            activity.setTitle(activity.getString(R.string.application_name));

            // Created here if no earlier screen has done it. Every request method below reads the
            // login id and last login time from AppUtil.prefs and needs a manager to exist.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }
            kycLinkView = rootView.findViewById(R.id.kyc_link);
            // An OnTouchListener runs for each motion event delivered to the view (press, move,
            // release), not once per completed tap. Returning false leaves each event unconsumed,
            // so the view's own handling still sees it.
            kycLinkView.setOnTouchListener((v, event) -> {
                AppUtil.openKycDocuments(activity);
                return false;
            });
            bookLoadSection = rootView.findViewById(R.id.sectionBookLoad);
            receivedQuotationSection = rootView.findViewById(R.id.sectionReceivedQuotation);
            bookedLoadsSection = rootView.findViewById(R.id.sectionBookedLoads);
            currentBookingSection = rootView.findViewById(R.id.sectionCurrentBooking);
            favPointsSection = rootView.findViewById(R.id.sectionFavPoints);

            // Method references bind each tile to a handler with a fixed id; every handler ignores
            // its View argument.
            bookLoadSection.setOnClickListener(this::onBookLoadClick);
            receivedQuotationSection.setOnClickListener(this::onReceivedQuotationClick);
            bookedLoadsSection.setOnClickListener(this::onBookedLoadsClick);
            currentBookingSection.setOnClickListener(this::onCurrentBookingClick);
            favPointsSection.setOnClickListener(this::onFavPointsClick);

            // The second block pairs each section with a twin view whose name ends in 1. Each twin
            // is wired to its own handler with an id one higher than the original's.
            wayBillSection = rootView.findViewById(R.id.rlWayBill);
            wayBill1Section = rootView.findViewById(R.id.rlWayBill1);
            trackLoadSection = rootView.findViewById(R.id.rlTrackYourLoad);
            knowDriverSection = rootView.findViewById(R.id.rlKnowYourDriver);
            knowVehicleSection = rootView.findViewById(R.id.rlKnowYourVehicle);

            trackLoad1Section = rootView.findViewById(R.id.rlTrackYourLoad1);
            knowDriver1Section = rootView.findViewById(R.id.rlKnowYourDriver1);
            knowVehicle1Section = rootView.findViewById(R.id.rlKnowYourVehicle1);

            wayBillSection.setOnClickListener(this::onWayBillClick);
            wayBill1Section.setOnClickListener(this::onWayBill1Click);
            trackLoadSection.setOnClickListener(this::onTrackLoadClick);
            trackLoad1Section.setOnClickListener(this::onTrackLoad1Click);
            knowDriverSection.setOnClickListener(this::onKnowDriverClick);
            knowDriver1Section.setOnClickListener(this::onKnowDriver1Click);
            knowVehicleSection.setOnClickListener(this::onKnowVehicleClick);
            knowVehicle1Section.setOnClickListener(this::onKnowVehicle1Click);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the stored context is null whenever the fragment is detached.
        context = null;
    }

    /**
     * The four cancel helpers share one shape: each only dismisses the dialog it is given. Every
     * form dialog here is made non-cancelable, so these buttons are the only way to close them.
     * The View argument matches OnClickListener and is ignored.
     */
    private static void onRegisterCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onDriverCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onVehicleCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onTrackCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Checks the licence first and the date second, and shows at most one error per field. An
     * empty date is also flagged when the licence is empty or malformed, but a malformed date is
     * reported only once the licence passes. Only when both pass is the date converted and the
     * lookup started, after which the dialog closes.
     */
    private void validateDriverTrack(MaterialEditText DLNoInput, MaterialEditText dobInput, Dialog dialog, View view) {
        if (TextUtils.isEmpty(DLNoInput.getText().toString().trim())) {
            DLNoInput.setError("Please enter Driving License No.");
            // Adds the empty-date error next to the licence error, so both empty fields are
            // flagged in one tap.
            if (TextUtils.isEmpty(dobInput.getText().toString().trim())) {
                dobInput.setError("Please enter Date Of Birth.");
            }
        } else if (!DLNoInput.getText().toString().trim().matches("^(([A-Z]{2}[0-9]{2})( )|([A-Z]{2}-[0-9]{2}))((19|20)[0-9][0-9])[0-9]{7}$")) {
            DLNoInput.setError("Please enter valid Driving License No.");
            if (TextUtils.isEmpty(dobInput.getText().toString().trim())) {
                dobInput.setError("Please enter Date Of Birth.");
            }
        } else if (TextUtils.isEmpty(dobInput.getText().toString().trim())) {
            dobInput.setError("Please enter Date Of Birth.");
        } else if (!dobInput.getText().toString().trim().matches("^(0[1-9]|1\\d|2\\d|3[01])\\/(0[1-9]|1[0-2])\\/(19|20)\\d{2}")) {
            dobInput.setError("Please enter valid Date Of Birth.");
        } else {
            // The checked dd/mm/yyyy text is converted by AppUtil.toIsoDate, and the converted
            // string is what the request and its callback receive.
            String dobString = AppUtil.toIsoDate(dobInput.getText().toString());
            trackDriverLicense(DLNoInput.getText().toString().trim(), dobString);
            // The dialog closes after the request is queued; its fields were already read, so the
            // order has no effect on what is sent.
            dialog.dismiss();
        }
    }

    /**
     * Maps the newly checked radio button to its position among rgVahan's children. Position 0
     * shows only the vehicle number field, 1 only the chassis field and 2 only the engine field;
     * each sets searchType to match and moves focus to the field it shows. When the check is
     * cleared, i is -1, findViewById returns null, indexOfChild gives -1, and nothing changes.
     */
    private void onVehicleTypeChanged(RadioGroup rgVahan, MaterialEditText vehicleNoInput, MaterialEditText chassisNoInput, MaterialEditText engineNoInput, RadioGroup radioGroup, int i) {
        switch (rgVahan.indexOfChild(rgVahan.findViewById(i))) {
            case 0:
                vehicleNoInput.setVisibility(View.VISIBLE);
                chassisNoInput.setVisibility(View.GONE);
                engineNoInput.setVisibility(View.GONE);
                searchType = 0;
                vehicleNoInput.requestFocus();
                break;
            case 1:
                vehicleNoInput.setVisibility(View.GONE);
                chassisNoInput.setVisibility(View.VISIBLE);
                engineNoInput.setVisibility(View.GONE);
                chassisNoInput.requestFocus();
                searchType = 1;
                break;
            case 2:
                vehicleNoInput.setVisibility(View.GONE);
                chassisNoInput.setVisibility(View.GONE);
                engineNoInput.setVisibility(View.VISIBLE);
                searchType = 2;
                engineNoInput.requestFocus();
        }
    }

    /**
     * Checks only the field that matches searchType and ignores the hidden ones. On success the
     * dialog closes first, and then the trimmed value and the current searchType go to
     * trackVehicleByType. A searchType outside 0 to 2 does nothing.
     */
    private void onVehicleTrackClick(MaterialEditText vehicleNoInput, Dialog dialog, MaterialEditText chassisNoInput, MaterialEditText engineNoInput, View view) {
        if (searchType == 0) {
            if (TextUtils.isEmpty(vehicleNoInput.getText().toString().trim())) {
                vehicleNoInput.setError("Please enter vehicle Number.");
            } else if (!vehicleNoInput.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
                vehicleNoInput.setError("Please enter valid vehicle Number.");
            } else {
                // The value is read from the field after dismissal; a dismissed dialog's views
                // still hold their text, so the trimmed input is sent as entered.
                dialog.dismiss();
                trackVehicleByType(vehicleNoInput.getText().toString().trim(), searchType);
            }
        } else if (searchType == 1) {
            if (TextUtils.isEmpty(chassisNoInput.getText().toString().trim())) {
                chassisNoInput.setError("Please enter Chassis Number.");
            } else if (!chassisNoInput.getText().toString().trim().matches("^([A-Za-z]{2}[A-Za-z0-9]{14,18})$")) {
                chassisNoInput.setError("Please enter valid Chassis Number.");
            } else {
                dialog.dismiss();
                trackVehicleByType(chassisNoInput.getText().toString().trim(), searchType);
            }
        } else if (searchType == 2) {
            if (TextUtils.isEmpty(engineNoInput.getText().toString().trim())) {
                engineNoInput.setError("Please enter Engine Number.");
            } else if (!engineNoInput.getText().toString().trim().matches("^([A-Za-z0-9]{9,13})$")) {
                engineNoInput.setError("Please enter valid Engine Number.");
            } else {
                dialog.dismiss();
                trackVehicleByType(engineNoInput.getText().toString().trim(), searchType);
            }
        }
    }

    /**
     * Single-field variant used by the track vehicle dialog. It uses the same vehicle number
     * pattern, but a valid number goes to trackVehicleStatus rather than the document lookup.
     */
    private void onTrackVehicleClick(MaterialEditText vehicleNoInput, Dialog dialog, View view) {
        if (TextUtils.isEmpty(vehicleNoInput.getText().toString().trim())) {
            vehicleNoInput.setError("Please enter vehicle Number.");
        } else if (!vehicleNoInput.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
            vehicleNoInput.setError("Please enter valid vehicle Number.");
        } else {
            dialog.dismiss();
            trackVehicleStatus(vehicleNoInput.getText().toString().trim());
        }
    }

    /**
     * Asks the server for the user's last posted load and opens PostaLoad with it, prefilled if
     * one exists and blank otherwise. Unlike the other request methods, it shows the progress
     * dialog only when the activity is not finishing.
     */
    final void fetchPostedLoad() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // Every request body carries the stored login id and last login time. ApiRequestBuilder
        // shapes them into the body, and a false IsAuthorisedUser in the reply logs the user out.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject object = new ApiRequestBuilder().buildSessionRequest(loginId, lastLoginTime);

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.openLastLoadPosts, object);
        // enqueue runs the request in the background, and on Android Retrofit delivers onFailure
        // and onResponse on the main thread, which is why the callbacks can touch dialogs and
        // fragments directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable ex) {
                // The progress dialog is dismissed before the isAdded check so it does not stay on
                // screen after the fragment has gone. Once detached, the fragment shows no alert.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;
                // Order matters: SocketTimeoutException is a subclass of IOException, so it must
                // be tested first to get its own Connection Timeout title; any other IOException
                // falls to the third branch.
                if (ex instanceof SocketTimeoutException) {
                    // In every alert below, OK reruns this same method and dismisses the alert,
                    // while Cancel calls finishAffinity, which closes this activity and every
                    // activity below it in the task.
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            // A retry rebuilds the request from the current prefs values and shows
                            // the progress dialog again, so each retry is a fresh call.
                            fetchPostedLoad();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                } else if (ex instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            fetchPostedLoad();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                } else if (ex instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            fetchPostedLoad();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other failure puts its localized message into the alert title after
                    // "Network Error : ", so the user sees the raw exception text.
                    System.out.println("Network Error :: " + ex.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Network Error : " + ex.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            fetchPostedLoad();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;
                JsonObject respBody = response.body();
                // Only HTTP 200 is decoded. For other codes Retrofit leaves body() null, and that
                // branch does not read it.
                if (response.code() == 200) {
                    try {
                        // decryptResponse turns the body into a JSONObject. A missing key makes
                        // getBoolean or getString throw JSONException, which is only printed, so
                        // the dashboard stays unchanged and no message appears.
                        JSONObject respObj = new ApiRequestBuilder().decryptResponse(respBody);

                        if (respObj.getBoolean("IsValid")) {
                            if (respObj.getBoolean("IsAuthorisedUser")) {
                                // LoadPost arrives as a string holding JSON. An empty string or
                                // the literal text "null" means there is no earlier load, and the
                                // blank form below is used.
                                if (!respObj.getString("LoadPost").isEmpty() && !respObj.getString("LoadPost").equals("null")) {
                                    // The nested string is parsed on its own. Some source names
                                    // differ from the argument keys: DestinationNames fills
                                    // ToCity, and WeightValue fills Weight.
                                    JSONObject jsonObject = new JSONObject(respObj.getString("LoadPost"));
                                    Fragment fragment = new PostaLoad();
                                    Bundle args = new Bundle();
                                    args.putString("FromCity", jsonObject.getString("FromCity"));
                                    args.putString("FromCityId", jsonObject.getString("FromCityId"));
                                    args.putString("ToCity", jsonObject.getString("DestinationNames"));
                                    args.putString("ToCityId", jsonObject.getString("ToCityId"));
                                    args.putString("Weight", jsonObject.getString("WeightValue"));
                                    args.putString("WeightId", jsonObject.getString("WeightId"));
                                    args.putString("Material", jsonObject.getString("Material"));
                                    args.putString("MaterialId", jsonObject.getString("MaterialId"));
                                    args.putString("TruckType", jsonObject.getString("TruckType"));
                                    args.putString("TruckTypeId", jsonObject.getString("TruckTypeId"));
                                    args.putString("Date", jsonObject.getString("Date"));
                                    args.putString("TruckTypeCategoryId", jsonObject.getString("TruckTypeCategoryId"));
                                    fragment.setArguments(args);
                                    // Replaces whatever fills content_frame and adds the change to
                                    // the back stack, so Back returns to this dashboard. isAdded
                                    // was checked above, so requireActivity has an activity to
                                    // return.
                                    FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, fragment);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                } else {
                                    // Blank defaults: FromCityId, ToCityId, MaterialId and
                                    // TruckTypeId get "0", while WeightId and TruckTypeCategoryId
                                    // get an empty string. PostaLoad receives the same twelve keys
                                    // on both paths.
                                    Fragment fragment = new PostaLoad();
                                    Bundle args = new Bundle();
                                    args.putString("FromCity", "");
                                    args.putString("FromCityId", "0");
                                    args.putString("ToCity", "");
                                    args.putString("ToCityId", "0");
                                    args.putString("Weight", "");
                                    args.putString("WeightId", "");
                                    args.putString("Material", "");
                                    args.putString("MaterialId", "0");
                                    args.putString("TruckType", "");
                                    args.putString("TruckTypeId", "0");
                                    args.putString("Date", "");
                                    args.putString("TruckTypeCategoryId", "");
                                    fragment.setArguments(args);
                                    FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, fragment);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                            } else {
                                // A session the server rejects logs the user out, shows the
                                // server's message and closes every activity in the task.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, respObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            // A reply with IsValid false only shows the server's message, and the
                            // screen stays where it is.
                            Toast.makeText(activity, respObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 replies show the HTTP reason and code in the title, for example "Not
                    // Found - 404". The user gets the same choice as for a network failure: retry,
                    // or close the task.
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            fetchPostedLoad();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Posts e-way bill credentials for the company. The GST number is uppercased again for the
     * request body, and CompanyRegistrationCallback receives the values as passed, together with
     * this fragment. The progress dialog is shown without checking whether the activity is
     * finishing.
     */
    final void registerEWayBillUser(String userName, String password, String gstNumber) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject object = new ApiRequestBuilder().buildUserCredentialsRequest(loginId, lastLoginTime, userName, password, gstNumber.toUpperCase());

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.registerCompany, object);
        call.enqueue(new CompanyRegistrationCallback(this, userName, password, gstNumber));
    }

    /**
     * Builds the company registration form. A GST number fetched from the server is prefilled in
     * upper case; null leaves the field empty for the user to fill in.
     */
    private void showRegisterCompanyDialog(String gstNumber) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rigister_company);

        MaterialEditText userNameInput = dialog.findViewById(R.id.userName);
        MaterialEditText passwordInput = dialog.findViewById(R.id.password);
        MaterialEditText gstNumberInput = dialog.findViewById(R.id.gstNumber);
        // fetchGstAndRegister passes null when the server has no GST number, so this branch is
        // skipped in that case.
        if (gstNumber != null) {
            gstNumberInput.setText(gstNumber.toUpperCase());
        }

        Button btnRegister = dialog.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }

            // isValid becomes true as soon as any field fails, and true means stop: focus moves to
            // a failing field and nothing is sent. Every field is checked even after a failure, so
            // all errors appear at once. Focus lands on the last failing field in the order user
            // name, password, GST; with an empty user name and an empty GST number, focus goes to
            // GST.
            private void submitForm() {
                boolean isValid = false;
                // Old errors are cleared first so that a field fixed since the last attempt loses
                // its message.
                userNameInput.setError(null);
                passwordInput.setError(null);
                gstNumberInput.setError(null);

                View focusView = null;

                // Objects.requireNonNull throws NullPointerException if the field returns null
                // text instead of an empty value.
                if (TextUtils.isEmpty(Objects.requireNonNull(userNameInput.getText()).toString().trim())) {
                    userNameInput.setError("Please Enter E-Way Bill User Name");
                    focusView = userNameInput;
                    isValid = true;
                }
                if (TextUtils.isEmpty(Objects.requireNonNull(passwordInput.getText()).toString().trim())) {
                    passwordInput.setError("Please Enter E-Way Bill Password.");
                    focusView = passwordInput;
                    isValid = true;
                }
                if (TextUtils.isEmpty(Objects.requireNonNull(gstNumberInput.getText()).toString().trim())) {
                    gstNumberInput.setError("Please Enter GST Number.");
                    focusView = gstNumberInput;
                    isValid = true;
                } else if (!gstNumberInput.getText().toString().matches("^[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9a-zA-Z]{1}Z[0-9a-zA-Z]{1}$")) {
                    gstNumberInput.setError("Please Enter Valid GST Number.");
                    focusView = gstNumberInput;
                    isValid = true;

                }

                if (isValid) {
                    focusView.requestFocus();
                } else {
                    // Values are trimmed and the GST number uppercased before sending. The dialog
                    // closes as soon as the request is queued, not when it finishes.
                    registerEWayBillUser(userNameInput.getText().toString().trim(), passwordInput.getText().toString().trim(), gstNumberInput.getText().toString().trim().toUpperCase());
                    dialog.dismiss();
                }
            }
        });
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> onRegisterCancelClick(dialog, view));
        // Neither an outside touch nor Back closes the form; only Register with valid input or
        // Cancel does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens the non-cancelable driving licence form. Track runs validateDriverTrack, which starts
     * the lookup and closes the dialog only when both fields pass.
     */
    final void showKnowYourDriverDialog() {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_know_your_driver);

        MaterialEditText DLNoInput = dialog.findViewById(R.id.DLNo);
        MaterialEditText dobInput = dialog.findViewById(R.id.dateOfBirth);
        DateInputWatcher dateInputListener = new DateInputWatcher(dobInput);

        Button btnTrack = dialog.findViewById(R.id.btnTrack);
        btnTrack.setOnClickListener(view -> validateDriverTrack(DLNoInput, dobInput, dialog, view));
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> onDriverCancelClick(dialog, view));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * searchType is reset to 0 because the field outlives earlier dialogs. Without the reset, a
     * new dialog would check whichever identifier was chosen last time.
     */
    final void showKnowYourVehicleDialog() {

        searchType = 0;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_know_your_vehicle);

        MaterialEditText vehicleNoInput = dialog.findViewById(R.id.vehicleNo);
        MaterialEditText chassisNoInput = dialog.findViewById(R.id.chassisNo);
        MaterialEditText engineNoInput = dialog.findViewById(R.id.engineNo);

        RadioGroup rgVahan = dialog.findViewById(R.id.rgVahan);
        // The listener passes the group twice: rgVahan is used to find the checked button's
        // position, and the radioGroup argument is ignored.
        rgVahan.setOnCheckedChangeListener((radioGroup, i) -> onVehicleTypeChanged(rgVahan, vehicleNoInput, chassisNoInput, engineNoInput, radioGroup, i));

        Button btnTrack = dialog.findViewById(R.id.btnTrack);
        // Track checks the field chosen by searchType at the moment of the click.
        btnTrack.setOnClickListener(view -> onVehicleTrackClick(vehicleNoInput, dialog, chassisNoInput, engineNoInput, view));
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> onVehicleCancelClick(dialog, view));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Single-field vehicle form; a number that passes the check leads to trackVehicleStatus.
     */
    final void showTrackVehicleDialog() {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_track_vehicle);

        MaterialEditText vehicleNoInput = dialog.findViewById(R.id.vehicleNo);
        Button btnTrack = dialog.findViewById(R.id.btnTrack);
        btnTrack.setOnClickListener(view -> onTrackVehicleClick(vehicleNoInput, dialog, view));
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> onTrackCancelClick(dialog, view));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the address to the update email endpoint. ProfileUpdateCallback receives this
     * fragment, the address and the input view it came from.
     */
    final void sendVerificationEmail(String email, MaterialEditText emailInput) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject object = new ApiRequestBuilder().buildEmailCheckRequest(loginId, lastLoginTime, email);

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.updateEmail, object);
        call.enqueue(new ProfileUpdateCallback(this, email, emailInput));
    }

    /**
     * Entry point for every dashboard tile and for the reload in onActivityResult. It posts the
     * basic details request and hands caseId to PostLoginCallback, which also receives this
     * fragment.
     */
    final void loadDashboardData(int caseId) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject object = new ApiRequestBuilder().buildRequestedByRequest(loginId, lastLoginTime);

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.userBasicDetails, object);
        call.enqueue(new PostLoginCallback(this, caseId));
    }

    /**
     * Same request pattern against the wallet balance endpoint. The caseId is passed on to
     * CustomerDashboardFragment$PurchaseCheckCallback together with this fragment.
     */
    final void loadSummary(int caseId) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject object = new ApiRequestBuilder().buildUserAuthRequest(loginId, lastLoginTime);

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.walletBalanceByLoginId, object);
        call.enqueue(new CustomerDashboardFragment$PurchaseCheckCallback(this, caseId));
    }

    /**
     * Asks whether e-way bill credentials and a package exist, then routes on the flags in the
     * reply. It is reached through refreshSubscription and through its own retry buttons.
     */
    private void checkSubscriptionStatus() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject object = new ApiRequestBuilder().buildSessionCheckRequest(loginId, lastLoginTime);

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.isEWayCredentialsExist, object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable ex) {
                // isFinishing is checked before the dialog is dismissed, so the progress dialog is
                // left alone while the activity is going away.
                if (!activity.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;
                if (ex instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            checkSubscriptionStatus();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                } else if (ex instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            checkSubscriptionStatus();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                } else if (ex instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            checkSubscriptionStatus();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + ex.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Network Error : " + ex.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            checkSubscriptionStatus();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!activity.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;
                JsonObject respBody = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject respObj = new ApiRequestBuilder().decryptResponse(respBody);

                        if (respObj.getBoolean("IsValid")) {
                            if (respObj.getBoolean("IsAuthorisedUser")) {
                                // Routing rules, tested in order: an existing but expired package
                                // shows the expiry dialog; credentials plus an existing package
                                // open EWayBillActivity; no package opens EWayBillPromoActivity.
                                // What is left, an unexpired package without credentials, fetches
                                // the GST number for registration. For example, IsPackageExpire
                                // false, IsPackageExist true and IsCredentialExist false fail the
                                // first three tests and reach fetchGstAndRegister.
                                if (respObj.getBoolean("IsPackageExpire") && respObj.getBoolean("IsPackageExist")) {
                                    //Showing expired message.
                                    Dialog dialog = new Dialog(activity);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    // Buy Now opens ManageSubscriptionPackages and closes this
                                    // dialog, and Cancel only closes it. Back and outside touches
                                    // are disabled, so one of the two buttons must be pressed.
                                    dialog.setContentView(R.layout.dialog_demo);

                                    TextView info = dialog.findViewById(R.id.dialog_info);
                                    TextView heading = dialog.findViewById(R.id.header);
                                    heading.setText("Package Expire");
                                    info.setText("Your E-Way bill package was expired. Please click on buy now for purchase a package.");

                                    Button btnYes = dialog.findViewById(R.id.dialog_ok);
                                    btnYes.setText("Buy Now");
                                    btnYes.setOnClickListener(view -> {
                                        startActivity(new Intent(activity, ManageSubscriptionPackages.class));
                                        dialog.dismiss();
                                    });

                                    Button btnNo = dialog.findViewById(R.id.dialog_cancel);
                                    btnNo.setText("Cancel");
                                    btnNo.setOnClickListener(view -> dialog.dismiss());

                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else if (respObj.getBoolean("IsCredentialExist") && respObj.getBoolean("IsPackageExist")) {
                                    Intent intent = new Intent(activity, EWayBillActivity.class);
                                    startActivity(intent);
                                } else if (!respObj.getBoolean("IsPackageExist")) {
                                    Intent intent = new Intent(activity, EWayBillPromoActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Only an existing, unexpired package with no stored
                                    // credentials gets this far.
                                    fetchGstAndRegister();
                                }
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, respObj.getString("Message"), Toast.LENGTH_LONG).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, respObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            checkSubscriptionStatus();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Package-visible wrapper that lets other classes in app.broker start the private subscription
     * check.
     */
    final void refreshSubscription() {
        checkSubscriptionStatus();
    }

    /**
     * Looks a vehicle up on the fastag details endpoint.
     * CustomerDashboardFragment$TrackVehicleCallback receives the number together with this
     * fragment.
     */
    final void trackVehicleStatus(String vehicleNo) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject object = new ApiRequestBuilder().buildVehicleNumberRequest(loginId, lastLoginTime, vehicleNo);

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.fastagDetailsByVehicleNumber, object);
        call.enqueue(new CustomerDashboardFragment$TrackVehicleCallback(this, vehicleNo));
    }

    /**
     * Fetches the GST number stored for this login and then opens the company registration form
     * with it. Every failure alert here retries this method.
     */
    private void fetchGstAndRegister() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject object = new ApiRequestBuilder().buildRefreshRequest(loginId, lastLoginTime);

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.gstNumberByLoginId, object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable ex) {
                if (!activity.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (ex instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            fetchGstAndRegister();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                } else if (ex instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            fetchGstAndRegister();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                } else if (ex instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            fetchGstAndRegister();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + ex.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Network Error : " + ex.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            fetchGstAndRegister();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!activity.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                JsonObject respBody = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject respObj = new ApiRequestBuilder().decryptResponse(respBody);

                        if (respObj.getBoolean("IsValid")) {
                            if (respObj.getBoolean("IsAuthorisedUser")) {
                                String gstNumber = null;
                                // An empty or literal "null" GST value becomes Java null, which
                                // showRegisterCompanyDialog takes as leaving the field empty.
                                if (!respObj.getString("GstNumber").isEmpty() && !respObj.getString("GstNumber").equals("null")) {
                                    gstNumber = respObj.getString("GstNumber");
                                }
                                // The form opens whether or not a GST number was found; the user
                                // can type one in.
                                showRegisterCompanyDialog(gstNumber);
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, respObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, respObj.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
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
                            fetchGstAndRegister();
                            alert.dismissWithAnimation();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Sends the licence number and converted birth date to the sarathi details endpoint.
     * DriverLicenseCallback receives both values with this fragment.
     */
    final void trackDriverLicense(String licenseNo, String dobString) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject object = new ApiRequestBuilder().buildDlVerificationRequest(loginId, lastLoginTime, licenseNo, dobString);

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.sarathiDetails, object);
        call.enqueue(new DriverLicenseCallback(this, licenseNo, dobString));
    }

    /**
     * Sends a vehicle, chassis or engine number to the vahaan document lookup, tagged with a
     * one-letter kind: 0 gives "V", 1 gives "C", 2 gives "E", and any other value an empty string.
     * The searchType parameter shadows the field of the same name, and the parameter is what goes
     * to CustomerDashboardFragment$VehicleDetailsCallback.
     */
    final void trackVehicleByType(String vehicleChasisEngineNo, int searchType) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String searchStringType = "";
        if (searchType == 0) {
            searchStringType = "V";
        } else if (searchType == 1) {
            searchStringType = "C";
        } else if (searchType == 2) {
            searchStringType = "E";
        }

        JsonObject object = new ApiRequestBuilder().buildDocumentNumberRequest(loginId, lastLoginTime, vehicleChasisEngineNo, searchStringType);

        ApiClient client = ApiClient.getInstance();
        final ApiService apiService = client.service(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.vahaanDetailsByDocumentNumber, object);
        call.enqueue(new CustomerDashboardFragment$VehicleDetailsCallback(this, vehicleChasisEngineNo, searchType));
    }

    /**
     * Class for displaying a dialog for resending email to the email id
     */
    class ResendEmailDialog extends Dialog {
        Context context;
        Button sendButton, cancelButton;
        MaterialEditText emailInput;
        String emailAddress;

        /**
         * Non-static inner class, so it reads and writes the fragment's email field and calls
         * sendVerificationEmail on the enclosing fragment. The address given here is placed in the
         * input when the dialog is created.
         */
        public ResendEmailDialog(Context context, String emailAddress) {
            super(context);
            this.context = context;
            this.emailAddress = emailAddress;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.resend_email_popup);

            sendButton = findViewById(R.id.btnSubmit);
            cancelButton = findViewById(R.id.btnCancel);
            // Clears the fragment's shared email field each time this dialog is created, so a
            // value from an earlier submission does not linger.
            email = null;

            emailInput = findViewById(R.id.etEmailId);
            emailInput.setText(emailAddress);

            cancelButton.setOnClickListener(this::onCancelClick);
            sendButton.setOnClickListener(this::onSubmitClick);
        }

        /**
         * isValid is true when a check fails, and only false lets the request go out. The dialog
         * is not dismissed here: it stays open while the request runs, and the input view is
         * passed on to the callback.
         */
        private void onSubmitClick(View v) {
            boolean isValid = false;

            if (TextUtils.isEmpty(Objects.requireNonNull(emailInput.getText()).toString().trim())) {
                emailInput.setError(getString(R.string.please_provide_email_address));
                isValid = true;
            } else if (!emailInput.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
                emailInput.setError(getString(R.string.please_provide_valid_email_address));
                isValid = true;
            }

            if (!isValid) {
                email = emailInput.getText().toString();
                sendVerificationEmail(email, emailInput);
            }
        }

        /**
         * Cancel does more than close the dialog: finishAffinity closes this activity and every
         * one below it in the task.
         */
        private void onCancelClick(View v) {
            activity.finishAffinity();
        }
    }

    /**
     * Class for displaying a dialog for submitting email id
     */
    class SubmitEmailDialog extends Dialog {
        Context context;
        Button sendButton, cancelButton;
        MaterialEditText emailInput;

        /**
         * Same flow as ResendEmailDialog, but the input starts empty because no address is passed
         * in.
         */
        public SubmitEmailDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.submit_email_popup);

            sendButton = findViewById(R.id.btnSubmit);
            cancelButton = findViewById(R.id.btnCancel);
            // Resets the fragment's email field on creation, as ResendEmailDialog does.
            email = null;

            emailInput = findViewById(R.id.etEmailId);

            cancelButton.setOnClickListener(this::onCancelClick);
            sendButton.setOnClickListener(this::onSubmitClick);
        }

        /**
         * Same checks and pattern as ResendEmailDialog: an error leaves the dialog open with a
         * message, and a valid address is stored in the fragment's email field and sent.
         */
        private void onSubmitClick(View v) {
            boolean isValid = false;

            if (TextUtils.isEmpty(Objects.requireNonNull(emailInput.getText()).toString().trim())) {
                emailInput.setError(getString(R.string.please_provide_email_address));
                isValid = true;
            } else if (!emailInput.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
                emailInput.setError(getString(R.string.please_provide_valid_email_address));
                isValid = true;
            }

            if (!isValid) {
                email = emailInput.getText().toString();
                sendVerificationEmail(email, emailInput);
            }
        }

        /**
         * Closes the whole task, not just this dialog, so an email cannot be skipped from here.
         */
        private void onCancelClick(View v) {
            activity.finishAffinity();
        }
    }
}
