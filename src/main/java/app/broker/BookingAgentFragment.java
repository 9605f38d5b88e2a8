/*
 * Builds a booking-agent home screen with two switchable panels of section tiles and a row of
 * utility tiles, and runs the network flows that those tiles and dialogs start. Each tile click
 * stores a numeric section code and calls openSectionPage, which posts a session request and
 * passes the code to a response handler. Other flows check the E-Way bill package and credentials,
 * prefill a load post, update an email address, or look up vehicle and driver records. Every
 * request reads the session from AppUtil.prefs, shows the one shared progressDialog and enqueues a
 * Retrofit call whose callback dismisses it and either shows results or shows an error dialog
 * offering retry or exit.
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

import androidx.annotation.NonNull;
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
import com.android.volley.NoConnectionError;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.widget.ImageView;
import in.EvriVio.FreightIndia.utils.RoundedImageView;
import dialog.AlertDialogBuilder.DialogButtonListener;

public class BookingAgentFragment extends Fragment {
    static {
        // Runs once, when the class is first initialised; if the "native-lib" library cannot be
        // found, System.loadLibrary throws UnsatisfiedLinkError and the class fails to load.
        System.loadLibrary("native-lib");
    }

    /**
     * Host activity, assigned in onCreateView through getActivity(). Every request, dialog and
     * callback in this class builds on it, so all of them assume onCreateView has already run.
     */
    Activity activity = null;
    /**
     * One spinner shared by every request method. Each method creates it on first use and reuses
     * it after that, so overlapping requests share a single dialog and whichever callback runs
     * first dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * The dark and light header views act as tabs. showBookPanel and switchToFindPanel keep
     * exactly one pair of content and header layouts visible, either book or find, and set the
     * other pair to GONE.
     */
    LinearLayout bookLoadDarkLayout;
    LinearLayout findLoadDarkLayout;
    TextView bookLoadDark;
    TextView findLoadDark;
    TextView bookLoadLight;
    TextView findLoadLight;
    LinearLayout bookLoadLayout, findLoadLayout;

    /**
     * Panel tiles. The first six open find-panel sections with codes 6 to 11 in the order listed,
     * and the last five open book-panel sections with codes 1 to 5 in the order listed.
     */
    RelativeLayout loadBoardSection, acceptedQuotationSection, quotationHistorySection,
            manageTruckSection, manageTruckDocumentSection, myTripSection, bookLoadSection, receivedQuotationSection,
            bookedLoadsSection, currentBookingSection, favPointsSection;
    /**
     * Utility tiles, each a plain view and a "1" variant. In declaration order they map to codes
     * 12 to 19: wayBill, wayBill1, trackYourLoad, trackYourLoad1, knowYourDriver, knowYourDriver1,
     * knowYourVehicle, knowYourVehicle1.
     */
    RelativeLayout wayBillSection;
    RelativeLayout wayBill1Section;
    RelativeLayout trackYourLoadSection;
    RelativeLayout trackYourLoad1Section;
    RelativeLayout knowYourDriverSection;
    RelativeLayout knowYourDriver1Section;
    RelativeLayout knowYourVehicleSection;
    RelativeLayout knowYourVehicle1Section;

    /**
     * Holds the context received in onAttach and is set back to null in onDetach, so it is
     * non-null only while the fragment is attached.
     */
    Context context;

    /**
     * Read once by each onCreateView. A true value shows the find panel and is reset to false
     * straight away, so only the first view created after a find-panel tile click opens on that
     * panel; later views open on the book panel.
     */
    boolean showFindPanel = false;
    /**
     * The KYC link; its touch listener calls AppUtil.openKycDocuments with the host activity.
     */
    TextView kycLink;

    // showFindPanel flag determines which panel is default to show.


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Stored separately from the activity field, which is only assigned later, in
        // onCreateView.
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referring to its old host after detachment.
        this.context = null;
    }


    /**
     * Inflates the layout. Only when AppUtil.setLocale reports success does it set the title, make
     * sure the shared preferences manager exists, look up each header, tile and utility view,
     * choose the starting panel and attach every click handler. When setLocale returns false, the
     * inflated view is returned with no listeners, and activity is the only field assigned.
     */
    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.updated_section_divide_booking_agent, container, false);
        this.activity = getActivity();
        // requireActivity() throws IllegalStateException when the fragment has no host, so this
        // line also requires the fragment to be attached.
        boolean isLocaleSet = AppUtil.setLocale(requireActivity());
        if (isLocaleSet) {
            if (this.activity != null) {
                this.activity.setTitle(this.activity.getString(R.string.application_name));
            }

            // AppUtil.prefs is a static field shared across the app. Creating it here when it is
            // missing means every request method below can read the login id and last login time
            // from it.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }
            kycLink = rootView.findViewById(R.id.kyc_link);

            // A touch listener is called for every MotionEvent it receives (down, move and up),
            // not once per click. Returning false leaves the event unconsumed, so the view's own
            // touch handling still runs.
            kycLink.setOnTouchListener((view, motionEvent) -> {
                AppUtil.openKycDocuments(activity);
               return false;
            });

            bookLoadDarkLayout = (LinearLayout) rootView.findViewById(R.id.BookLoadDarkLL);
            findLoadDarkLayout = (LinearLayout) rootView.findViewById(R.id.FindLoadDarkLL);
            bookLoadDark = (TextView) rootView.findViewById(R.id.book_load_dark);
            findLoadDark = (TextView) rootView.findViewById(R.id.find_load_dark);
            bookLoadLight = (TextView) rootView.findViewById(R.id.book_load_light);
            findLoadLight = (TextView) rootView.findViewById(R.id.find_load_light);
            bookLoadLayout = (LinearLayout) rootView.findViewById(R.id.bookLoadLL);
            findLoadLayout = (LinearLayout) rootView.findViewById(R.id.findLoadLL);

            loadBoardSection = rootView.findViewById(R.id.sectionLoadBoard);
            acceptedQuotationSection = rootView.findViewById(R.id.sectionAcceptedQuotation);
            quotationHistorySection = rootView.findViewById(R.id.sectionQuotationHistory);
            manageTruckSection = rootView.findViewById(R.id.sectionManageTruck);
            manageTruckDocumentSection = rootView.findViewById(R.id.sectionManageTruckDocument);
            myTripSection = rootView.findViewById(R.id.sectionMyTrip);

            bookLoadSection = rootView.findViewById(R.id.sectionBookLoad);
            receivedQuotationSection = rootView.findViewById(R.id.sectionReceivedQuotation);
            bookedLoadsSection = rootView.findViewById(R.id.sectionBookedLoads);
            currentBookingSection = rootView.findViewById(R.id.sectionCurrentBooking);
            favPointsSection = rootView.findViewById(R.id.sectionFavPoints);

            // Chooses the starting panel. The find-panel tiles set showFindPanel before sending
            // their request, so a view created after one of those clicks opens on the find panel.
            if (showFindPanel) {
                bookLoadLayout.setVisibility(View.GONE);
                bookLoadDarkLayout.setVisibility(View.GONE);
                findLoadLayout.setVisibility(View.VISIBLE);
                findLoadDarkLayout.setVisibility(View.VISIBLE);
                showFindPanel = false;
            } else {
                bookLoadLayout.setVisibility(View.VISIBLE);
                bookLoadDarkLayout.setVisibility(View.VISIBLE);
                findLoadLayout.setVisibility(View.GONE);
                findLoadDarkLayout.setVisibility(View.GONE);
            }

            // The header taps only change visibility. They send no request and do not touch
            // showFindPanel, so a panel chosen by hand is not remembered when the view is created
            // again.
            findLoadLight.setOnClickListener(this::switchToFindPanel);
            bookLoadLight.setOnClickListener(this::showBookPanel);
            // Every tile handler follows one pattern: it stores its section code in pendingAction,
            // then calls openSectionPage with the same code, which shows the spinner and sends a
            // request.
            bookLoadSection.setOnClickListener(this::onBookLoadClick);
            receivedQuotationSection.setOnClickListener(this::onReceivedQuotationClick);
            bookedLoadsSection.setOnClickListener(this::onBookedLoadsClick);
            currentBookingSection.setOnClickListener(this::onCurrentBookingClick);
            favPointsSection.setOnClickListener(this::onFavPointsClick);

            loadBoardSection.setOnClickListener(this::onLoadBoardClick);
            acceptedQuotationSection.setOnClickListener(this::onAcceptedQuotationClick);
            quotationHistorySection.setOnClickListener(this::onQuotationHistoryClick);
            manageTruckSection.setOnClickListener(this::onManageTruckClick);
            manageTruckDocumentSection.setOnClickListener(this::onManageTruckDocumentClick);
            myTripSection.setOnClickListener(this::onMyTripClick);
            wayBillSection = rootView.findViewById(R.id.rlWayBill);
            wayBill1Section = rootView.findViewById(R.id.rlWayBill1);
            trackYourLoadSection = rootView.findViewById(R.id.rlTrackYourLoad);
            knowYourDriverSection = rootView.findViewById(R.id.rlKnowYourDriver);
            knowYourVehicleSection = rootView.findViewById(R.id.rlKnowYourVehicle);
            trackYourLoad1Section = rootView.findViewById(R.id.rlTrackYourLoad1);
            knowYourDriver1Section = rootView.findViewById(R.id.rlKnowYourDriver1);
            knowYourVehicle1Section = rootView.findViewById(R.id.rlKnowYourVehicle1);

            // The utility tiles are wired the same way as the panel tiles, with codes 12 to 19;
            // none of them sets showFindPanel.
            wayBillSection.setOnClickListener(this::onWayBillClick);
            wayBill1Section.setOnClickListener(this::onWayBill1Click);
            trackYourLoadSection.setOnClickListener(this::onTrackYourLoadClick);
            trackYourLoad1Section.setOnClickListener(this::onTrackYourLoad1Click);
            knowYourDriverSection.setOnClickListener(this::onKnowYourDriverClick);
            knowYourDriver1Section.setOnClickListener(this::onKnowYourDriver1Click);
            knowYourVehicleSection.setOnClickListener(this::onKnowYourVehicleClick);
            knowYourVehicle1Section.setOnClickListener(this::onKnowYourVehicle1Click);
        }
        return rootView;
    }

    /**
     * Section code of the last tile tapped: 1–5 for book-panel tiles, 6–11 for find-panel tiles,
     * 12–19 for utility tiles. It starts at 0 and is written just before openSectionPage receives
     * the same value.
     */
    int pendingAction = 0;

    // ─── Find panel sections ───
    private void onLoadBoardClick(View view) {
        // The find-panel handlers also set showFindPanel, so the next onCreateView restores the
        // find panel instead of the default book panel.
        pendingAction = 6;
        showFindPanel = true;
        openSectionPage(6);
    }

    private void onAcceptedQuotationClick(View view) {
        pendingAction = 7;
        showFindPanel = true;
        openSectionPage(7);
    }

    private void onQuotationHistoryClick(View view) {
        // This handler sets the flag before the code, unlike its neighbours; the order has no
        // effect because both are plain field writes made before the request.
        showFindPanel = true;
        pendingAction = 8;
        openSectionPage(8);

    }

    private void onManageTruckClick(View view) {
        showFindPanel = true;
        pendingAction = 9;
        openSectionPage(9);
    }

    private void onManageTruckDocumentClick(View view) {
        showFindPanel = true;
        pendingAction = 10;
        openSectionPage(10);
    }

    private void onMyTripClick(View view) {
        showFindPanel = true;
        pendingAction = 11;
        openSectionPage(11);
    }

    // ─── Book panel sections ───
    private void onBookLoadClick(View view) {
        // The book-panel handlers leave showFindPanel as it is. It is already false unless a
        // find-panel tile set it and no view has been created since.
        pendingAction = 1;
        openSectionPage(1);
    }

    private void onReceivedQuotationClick(View view) {
        pendingAction = 2;
        openSectionPage(2);
    }

    private void onBookedLoadsClick(View view) {
        pendingAction = 3;
        openSectionPage(3);
    }

    private void onCurrentBookingClick(View view) {
        pendingAction = 4;
        openSectionPage(4);
    }

    private void onFavPointsClick(View view) {
        pendingAction = 5;
        openSectionPage(5);
    }


    // ─── Utility Section ───
    private void onWayBillClick(View view) {
        // The utility handlers open no dialog themselves. They only pass codes 12 to 19 through
        // openSectionPage, like the panel tiles do.
        pendingAction = 12;
        openSectionPage(12);
    }
    private void onWayBill1Click(View view) {
        pendingAction = 13;
        openSectionPage(13);
    }
    private void onTrackYourLoadClick(View view){
        pendingAction = 14;
        openSectionPage(14);
    }
    private void onTrackYourLoad1Click(View view){
        pendingAction = 15;
        openSectionPage(15);
    }
    private void onKnowYourDriverClick(View view){
        pendingAction = 16;
        openSectionPage(16);
    }
    private void onKnowYourDriver1Click(View view){
        pendingAction = 17;
        openSectionPage(17);
    }
    private void onKnowYourVehicleClick(View view){
        pendingAction = 18;
        openSectionPage(18);
    }
    private void onKnowYourVehicle1Click(View view){
        pendingAction = 19;
        openSectionPage(19);
    }

    // ─── Panel switchers ───
    private void showBookPanel(View view) {
        // Same visibility state as the else-branch of onCreateView: book layouts visible, find
        // layouts gone.
        bookLoadLayout.setVisibility(View.VISIBLE);
        bookLoadDarkLayout.setVisibility(View.VISIBLE);
        findLoadLayout.setVisibility(View.GONE);
        findLoadDarkLayout.setVisibility(View.GONE);
    }

    private void switchToFindPanel(View view) {
        // Same visibility state as the showFindPanel branch of onCreateView, but the flag is left
        // unchanged.
        bookLoadLayout.setVisibility(View.GONE);
        bookLoadDarkLayout.setVisibility(View.GONE);
        findLoadLayout.setVisibility(View.VISIBLE);
        findLoadDarkLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Acts only on request code 9, whatever the resultCode or data. It reruns the section request
     * with code 0, a code that no tile handler uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 9) {
                openSectionPage(0);
            }
    }

    /**
     * State for the two email dialogs. email is reset to null whenever either dialog is created,
     * and is set only after the entered address passes both checks on Submit.
     */
    SubmitEmailDialog submitEmailDialog;
    ResendEmailDialog resendEmailDialog;
    String email = null;

    /**
     * Popup with no title that asks for an email address. Cancel ends the whole task. Submit
     * validates the input and, if it passes, stores the address in the fragment's email field and
     * calls resendEmailVerification.
     */
    class SubmitEmailDialog extends Dialog {
        Button submitButton, cancelButton;
        Context dialogContext;
        MaterialEditText emailInput;

        public SubmitEmailDialog(Context context) {
            super(context);
            this.dialogContext = context;
        }

        private void onCancelClick(View view) {
            // finishAffinity closes this activity and every activity below it in the current task
            // that shares its affinity, so refusing the dialog leaves the app.
            activity.finishAffinity();
        }

        private void onSubmitClick(View view) {
            boolean cancel = true;
            // The blank check trims the text, and the format is checked only when the blank check
            // passes, so each tap sets at most one error message.
            if (TextUtils.isEmpty(Objects.requireNonNull(emailInput.getText()).toString().trim())) {
                emailInput.setError(getString(R.string.please_provide_email_address));
            } else if (!emailInput.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
                emailInput.setError(getString(R.string.please_provide_valid_email_address));
            } else {
                cancel = false;
            }
            if (!cancel) {
                // The untrimmed text is stored and sent; it cannot contain spaces because the
                // pattern rejects them.
                email = emailInput.getText().toString();
                resendEmailVerification(email, emailInput);
            }

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.submit_email_popup);

            submitButton = (Button) findViewById(R.id.btnSubmit);
            cancelButton = (Button) findViewById(R.id.btnCancel);
            // The inner class declares no email field, so this clears the fragment's field and
            // drops any address entered earlier.
            email = null;
            emailInput = (MaterialEditText) findViewById(R.id.etEmailId);
            cancelButton.setOnClickListener(this::onCancelClick);
            submitButton.setOnClickListener(this::onSubmitClick);
        }
    }

    /**
     * Works like SubmitEmailDialog, but with its own layout and an input pre-filled with the
     * address given to the constructor. Cancel also ends the whole task.
     */
    class ResendEmailDialog extends Dialog {
        Button submitButton, cancelButton;
        Context dialogContext;
        MaterialEditText emailInput;
        String prefilledEmail;

        public ResendEmailDialog(Context context, String prefilledEmail) {
            super(context);
            this.dialogContext = context;
            this.prefilledEmail = prefilledEmail;
        }

        private void onCancelClick(View view) {
            activity.finishAffinity();
        }

        private void onSubmitClick(View view) {
            boolean cancel = true;
            if (TextUtils.isEmpty(Objects.requireNonNull(emailInput.getText()).toString().trim())) {
                emailInput.setError(getString(R.string.please_provide_email_address));
            } else if (!emailInput.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
                emailInput.setError(getString(R.string.please_provide_valid_email_address));
            } else {
                cancel = false;
            }
            if (!cancel) {
                // Qualified explicitly with BookingAgentFragment.this; it is the same fragment
                // field that SubmitEmailDialog writes.
                BookingAgentFragment.this.email = emailInput.getText().toString();
                resendEmailVerification(BookingAgentFragment.this.email, emailInput);
            }

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.resend_email_popup);

            submitButton = (Button) findViewById(R.id.btnSubmit);
            cancelButton = (Button) findViewById(R.id.btnCancel);
            BookingAgentFragment.this.email = null;

            emailInput = (MaterialEditText) findViewById(R.id.etEmailId);
            // A null prefilledEmail leaves the field empty, because TextView treats null text as
            // empty.
            emailInput.setText(prefilledEmail);
            cancelButton.setOnClickListener(this::onCancelClick);
            submitButton.setOnClickListener(this::onSubmitClick);
        }
    }


    /**
     * Fetches the user's last load post and opens PostaLoad in content_frame, prefilled from that
     * post or with blank defaults when there is none. Retry and exit dialogs cover non-200 replies
     * and transport failures. In both callbacks the spinner is dismissed before the isAdded check,
     * so it goes away even after the fragment is removed; the callback then returns without
     * touching the activity.
     */
    final void checkLoadPostStatus() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The spinner is not shown while the activity is finishing. The request below is sent
        // either way.
        if (!requireActivity().isFinishing())
            progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildSessionRequest(loginId, lastLoginTime);

        // Retrofit's enqueue runs the call off the main thread and, on Android, delivers
        // onResponse and onFailure on the main thread, so the callbacks can touch views directly.
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.openLastLoadPosts, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Once past this check the fragment is attached, so the requireActivity() calls in
                // the branches below do not throw.
                if (!isAdded()) return;
                // Retrofit returns a null body for non-2xx replies; the body is read only on the
                // 200 path below.
                JsonObject callBack = response.body();
                if (response.code() == 200) {

                    try {
                        // decryptResponse turns the reply into an org.json object. Any missing key
                        // read below with getBoolean or getString throws JSONException, which is
                        // only printed, so a malformed reply leaves the user on this screen with
                        // no message.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(callBack);
                        // The same gate is used by every handler in this class: IsValid false
                        // shows the server Message; IsValid true with IsAuthorisedUser false logs
                        // out, shows Message and ends the task; only both true goes on.
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // LoadPost arrives as a string. An empty string and the literal
                                // text "null" both mean there is no previous post and lead to the
                                // same blank PostaLoad arguments; any other value is parsed as a
                                // JSON object.
                                if (!jsonObject.getString("LoadPost").isEmpty()) {
                                    if (!jsonObject.getString("LoadPost").equals("null")) {
                                        // Server fields are renamed for PostaLoad:
                                        // DestinationNames becomes ToCity and WeightValue becomes
                                        // Weight, while the other keys keep their names. Each key
                                        // is required, so one missing key stops navigation through
                                        // a JSONException.
                                        JSONObject loadPost = new JSONObject(jsonObject.getString("LoadPost"));
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FromCity", loadPost.getString("FromCity"));
                                        bundle.putString("FromCityId", loadPost.getString("FromCityId"));
                                        bundle.putString("ToCity", loadPost.getString("DestinationNames"));
                                        bundle.putString("ToCityId", loadPost.getString("ToCityId"));
                                        bundle.putString("Weight", loadPost.getString("WeightValue"));
                                        bundle.putString("WeightId", loadPost.getString("WeightId"));
                                        bundle.putString("Material", loadPost.getString("Material"));
                                        bundle.putString("MaterialId", loadPost.getString("MaterialId"));
                                        bundle.putString("TruckType", loadPost.getString("TruckType"));
                                        bundle.putString("TruckTypeId", loadPost.getString("TruckTypeId"));
                                        bundle.putString("Date", loadPost.getString("Date"));
                                        bundle.putString("TruckTypeCategoryId", loadPost.getString("TruckTypeCategoryId"));

                                        // replace swaps whatever is in content_frame for
                                        // PostaLoad. addToBackStack(null) lets Back return to this
                                        // fragment, and its view is then rebuilt through
                                        // onCreateView.
                                        Fragment fragment = new PostaLoad();
                                        fragment.setArguments(bundle);
                                        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.replace(R.id.content_frame, fragment);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    } else {
                                        // Blank form: the id fields default to "0", except
                                        // WeightId and TruckTypeCategoryId, which default to empty
                                        // strings, the same as the branch below.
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
                                        Fragment fragment = new PostaLoad();
                                        fragment.setArguments(bundle);
                                        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.replace(R.id.content_frame, fragment);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                } else {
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
                                    Fragment fragment = new PostaLoad();
                                    fragment.setArguments(bundle);
                                    FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.content_frame, fragment);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            } else {
                                // For an unauthorised session, logout runs before the toast and
                                // finishAffinity, so the stored session is cleared even though the
                                // task is closing.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            // For an invalid request only the server message is shown; there is no
                            // navigation and no retry.
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // For a non-200 status the title shows the HTTP reason phrase and code, e.g.
                    // "Not Found - 404". Confirm reruns this method and closes the dialog; Cancel
                    // ends the task.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setContentText(activity.getString(R.string.error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // The retry calls the whole method again, so the shared spinner is
                            // shown again before the new request is sent.
                            checkLoadPostStatus();
                            builder.close();
                        }
                    });
                    builder.show();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Every transport failure here gets the same generic dialog; there are no separate
                // titles per exception type as in the E-Way bill handlers.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                builder.setTitleText(activity.getString(R.string.error));
                builder.setContentText(activity.getString(R.string.error_msg));
                builder.setConfirmText(activity.getString(R.string.ok));
                builder.setCancelText(activity.getString(R.string.cancel));
                builder.showCancelButton(true);
                builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                    }
                });
                builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        checkLoadPostStatus();
                        builder.close();
                    }
                });
                builder.show();

            }
        });

    }

    /**
     * Lookup kind for the know-your-vehicle dialog: 0 for vehicle number, 1 for chassis number, 2
     * for engine number. It is reset to 0 each time that dialog opens and is passed as the type to
     * trackVehicleByTypeNumber.
     */
    int selectedVehicleType = 0;

    /**
     * Fetches the GST number stored for this login and opens the company-registration dialog with
     * it. checkEwayBillPackage calls it when a package exists but no credentials do.
     */
    private void checkEwayBillCredentials() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        // Unlike checkLoadPostStatus, the spinner is shown without checking whether the activity
        // is finishing.
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildRefreshRequest(loginId, lastLoginTime);

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.gstNumberByLoginId, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner is not dismissed while the activity is finishing. There is no
                // isAdded check in this callback, so the rest of the handler runs even after the
                // fragment has been removed.
                if (!activity.isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                JsonObject callBack = response.body();
                if (response.code() == 200) {

                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(callBack);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // GstNumber counts as absent when it is empty or the literal
                                // string "null"; the registration dialog then opens with a blank
                                // GST field.
                                String gstNumber = !jsonObject.getString("GstNumber").isEmpty() && !jsonObject.getString("GstNumber").equals("null") ? jsonObject.getString("GstNumber") : null;
                                showRegisterCompanyDialog(gstNumber);
                            } else {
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
                    // Non-200 status: the same retry or exit dialog as in checkLoadPostStatus, but
                    // the retry reruns the GST fetch.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setContentText(activity.getString(R.string.error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillCredentials();
                            builder.close();
                        }
                    });
                    builder.show();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!activity.isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }


                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch to get its own "Connection Timeout" title.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setContentText(activity.getString(R.string.error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillCredentials();
                            builder.close();
                        }
                    });
                    builder.show();

                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // NoConnectionError is a Volley type, not an IOException, so it needs its own
                    // test; it shares the internet-error wording with the IOException branch.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(activity.getString(R.string.internet_error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillCredentials();
                            builder.close();
                        }
                    });
                    builder.show();

                } else if (t instanceof IOException) {
                    // Any other IOException, such as an unknown host or a refused connection,
                    // lands here with the internet-error message.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(activity.getString(R.string.internet_error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillCredentials();
                            builder.close();
                        }
                    });
                    builder.show();

                } else if (call.isCanceled()) {
                    // A cancelled call is only logged to standard output; no dialog is shown, and
                    // the spinner has already been dealt with above.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any remaining throwable shows t.getLocalizedMessage() in the title. That
                    // message may be null, and string concatenation then writes the word "null".
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setContentText(activity.getString(R.string.error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillCredentials();
                            builder.close();
                        }
                    });
                    builder.show();
                }

            }
        });

    }

    /**
     * Collects the E-Way bill user name, password and GST number, and pre-fills the GST field in
     * upper case when one was supplied. Register validates all three fields and keeps the dialog
     * open on any error; otherwise it sends the trimmed values with the GST in upper case, then
     * dismisses. Outside taps and Back are disabled, so only Register or Cancel closes the dialog.
     */
    private void showRegisterCompanyDialog(String gstin) {
        Dialog alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_rigister_company);

        MaterialEditText userNameInput = (MaterialEditText) alertDialog.findViewById(R.id.userName);
        MaterialEditText passwordInput = (MaterialEditText) alertDialog.findViewById(R.id.password);
        MaterialEditText gstInput = (MaterialEditText) alertDialog.findViewById(R.id.gstNumber);
        if (gstin != null) {
            gstInput.setText(gstin.toUpperCase());
        }
        Button btnRegister = (Button) alertDialog.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors from an earlier tap are cleared first, so only the current problems are
                // shown.
                userNameInput.setError(null);
                passwordInput.setError(null);
                gstInput.setError(null);
                boolean cancel = false;
                View focusView = null;
                // All three checks run with no early exit, so several errors can show at once, and
                // focusView ends on the last failing field in the order user name, password, GST.
                // Example: blank user name and blank password with a valid GST shows both errors
                // and moves focus to the password.
                if (TextUtils.isEmpty(Objects.requireNonNull(userNameInput.getText()).toString().trim())) {
                    userNameInput.setError("Please Enter E-Way Bill User Name");
                    focusView = userNameInput;
                    cancel = true;
                }
                if (TextUtils.isEmpty(Objects.requireNonNull(passwordInput.getText()).toString().trim())) {
                    passwordInput.setError("Please Enter E-Way Bill Password.");
                    focusView = passwordInput;
                    cancel = true;
                }
                if (TextUtils.isEmpty(Objects.requireNonNull(gstInput.getText()).toString().trim())) {
                    gstInput.setError("Please Enter GST Number.");
                    focusView = gstInput;
                    cancel = true;
                } else {
                    // GST pattern, 15 characters: 2 digits, 5 letters, 4 digits, 1 letter, 1
                    // character from 1–9 or a letter, an upper-case Z, then 1 letter or digit;
                    // "27ABCDE1234F1Z5" passes. Other letters may be lower case. The untrimmed
                    // text is tested, so surrounding spaces fail.
                    if (!gstInput.getText().toString().matches("^[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9a-zA-Z]{1}Z[0-9a-zA-Z]{1}$")) {
                        gstInput.setError("Please Enter Valid GST Number.");
                        focusView = gstInput;
                        cancel = true;
                    }
                }

                if (cancel) {
                    // focusView is non-null here, because every path that sets cancel also sets
                    // it.
                    focusView.requestFocus();
                } else {
                    // The dialog is dismissed only after registerEwayBillUser has started the
                    // request and shown the spinner.
                    registerEwayBillUser(userNameInput.getText().toString().trim(), passwordInput.getText().toString().trim(), gstInput.getText().toString().trim().toUpperCase());
                    alertDialog.dismiss();
                }
            }
        });

        Button btnCancel = (Button) alertDialog.findViewById(R.id.btnCancel);
        // Cancel only dismisses. Unlike Cancel in the email dialogs, it neither sends a request
        // nor ends the task.
        btnCancel.setOnClickListener((view) -> dismissCompanyDialog(alertDialog, view));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    private static void dismissCompanyDialog(Dialog alertDialog, View view) {
        alertDialog.dismiss();
    }


    /**
     * Posts the E-Way bill user name, password and GST, together with the session values, to the
     * company-registration endpoint. The GST is upper-cased again here, so callers need not do it.
     */
    final void registerEwayBillUser(String username, String password, String gstin) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildUserCredentialsRequest(loginId, lastLoginTime, username, password, gstin.toUpperCase());

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.registerCompany, jsonObject);
        // EwayCompanyCallback gets this fragment and all three credentials, so whatever it does
        // next can use them without reading the dialog.
        call.enqueue(new EwayCompanyCallback(this, username, password, gstin));

    }

    /**
     * Common entry point for every tile and for onActivityResult. It posts the user-basic-details
     * request with the session values and passes the section code, together with this fragment, to
     * AuthResponseHandler. The handler decides where each code leads; this method only shows the
     * spinner and sends the request.
     */
    final void openSectionPage(int type) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildRequestedByRequest(loginId, lastLoginTime);

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.userBasicDetails, jsonObject);
        call.enqueue(new AuthResponseHandler(this, type));

    }

    /**
     * Asks whether E-Way bill credentials and a package exist, then routes. An expired package
     * that exists shows a Buy Now dialog. Credentials plus a package open EWayBillActivity. No
     * package opens EWayBillPromoActivity. A package without credentials continues to
     * checkEwayBillCredentials.
     */
    private void checkEwayBillPackage() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildSessionCheckRequest(loginId, lastLoginTime);

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.isEWayCredentialsExist, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner is dismissed before the isAdded check, so it closes even when the
                // fragment has gone; everything after the check is skipped in that case.
                if (!activity.isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (!isAdded()) return;
                JsonObject callBack = response.body();
                if (response.code() == 200) {

                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(callBack);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Expiry is tested first and needs IsPackageExist as well. With
                                // IsPackageExpire true and IsPackageExist false, the check falls
                                // through to the promo branch; with IsPackageExpire false,
                                // IsCredentialExist false and IsPackageExist true, it reaches
                                // checkEwayBillCredentials.
                                if (jsonObject.getBoolean("IsPackageExpire") && jsonObject.getBoolean("IsPackageExist")) {
                                    Dialog alertDialog;
                                    alertDialog = new Dialog(activity);
                                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    alertDialog.setContentView(R.layout.dialog_demo);
                                    TextView text = (TextView) alertDialog.findViewById(R.id.dialog_info);
                                    TextView header = (TextView) alertDialog.findViewById(R.id.header);
                                    header.setText("Package Expire");
                                    text.setText("Your E-Way bill package was expired. Please click on buy now for purchase a package.");
                                    Button okButton = (Button) alertDialog.findViewById(R.id.dialog_ok);
                                    okButton.setText("Buy Now");
                                    // Buy Now opens the subscription screen and then dismisses
                                    // this dialog; Cancel only dismisses it.
                                    okButton.setOnClickListener(view -> openPackages(alertDialog, view));
                                    Button cancelButton = (Button) alertDialog.findViewById(R.id.dialog_cancel);
                                    cancelButton.setText("Cancel");
                                    cancelButton.setOnClickListener(view -> dismissDialog(alertDialog, view));
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    // With both cancel flags off, the dialog stays until Buy Now
                                    // or Cancel is pressed.
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                } else {
                                    // A package that is not expired, with stored credentials,
                                    // opens the E-Way bill screen directly.
                                    if (jsonObject.getBoolean("IsCredentialExist") && jsonObject.getBoolean("IsPackageExist")) {
                                        Intent intent = new Intent(activity, EWayBillActivity.class);
                                        startActivity(intent);
                                    } else {
                                        if (!jsonObject.getBoolean("IsPackageExist")) { // Show Promo Activity
                                            Intent intent = new Intent(activity, EWayBillPromoActivity.class);
                                            startActivity(intent);
                                        } else {
                                            // A package exists but credentials do not: the GST
                                            // lookup runs and then opens the registration dialog.
                                            checkEwayBillCredentials();
                                        }
                                    }
                                }
                            } else {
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
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setContentText(activity.getString(R.string.error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillPackage();
                            builder.close();
                        }
                    });
                    builder.show();

                }
            }

            // Helpers that belong to the anonymous callback so the expiry dialog's lambdas can
            // call them.
            private void dismissDialog(Dialog alertDialog, View view) {
                alertDialog.dismiss();
            }

            private void openPackages(Dialog alertDialog, View view) {
                Intent intent = new Intent(activity, ManageSubscriptionPackages.class);
                startActivity(intent);
                alertDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!activity.isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Like the response path, the failure path stops here when the fragment is no
                // longer added, so no error dialog appears then.
                if (!isAdded()) return;

                // The same failure sorting as in checkEwayBillCredentials (timeout first, because
                // it is an IOException subclass); each retry reruns the package check.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setContentText(activity.getString(R.string.error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillPackage();
                            builder.close();
                        }
                    });
                    builder.show();

                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(activity.getString(R.string.internet_error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillPackage();
                            builder.close();
                        }
                    });
                    builder.show();

                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(activity.getString(R.string.internet_error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillPackage();
                            builder.close();
                        }
                    });
                    builder.show();

                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setContentText(activity.getString(R.string.error_msg));
                    builder.setConfirmText(activity.getString(R.string.ok));
                    builder.setCancelText(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkEwayBillPackage();
                            builder.close();
                        }
                    });
                    builder.show();
                }
            }
        });

    }

    /**
     * Package-private entry point for checkEwayBillPackage, which is private, so other classes in
     * this package can rerun the package check.
     */
    final void refreshPackageStatus() {
        checkEwayBillPackage();
    }

    /**
     * Posts a single registration number to ConfigForAPIURL.fastagDetailsByVehicleNumber with the
     * session values.
     */
    final void trackVehicleNumber(String vehicleNo) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildVehicleNumberRequest(loginId, lastLoginTime, vehicleNo);

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.fastagDetailsByVehicleNumber, jsonObject);
        // TrackingCallback keeps the number it was given, so it can reuse it after the reply
        // arrives.
        call.enqueue(new TrackingCallback(this, vehicleNo));

    }

    /**
     * Posts the session to ConfigForAPIURL.walletBalanceByLoginId. PackageBalanceCallback receives
     * the caller's callBackId along with this fragment.
     */
    final void fetchBookingStatus(int callBackId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildUserAuthRequest(loginId, lastLoginTime);

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.walletBalanceByLoginId, jsonObject);
        call.enqueue(new PackageBalanceCallback(this, callBackId));
    }

    /**
     * Called by both email dialogs once the address is valid. It posts the address to the
     * update-email endpoint and hands the input view, along with the address, to UpdateCallback.
     */
    final void resendEmailVerification(String email, MaterialEditText et) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildEmailCheckRequest(loginId, lastLoginTime, email);

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.updateEmail, jsonObject);
        call.enqueue(new UpdateCallback(this, email, et));
    }

    /**
     * Posts the licence number and the converted date of birth. DriverDetailsCallback keeps both
     * values so each retry button can resend the same pair.
     */
    final void submitDriverVerification(String drivingNumber, String dob) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildDlVerificationRequest(loginId, lastLoginTime, drivingNumber, dob);

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.sarathiDetails, jsonObject);
        call.enqueue(new DriverDetailsCallback(this, drivingNumber, dob));
    }

    /**
     * Sends a registration, chassis or engine number lookup. VehicleDetailsCallback keeps the
     * value and the type so each retry repeats exactly the same lookup.
     */
    final void trackVehicleByTypeNumber(String value, int type) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // V: vehicle number, C: chassis number, E: engine number
        String NumberType = "";
        // Types 0, 1 and 2 follow selectedVehicleType; any other value leaves the number type as
        // an empty string in the request.
        if (type == 0) {
            NumberType = "V";
        } else if (type == 1) {
            NumberType = "C";
        } else if (type == 2) {
            NumberType = "E";
        }
        JsonObject jsonObject = new ApiRequestBuilder().buildDocumentNumberRequest(loginId, lastLoginTime, value, NumberType);

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.vahaanDetailsByDocumentNumber, jsonObject);
        call.enqueue(new VehicleDetailsCallback(this, value, type));
    }

    /**
     * Dialog that collects a driving licence number and a date of birth, validates both, and
     * starts the driver lookup only when both pass. Outside taps and Back are disabled.
     */
    final void showKnowYourDriverDialog() {
        Dialog alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_know_your_driver);

        MaterialEditText dlNo = (MaterialEditText) alertDialog.findViewById(R.id.DLNo);
        MaterialEditText dateOfBirth = (MaterialEditText) alertDialog.findViewById(R.id.dateOfBirth);
        // The watcher is constructed on the date field but not stored; only its constructor runs
        // here.
        new DateInputWatcher(dateOfBirth);
        Button btnTrack = (Button) alertDialog.findViewById(R.id.btnTrack);
        btnTrack.setOnClickListener(view -> {
            // Licence errors are checked first. When the licence is blank or malformed, a blank
            // date of birth is also flagged on the same tap, but a non-blank invalid date is
            // reported only once the licence passes.
            if (TextUtils.isEmpty(dlNo.getText().toString().trim())) {
                dlNo.setError("Please enter Driving License No.");
                if (TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
                    dateOfBirth.setError("Please enter Date Of Birth.");
                }
            } else if (!dlNo.getText().toString().trim().matches("^(([A-Z]{2}[0-9]{2})( )|([A-Z]{2}-[0-9]{2}))((19|20)[0-9][0-9])[0-9]{7}$")) {
                // Licence pattern: two upper-case letters and two digits followed by a space, or
                // the same with a hyphen between letters and digits, then a year from 1900 to 2099
                // and seven digits. "MH12 20110012345" and "MH-1220110012345" pass. Lower-case
                // letters fail, because the text is trimmed but not upper-cased.
                dlNo.setError("Please enter valid Driving License No.");
                if (TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
                    dateOfBirth.setError("Please enter Date Of Birth.");
                }
            } else {
                if (TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
                    dateOfBirth.setError("Please enter Date Of Birth.");
                } else if (!dateOfBirth.getText().toString().trim().matches("^(0[1-9]|1\\d|2\\d|3[01])\\/(0[1-9]|1[0-2])\\/(19|20)\\d{2}")) {
                    // The date must be dd/MM/yyyy with day 01–31, month 01–12 and year 1900–2099.
                    // The pattern does not check the calendar, so "31/02/1990" passes.
                    dateOfBirth.setError("Please enter valid Date Of Birth.");
                } else {
                    // The untrimmed text is passed to AppUtil.toIsoDate even though the trimmed
                    // text was validated, so any surrounding spaces reach the converter.
                    String dob = AppUtil.toIsoDate(dateOfBirth.getText().toString());
                    submitDriverVerification(dlNo.getText().toString().trim(), dob);
                    alertDialog.dismiss();
                }
            }
        });

        Button btnCancel = (Button) alertDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener((view) -> dismissDriverDialog(alertDialog, view));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    private static void dismissDriverDialog(Dialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Dialog that looks a vehicle up by registration, chassis or engine number. The radio group
     * decides which input is visible and sets selectedVehicleType, and Track validates only the
     * input for that type. Outside taps and Back are disabled.
     */
    final void showKnowYourVehicleDialog() {
        // Reset so each new dialog starts on the vehicle-number type, even if an earlier dialog
        // left another choice.
        selectedVehicleType = 0;
        Dialog alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_know_your_vehicle);

        MaterialEditText vehicleNo = (MaterialEditText) alertDialog.findViewById(R.id.vehicleNo);
        MaterialEditText chassisNo = (MaterialEditText) alertDialog.findViewById(R.id.chassisNo);
        MaterialEditText engineNo = (MaterialEditText) alertDialog.findViewById(R.id.engineNo);
        RadioGroup rgVahan = (RadioGroup) alertDialog.findViewById(R.id.rgVahan);
        // The listener gets the three inputs, so changing the radio choice switches which one is
        // visible.
        rgVahan.setOnCheckedChangeListener((group, checkedId) -> onVehicleTypeChanged(rgVahan, vehicleNo, chassisNo, engineNo, group, checkedId));

        Button btnSubmit = (Button) alertDialog.findViewById(R.id.btnTrack);
        btnSubmit.setOnClickListener((view) -> onTrackVehicleClick(vehicleNo, alertDialog, chassisNo, engineNo, view));

        Button btnCancel = (Button) alertDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener((view) -> dismissVehicleDialog(alertDialog, view));

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    private static void dismissVehicleDialog(Dialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Uses the checked button's position inside the group, not its id. The radio buttons must
     * therefore stay in the order vehicle, chassis, engine to match codes 0, 1 and 2.
     */
    private void onVehicleTypeChanged(RadioGroup rgVahan, MaterialEditText vehicleNo, MaterialEditText chassisNo, MaterialEditText engineNo, RadioGroup group, int checkedId) {
        // indexOfChild returns -1 when the view is not a child of the group; no case matches then,
        // and the visible input and selectedVehicleType stay unchanged.
        int selectedId = rgVahan.indexOfChild(rgVahan.findViewById(checkedId));
        switch (selectedId) {
            case 0:
                vehicleNo.setVisibility(View.VISIBLE);
                chassisNo.setVisibility(View.GONE);
                engineNo.setVisibility(View.GONE);
                selectedVehicleType = 0;
                vehicleNo.requestFocus();
                break;
            case 1:
                vehicleNo.setVisibility(View.GONE);
                chassisNo.setVisibility(View.VISIBLE);
                engineNo.setVisibility(View.GONE);
                chassisNo.requestFocus();
                selectedVehicleType = 1;
                break;
            case 2:
                vehicleNo.setVisibility(View.GONE);
                chassisNo.setVisibility(View.GONE);
                engineNo.setVisibility(View.VISIBLE);
                selectedVehicleType = 2;
                engineNo.requestFocus();
                break;

        }
    }

    /**
     * Validates only the field for selectedVehicleType. When it passes, the dialog is dismissed
     * and the lookup starts with the trimmed value. A type outside 0–2 does nothing.
     */
    private void onTrackVehicleClick(MaterialEditText vehicleNo, Dialog alertDialog, MaterialEditText chassisNo, MaterialEditText engineNo, View view) {
        if (selectedVehicleType == 0) {
            if (TextUtils.isEmpty(vehicleNo.getText().toString().trim())) {
                vehicleNo.setError("Please enter vehicle Number.");
            } else if (!vehicleNo.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
                // Registration pattern, no spaces: 2 letters, 1–2 digits, up to 3 letters, then 4
                // digits. "MH12AB1234" and "DL1C1234" pass; "MH 12 AB 1234" fails.
                vehicleNo.setError("Please enter valid vehicle Number.");
            } else {
                alertDialog.dismiss();
                trackVehicleByTypeNumber(vehicleNo.getText().toString().trim(), selectedVehicleType);
            }
        } else if (selectedVehicleType == 1) {
            if (TextUtils.isEmpty(chassisNo.getText().toString().trim())) {
                chassisNo.setError("Please enter Chassis Number.");
            } else if (!chassisNo.getText().toString().trim().matches("^([A-Za-z]{2}[A-Za-z0-9]{14,18})$")) {
                // Chassis pattern: two letters followed by 14 to 18 letters or digits, so 16 to 20
                // characters in all.
                chassisNo.setError("Please enter valid Chassis Number.");
            } else {
                alertDialog.dismiss();
                trackVehicleByTypeNumber(chassisNo.getText().toString().trim(), selectedVehicleType);
            }
        } else if (selectedVehicleType == 2) {
            if (TextUtils.isEmpty(engineNo.getText().toString().trim())) {
                engineNo.setError("Please enter Engine Number.");
            } else if (!engineNo.getText().toString().trim().matches("^([A-Za-z0-9]{9,13})$")) {
                // Engine pattern: 9 to 13 letters or digits and nothing else.
                engineNo.setError("Please enter valid Engine Number.");
            } else {
                alertDialog.dismiss();
                trackVehicleByTypeNumber(engineNo.getText().toString().trim(), selectedVehicleType);
            }
        }
    }

    /**
     * Dialog with one field for a registration number. Track validates it with the same pattern as
     * the vehicle-number type above before calling trackVehicleNumber. Outside taps and Back are
     * disabled.
     */
    final void showTrackVehicleDialog() {
        Dialog alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_track_vehicle);

        MaterialEditText vehicleNo = (MaterialEditText) alertDialog.findViewById(R.id.vehicleNo);
        Button btnTrack = (Button) alertDialog.findViewById(R.id.btnTrack);
        btnTrack.setOnClickListener((view) -> onTrackVehicleNumberClick(vehicleNo, alertDialog, view));
        Button btnCancel = (Button) alertDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener((view) -> dismissTrackDialog(alertDialog, view));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    private static void dismissTrackDialog(Dialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Error messages are set on the field and the dialog stays open; only valid input dismisses it
     * and starts the lookup.
     */
    private void onTrackVehicleNumberClick(MaterialEditText vehicleNo, Dialog alertDialog, View view) {
        if (TextUtils.isEmpty(vehicleNo.getText().toString().trim())) {
            vehicleNo.setError("Please enter vehicle Number.");
        } else if (!vehicleNo.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
            vehicleNo.setError("Please enter valid vehicle Number.");
        } else {
            alertDialog.dismiss();
            trackVehicleNumber(vehicleNo.getText().toString().trim());
        }
    }

    /**
     * Handles the registration lookup. The decrypted reply holds a Result string with an error
     * flag and a response array; the first array element holds XML, which is converted to JSON so
     * its VehicleDetails fields can be shown in a dialog. Transport failures and non-200 statuses
     * show an error dialog whose positive button ends the task and whose negative button repeats
     * trackVehicleByTypeNumber with the stored value and type.
     */
    class VehicleDetailsCallback implements Callback<JsonObject> {

        /**
         * The fragment, value and type are kept so the nested retry listeners can rebuild the same
         * request.
         */
        final BookingAgentFragment fragment;
        final String vehicleNo;
        final int vehicleType;

        VehicleDetailsCallback(BookingAgentFragment fragment, String vehicleNo, int vehicleType) {
            this.fragment = fragment;
            this.vehicleNo = vehicleNo;
            this.vehicleType = vehicleType;
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

            if (fragment.progressDialog.getOwnerActivity() == null) {
                if (fragment.progressDialog.isShowing()) {
                    fragment.progressDialog.dismiss();
                }
            }

            // Timeout is tested before IOException because SocketTimeoutException is a subclass of
            // it; each branch pairs one exit listener with one retry listener.
            if (t instanceof SocketTimeoutException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                alertDialogBuilder.setTitle("Connection Timeout");
                alertDialogBuilder.setMessage(fragment.activity.getString(R.string.error_msg));
                alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                // Button roles here are the reverse of the fragment's own inline dialogs: the
                // positive (OK) button ends the task and the negative (Cancel) button retries.
                alertDialogBuilder.setPositiveListener(new VehicleExitOnTimeout(this));
                alertDialogBuilder.setNegativeListener(new VehicleRetryOnTimeout(this, alertDialogBuilder));
                alertDialogBuilder.show();
            } else if (t instanceof NoConnectionError) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new VehicleExitOnConnectivityError(this));
                alertDialogBuilder.setNegativeListener(new VehicleRetryOnConnectivityError(this, alertDialogBuilder));
                alertDialogBuilder.show();
            } else if (t instanceof IOException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new VehicleExitOnIoError(this));
                alertDialogBuilder.setNegativeListener(new VehicleRetryOnIoError(this, alertDialogBuilder));
                alertDialogBuilder.show();
            } else {
                if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Other throwables from a call that was not cancelled show their localized
                    // message in the title; a cancelled call is only logged.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                    alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    alertDialogBuilder.setMessage(fragment.activity.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveListener(new VehicleExitOnNetworkError(this));
                    alertDialogBuilder.setNegativeListener(new RetryAction(this, alertDialogBuilder));
                    alertDialogBuilder.show();
                }
            }
        }

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            if (fragment.progressDialog.getOwnerActivity() == null) {
                if (fragment.progressDialog.isShowing()) {
                    fragment.progressDialog.dismiss();
                }
            }

            // The body is null for non-2xx replies and is used only inside the 200 branch below.
            JsonObject jsonObject = response.body();

            if (response.code() == 200) {
                try {

                    JSONObject jsonObject1 = new ApiRequestBuilder().decryptResponse(jsonObject);

                    if (jsonObject1.getBoolean("IsValid")) {
                        if (jsonObject1.getBoolean("IsAuthorisedUser")) {
                            // An empty Result, or the literal string "null", shows the outer
                            // Message key as a toast.
                            if (!jsonObject1.getString("Result").isEmpty() && !jsonObject1.getString("Result").equals("null")) {
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("Result"));
                                // The inner object uses a lower-case "message" key, shown as a
                                // toast when its error flag is true.
                                if (!jsonObject2.getBoolean("error")) {

                                    // The "response" value is itself a JSON array encoded as a
                                    // string, and only its first element is read; an empty array
                                    // throws JSONException, which ends the handler with no dialog.
                                    JSONArray array = new JSONArray(jsonObject2.getString("response"));
                                    JSONObject jsonObject3 = array.getJSONObject(0);
                                    // The first element's "response" holds XML text. After
                                    // AppUtil.xmlToJson converts it, the result must contain a
                                    // VehicleDetails string that is itself JSON.
                                    JSONObject respObj = AppUtil.xmlToJson(jsonObject3.getString("response"));

                                    JSONObject vehicleObj = new JSONObject(respObj.getString("VehicleDetails"));
                                    String number = vehicleObj.getString("rc_regn_no");
                                    String ownerName = vehicleObj.getString("rc_owner_name");
                                    String registeredAt = vehicleObj.getString("rc_registered_at");
                                    String vehicleClass = vehicleObj.getString("rc_vh_class_desc");
                                    String fuelType = vehicleObj.getString("rc_fuel_desc");
                                    String emissionNorms = vehicleObj.getString("rc_norms_desc");

                                    String vehicleRegistrationDt = vehicleObj.getString("rc_regn_dt");
                                    // A SimpleDateFormat built from a pattern alone uses the
                                    // default locale, so the month abbreviation in "dd-MMM-yyyy"
                                    // is parsed according to the device locale.
                                    DateFormat date_format = new SimpleDateFormat("dd-MMM-yyyy");
                                    // vehicleAge starts as the raw registration date and is
                                    // replaced by AppUtil.timeAgo only after a successful parse.
                                    // For example, "15-Mar-2012" becomes a Date that is passed to
                                    // timeAgo with the current time; unparseable text is shown as
                                    // it is.
                                    String vehicleAge = vehicleRegistrationDt;
                                    try {
                                        Date pastDate = date_format.parse(vehicleAge);
                                        vehicleAge = AppUtil.timeAgo(pastDate, new Date());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    String vehicleStatus = vehicleObj.getString("rc_status");
                                    // Registration, fitness, insurance and PUCC dates go through
                                    // formatDashMonthDate, while tax validity goes through
                                    // formatDashDate, so changing either helper affects a
                                    // different set of these fields.
                                    String registrationDate = AppUtil.formatDashMonthDate(vehicleObj.getString("rc_regn_dt"));
                                    String fitnessUpTo = AppUtil.formatDashMonthDate(vehicleObj.getString("rc_fit_upto"));
                                    String taxUpTo = AppUtil.formatDashDate(vehicleObj.getString("rc_tax_upto"));
                                    String insuranceUpTo = AppUtil.formatDashMonthDate(vehicleObj.getString("rc_insurance_upto"));
                                    String puccUpto = AppUtil.formatDashMonthDate(vehicleObj.getString("rc_pucc_upto"));

                                    // Result dialog built on the fragment's activity; with
                                    // cancelling turned off below, only the Close button dismisses
                                    // it.
                                    final Dialog dialog = new Dialog(fragment.activity);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_view_vehicle_details);

                                    ((TextView) dialog.findViewById(R.id.vehicleNo)).setText(number);
                                    ((TextView) dialog.findViewById(R.id.ownerName)).setText(ownerName);
                                    ((TextView) dialog.findViewById(R.id.registeringAuthority)).setText(registeredAt);
                                    ((TextView) dialog.findViewById(R.id.vehicleClass)).setText(vehicleClass);
                                    ((TextView) dialog.findViewById(R.id.fuelType)).setText(fuelType);
                                    ((TextView) dialog.findViewById(R.id.emissionNorms)).setText(emissionNorms);

                                    ((TextView) dialog.findViewById(R.id.vehicleAge)).setText(vehicleAge);
                                    ((TextView) dialog.findViewById(R.id.vehicleStatus)).setText(vehicleStatus);
                                    ((TextView) dialog.findViewById(R.id.registrationDate)).setText(registrationDate);
                                    ((TextView) dialog.findViewById(R.id.fitnessUpTo)).setText(fitnessUpTo);
                                    ((TextView) dialog.findViewById(R.id.taxUpTo)).setText(taxUpTo);
                                    ((TextView) dialog.findViewById(R.id.insuranceUpTo)).setText(insuranceUpTo);
                                    ((TextView) dialog.findViewById(R.id.puccUpto)).setText(puccUpto);

                                    ((Button) dialog.findViewById(R.id.btnClose)).setOnClickListener(view -> {
                                        dialog.dismiss();
                                    });

                                    //now that the dialog is set up, it's time to show it
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else {
                                    // Error reported inside Result: the lookup message is shown as
                                    // a toast and no details dialog opens.
                                    Toast.makeText(fragment.activity, jsonObject2.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Unauthorised session: log out, show the message, then end the task,
                            // the same as in the fragment's own handlers.
                            AppUtil.logoutUser(fragment.activity);
                            Toast.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                            (fragment.activity).finishAffinity();
                        }
                    } else {
                        Toast.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Non-200 status: the title shows the reason phrase and code, e.g. "Internal
                // Server Error - 500".
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                alertDialogBuilder.setMessage(fragment.activity.getString(R.string.error_msg));
                alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                // ExitAction is attached to the positive (OK) button here, so pressing OK ends the
                // task.
                alertDialogBuilder.setPositiveListener(new ExitAction(this));
                alertDialogBuilder.setNegativeListener(new VehicleRetryOnStatusError(this, alertDialogBuilder));
                alertDialogBuilder.show();
            }
        }

        /**
         * Positive-button action of the timeout dialog: ends the task.
         */
        class VehicleExitOnTimeout implements DialogButtonListener {

            final VehicleDetailsCallback callback;

            VehicleExitOnTimeout(VehicleDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        /**
         * Negative-button action of the timeout dialog. It resends the lookup, then dismisses the
         * builder it was constructed with rather than the one passed to onClick.
         */
        class VehicleRetryOnTimeout implements DialogButtonListener {

            final VehicleDetailsCallback callback;
            final AlertDialogBuilder builder;

            VehicleRetryOnTimeout(VehicleDetailsCallback callback, AlertDialogBuilder builder) {
                this.callback = callback;
                this.builder = builder;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.trackVehicleByTypeNumber(callback.vehicleNo, callback.vehicleType);
                builder.dismiss();
            }
        }

        /**
         * Positive-button action of the IOException dialog: ends the task.
         */
        class VehicleExitOnIoError implements DialogButtonListener {

            final VehicleDetailsCallback callback;

            VehicleExitOnIoError(VehicleDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        /**
         * Negative-button action of the IOException dialog: repeats the lookup with the stored
         * value and type, then dismisses the builder it holds.
         */
        class VehicleRetryOnIoError implements DialogButtonListener {

            final VehicleDetailsCallback callback;
            final AlertDialogBuilder builder;

            VehicleRetryOnIoError(VehicleDetailsCallback callback, AlertDialogBuilder builder) {
                this.callback = callback;
                this.builder = builder;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.trackVehicleByTypeNumber(callback.vehicleNo, callback.vehicleType);
                builder.dismiss();
            }
        }

        /**
         * Positive-button action of the dialog for any other failure: ends the task.
         */
        class VehicleExitOnNetworkError implements DialogButtonListener {

            final VehicleDetailsCallback callback;

            VehicleExitOnNetworkError(VehicleDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        /**
         * Positive-button action of the NoConnectionError dialog: ends the task.
         */
        class VehicleExitOnConnectivityError implements DialogButtonListener {

            final VehicleDetailsCallback callback;

            VehicleExitOnConnectivityError(VehicleDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        /**
         * Negative-button action of the NoConnectionError dialog: repeats the lookup, then
         * dismisses the builder it holds.
         */
        class VehicleRetryOnConnectivityError implements DialogButtonListener {

            final VehicleDetailsCallback callback;
            final AlertDialogBuilder builder;

            VehicleRetryOnConnectivityError(VehicleDetailsCallback callback, AlertDialogBuilder builder) {
                this.callback = callback;
                this.builder = builder;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.trackVehicleByTypeNumber(callback.vehicleNo, callback.vehicleType);
                builder.dismiss();
            }
        }

        /**
         * Negative-button action of the non-200 status dialog: repeats the lookup, then dismisses
         * the builder it holds.
         */
        class VehicleRetryOnStatusError implements DialogButtonListener {

            final VehicleDetailsCallback callback;
            final AlertDialogBuilder builder;

            VehicleRetryOnStatusError(VehicleDetailsCallback callback, AlertDialogBuilder builder) {
                this.callback = callback;
                this.builder = builder;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.trackVehicleByTypeNumber(callback.vehicleNo, callback.vehicleType);
                builder.dismiss();
            }
        }

        // Closes the whole app when the error dialog is cancelled
        class ExitAction implements AlertDialogBuilder.DialogButtonListener {
            private final VehicleDetailsCallback callback;

            ExitAction(VehicleDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder alertDialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        // Repeats the vehicle lookup and closes the error dialog
        class RetryAction implements AlertDialogBuilder.DialogButtonListener {
            private final VehicleDetailsCallback callback;
            private final AlertDialogBuilder dialog;

            RetryAction(VehicleDetailsCallback callback, AlertDialogBuilder dialog) {
                this.callback = callback;
                this.dialog = dialog;
            }

            @Override
            public void onClick(AlertDialogBuilder alertDialog) {
                callback.fragment.trackVehicleByTypeNumber(callback.vehicleNo, callback.vehicleType);
                dialog.dismiss();
            }
        }
    }

    /**
     * Handles the licence lookup. The decrypted reply carries a Result string whose response
     * array's first element holds JSON text; its first dldetobj entry gives the issuing office,
     * licence classes, holder name, dates, licence number and a Base64 photo, which are shown in a
     * dialog. Error dialogs work like the vehicle ones: OK ends the task and Cancel resends
     * submitDriverVerification with the stored licence number and date.
     */
    class DriverDetailsCallback implements Callback<JsonObject> {

        /**
         * The fragment, licence number and date of birth are kept so every nested retry listener
         * can resend the same request.
         */
        final BookingAgentFragment fragment;
        final String licenseNumber;
        final String dateOfBirth;

        DriverDetailsCallback(BookingAgentFragment fragment, String licenseNumber, String dateOfBirth) {
            this.fragment = fragment;
            this.licenseNumber = licenseNumber;
            this.dateOfBirth = dateOfBirth;
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

            if (fragment.progressDialog.getOwnerActivity() == null) {
                if (fragment.progressDialog.isShowing()) {
                    fragment.progressDialog.dismiss();
                }
            }

            // Same failure sorting as VehicleDetailsCallback: timeout first, then
            // NoConnectionError, then other IOExceptions, then everything else.
            if (t instanceof SocketTimeoutException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                alertDialogBuilder.setTitle("Connection Timeout");
                alertDialogBuilder.setMessage(fragment.activity.getString(R.string.error_msg));
                alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DriverExitOnTimeout(this));
                alertDialogBuilder.setNegativeListener(new DriverRetryOnTimeout(this, alertDialogBuilder));
                alertDialogBuilder.show();
            } else if (t instanceof NoConnectionError) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DriverExitOnConnectivityError(this));
                alertDialogBuilder.setNegativeListener(new DriverRetryOnConnectivityError(this, alertDialogBuilder));
                alertDialogBuilder.show();
            } else if (t instanceof IOException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DriverExitOnIoError(this));
                alertDialogBuilder.setNegativeListener(new DriverRetryOnIoError(this, alertDialogBuilder));
                alertDialogBuilder.show();
            } else {
                if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                    alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    alertDialogBuilder.setMessage(fragment.activity.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveListener(new DriverExitOnNetworkError(this));
                    alertDialogBuilder.setNegativeListener(new DriverRetryOnNetworkError(this, alertDialogBuilder));
                    alertDialogBuilder.show();
                }
            }
        }

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            if (fragment.progressDialog.getOwnerActivity() == null) {
                if (fragment.progressDialog.isShowing()) {
                    fragment.progressDialog.dismiss();
                }
            }

            JsonObject jsonObject = response.body();

            if (response.code() == 200) {
                try {

                    // Same validity and authorisation gate as the other handlers; only the payload
                    // that follows is specific to licences.
                    JSONObject jsonObject1 = new ApiRequestBuilder().decryptResponse(jsonObject);
                    if (jsonObject1.getBoolean("IsValid")) {
                        if (jsonObject1.getBoolean("IsAuthorisedUser")) {
                            if (!jsonObject1.getString("Result").isEmpty() && !jsonObject1.getString("Result").equals("null")) {
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("Result"));
                                if (!jsonObject2.getBoolean("error")) {

                                    JSONArray array = new JSONArray(jsonObject2.getString("response"));
                                    JSONObject jsonObject3 = array.getJSONObject(0);
                                    // Unlike the vehicle reply, this inner response is JSON text
                                    // and is parsed directly.
                                    JSONObject respObj = new JSONObject(jsonObject3.getString("response"));

                                    // dldetobj and transReqObj are JSON arrays stored as strings,
                                    // and only their first entries are used; an empty array stops
                                    // the handler through a JSONException.
                                    JSONObject respObj1 = new JSONArray(respObj.getString("dldetobj")).getJSONObject(0);
                                    JSONObject transReqObj = (new JSONArray(respObj1.getString("transReqObj"))).getJSONObject(0);
                                    // Issuing office code and name come from the first transReqObj
                                    // entry.
                                    String authorityCode = transReqObj.getString("olaCode");
                                    String authority = transReqObj.getString("olaOffName");

                                    // Class abbreviations are joined with ", ". When displayed,
                                    // every space is removed and each comma is followed by one
                                    // space, so "LMV, MCWG" stays as it is, an abbreviation
                                    // containing a space such as "LMV NT" shows as "LMVNT", and an
                                    // empty dlcovs array shows nothing.
                                    JSONArray dlClassesJSONArray = new JSONArray(respObj1.getString("dlcovs"));
                                    String dlClasses = "";
                                    for (int i = 0; i < dlClassesJSONArray.length(); i++) {
                                        JSONObject dlClassObject = dlClassesJSONArray.getJSONObject(i);
                                        if (dlClasses.equals("")) {
                                            dlClasses = dlClassObject.getString("covabbrv");
                                        } else {
                                            dlClasses += ", " + dlClassObject.getString("covabbrv");
                                        }
                                    }

                                    JSONObject bioObj = new JSONObject(respObj1.getString("bioObj"));
                                    String bioFullName = bioObj.getString("bioFullName");
                                    JSONObject dlObj = new JSONObject(respObj1.getString("dlobj"));
                                    // Both dates go through formatDateMonthName; validUpTo is
                                    // parsed again below to decide the status.
                                    String issueDate = AppUtil.formatDateMonthName(dlObj.getString("dlIssuedt"));
                                    String validUpTo = AppUtil.formatDateMonthName(dlObj.getString("dlNtValdtoDt"));
                                    String dlNumber = dlObj.getString("dlLicno");

                                    JSONObject bioImgObj = new JSONObject(respObj1.getString("bioImgObj"));
                                    String biPhoto = bioImgObj.getString("biPhoto");

                                    final Dialog dialog = new Dialog(fragment.activity);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_view_driver_details);

                                    // The view is cast to RoundedImageView, so imgProfile in the
                                    // layout must be that type or a subclass, or a
                                    // ClassCastException is thrown.
                                    ImageView imgProfile = (RoundedImageView) dialog.findViewById(R.id.imgProfile);
                                    // Decoded with Base64.DEFAULT. BitmapFactory.decodeByteArray
                                    // returns null when the bytes are not an image, and
                                    // setImageBitmap(null) then shows no picture.
                                    byte[] decodedString = Base64.decode(biPhoto, Base64.DEFAULT);
                                    imgProfile.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));

                                    TextView tvStatus = ((TextView) dialog.findViewById(R.id.dlStatus));
                                    // The expiry text is parsed back with "dd MMM, yyyy", which
                                    // succeeds only if formatDateMonthName produced that shape,
                                    // e.g. "05 Mar, 2030". If parsing fails, the exception is
                                    // printed and tvStatus keeps whatever text the layout gives
                                    // it.
                                    DateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
                                    try {
                                        Date toDate = sdf.parse(validUpTo);
                                        // AppUtil.isAfter receives the current time first and the
                                        // expiry date second; its result alone decides between
                                        // Active in green and In-Active in red.
                                        if (AppUtil.isAfter(new Date(), toDate)) {
                                            tvStatus.setText("Active");
                                            tvStatus.setTextColor(Color.GREEN);
                                        } else {
                                            tvStatus.setText("In-Active");
                                            tvStatus.setTextColor(Color.RED);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    ((TextView) dialog.findViewById(R.id.dlNumber)).setText(dlNumber);
                                    ((TextView) dialog.findViewById(R.id.name)).setText(bioFullName);
                                    ((TextView) dialog.findViewById(R.id.issueDate)).setText(issueDate);
                                    ((TextView) dialog.findViewById(R.id.validUpTo)).setText(validUpTo);
                                    ((TextView) dialog.findViewById(R.id.vehicleClass)).setText(dlClasses.replaceAll(" ", "").replaceAll(",", ", "));
                                    ((TextView) dialog.findViewById(R.id.authorityCode)).setText(authorityCode);
                                    ((TextView) dialog.findViewById(R.id.authority)).setText(authority);

                                    ((Button) dialog.findViewById(R.id.btnClose)).setOnClickListener(view -> {
                                        dialog.dismiss();
                                    });

                                    //now that the dialog is set up, it's time to show it
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else {
                                    // Error reported inside Result: the inner lower-case "message"
                                    // is shown as a toast and no details dialog opens.
                                    Toast.makeText(fragment.activity, jsonObject2.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Unauthorised session: log out, show the message, then end the task.
                            AppUtil.logoutUser(fragment.activity);
                            Toast.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                            (fragment.activity).finishAffinity();
                        }
                    } else {
                        Toast.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Non-200 status: the title shows the reason phrase and code, and the listeners
                // below split the buttons between exit and retry.
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                alertDialogBuilder.setMessage(fragment.activity.getString(R.string.error_msg));
                alertDialogBuilder.setPositiveButton(fragment.activity.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.activity.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                // The exit listener is attached to the positive (OK) button, so OK ends the task
                // and Cancel retries.
                alertDialogBuilder.setPositiveListener(new DriverExitOnStatusError(this));
                alertDialogBuilder.setNegativeListener(new DriverRetryOnStatusError(this, alertDialogBuilder));
                alertDialogBuilder.show();
            }
        }

        /**
         * Positive-button action of the timeout dialog: ends the task.
         */
        class DriverExitOnTimeout implements DialogButtonListener {

            final DriverDetailsCallback callback;

            DriverExitOnTimeout(DriverDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        /**
         * Negative-button action of the timeout dialog: resends the licence lookup, then dismisses
         * the builder it holds.
         */
        class DriverRetryOnTimeout implements DialogButtonListener {

            final DriverDetailsCallback callback;
            final AlertDialogBuilder builder;

            DriverRetryOnTimeout(DriverDetailsCallback callback, AlertDialogBuilder builder) {
                this.callback = callback;
                this.builder = builder;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.submitDriverVerification(callback.licenseNumber, callback.dateOfBirth);
                builder.dismiss();
            }
        }

        /**
         * Positive-button action of the IOException dialog: ends the task.
         */
        class DriverExitOnIoError implements DialogButtonListener {

            final DriverDetailsCallback callback;

            DriverExitOnIoError(DriverDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        /**
         * Negative-button action of the IOException dialog: resends the licence lookup with the
         * stored pair, then dismisses the builder it holds.
         */
        class DriverRetryOnIoError implements DialogButtonListener {

            final DriverDetailsCallback callback;
            final AlertDialogBuilder builder;

            DriverRetryOnIoError(DriverDetailsCallback callback, AlertDialogBuilder builder) {
                this.callback = callback;
                this.builder = builder;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.submitDriverVerification(callback.licenseNumber, callback.dateOfBirth);
                builder.dismiss();
            }
        }

        /**
         * Positive-button action of the dialog for any other failure: ends the task.
         */
        class DriverExitOnNetworkError implements DialogButtonListener {

            final DriverDetailsCallback callback;

            DriverExitOnNetworkError(DriverDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        /**
         * Negative-button action of the dialog for any other failure: resends the licence lookup,
         * then dismisses the builder it holds.
         */
        class DriverRetryOnNetworkError implements DialogButtonListener {

            final DriverDetailsCallback callback;
            final AlertDialogBuilder builder;

            DriverRetryOnNetworkError(DriverDetailsCallback callback, AlertDialogBuilder builder) {
                this.callback = callback;
                this.builder = builder;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.submitDriverVerification(callback.licenseNumber, callback.dateOfBirth);
                builder.dismiss();
            }
        }

        /**
         * Positive-button action of the NoConnectionError dialog: ends the task.
         */
        class DriverExitOnConnectivityError implements DialogButtonListener {

            final DriverDetailsCallback callback;

            DriverExitOnConnectivityError(DriverDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        /**
         * Negative-button action of the NoConnectionError dialog: resends the licence lookup, then
         * dismisses the builder it holds.
         */
        class DriverRetryOnConnectivityError implements DialogButtonListener {

            final DriverDetailsCallback callback;
            final AlertDialogBuilder builder;

            DriverRetryOnConnectivityError(DriverDetailsCallback callback, AlertDialogBuilder builder) {
                this.callback = callback;
                this.builder = builder;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.submitDriverVerification(callback.licenseNumber, callback.dateOfBirth);
                builder.dismiss();
            }
        }

        /**
         * Positive-button action of the non-200 status dialog: ends the task.
         */
        class DriverExitOnStatusError implements DialogButtonListener {

            final DriverDetailsCallback callback;

            DriverExitOnStatusError(DriverDetailsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.activity.finishAffinity();
            }
        }

        /**
         * Negative-button action of the non-200 status dialog: resends the licence lookup with the
         * stored licence number and date, then dismisses the builder it holds.
         */
        class DriverRetryOnStatusError implements DialogButtonListener {

            final DriverDetailsCallback callback;
            final AlertDialogBuilder builder;

            DriverRetryOnStatusError(DriverDetailsCallback callback, AlertDialogBuilder builder) {
                this.callback = callback;
                this.builder = builder;
            }

            @Override
            public void onClick(AlertDialogBuilder dialog) {
                callback.fragment.submitDriverVerification(callback.licenseNumber, callback.dateOfBirth);
                builder.dismiss();
            }
        }
    }
}
