/*
 * Shows the signed-in user's referral code, lets them copy or share it, and lets them replace it
 * with an eight-character code of their own. onCreateView wires the views and calls
 * loadReferralInfo, which fetches the code and user id from the server. The update dialog reads
 * those stored values and sends the new code through submitReferralCode, which on success calls
 * loadReferralInfo again to refresh the screen. Both requests share one progress dialog and the
 * same failure handling: a "positive" choice finishes the task's activities and a "negative"
 * choice resends the request.
 */
package app.broker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.Activity.AllEarningActivity;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose views exist only when AppUtil.setLocale returns true; the view fields are
 * assigned only on that path.
 */
public class InviteFriendsFragment extends Fragment {

    static {
        // Runs once, when the class is first initialized and before any instance exists; if the
        // library cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    View rootView;

    /**
     * Assigned in onCreateView, and only when the locale check passes; loadReferralInfo's success
     * path writes to referralCodeView and updateReferralView.
     */
    TextView registerTextView, referralCodeView, inviteButton, updateReferralView, viewEarningView;
    /**
     * Null until loadReferralInfo gets a valid, authorised response; the dialog prefill, copy and
     * share actions read it.
     */
    String referralCode;
    /**
     * Stays 0 until loadReferralInfo reads "Id" from the server, and submitReferralCode sends
     * whatever value it holds.
     */
    int userId = 0;

    /**
     * Created lazily by whichever request runs first, then reused by both requests; each callback
     * dismisses it before anything else.
     */
    ProgressDialog progressDialog;
    UpdateReferralDialog updateReferralDialog;
    Context context;
    /**
     * Set in onCreateView and used as the context for dialogs, toasts, intents and system
     * services; onDetach leaves it set.
     */
    Activity activity = null;

    /**
     * An inner (non-static) class, so it reads and writes the enclosing fragment's referralCode,
     * userId and progressDialog, and its getString calls go to the fragment.
     */
    private class UpdateReferralDialog extends Dialog {

        Context context;
        MaterialEditText referralCodeEdit;
        Button saveButton, cancelButton;

        public UpdateReferralDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, which installs the window
            // decor; after that the title feature can no longer be changed.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.update_referral_popup);

            referralCodeEdit = findViewById(R.id.updateReferralCode);
            // Prefills the current code, which is null if loadReferralInfo has not succeeded yet.
            referralCodeEdit.setText(referralCode);
            saveButton = findViewById(R.id.quotSave);
            cancelButton = findViewById(R.id.quotCancel);

            // Method references keep the click handling in named methods of this dialog.
            saveButton.setOnClickListener(this::onSaveClicked);

            cancelButton.setOnClickListener(this::onCancelClicked);
        }

        /**
         * Validation comes first; when the input passes, the dialog has already been dismissed and
         * the request sent before the keyboard is hidden.
         */
        private void onSaveClicked(View v) {

            validateReferralCode();

            // Uses the clicked view's window token, so the keyboard opened for the edit field is
            // the one that closes.
            InputMethodManager manager = (InputMethodManager) InviteFriendsFragment.this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

        /**
         * Checks the input in three steps and reports only the first failure. A blank or all-space
         * input gets the "enter referral" error. Otherwise an untrimmed length other than 8 gets
         * the next error, so "AB12CD3" (7 characters) fails there. An 8-character input with any
         * non-alphanumeric character, such as "AB12CD3!" or " AB12CD3" with a leading space, fails
         * the pattern.
         */
        private void validateReferralCode() {
            boolean cancel = false;
            View focusView = null;

            // first clear errors
            referralCodeEdit.setError(null);

            // requireNonNull throws if the field returns no Editable; the trim makes an input of
            // only spaces count as empty.
            if(TextUtils.isEmpty(Objects.requireNonNull(referralCodeEdit.getText()).toString().trim())) {
                referralCodeEdit.setError(getString(R.string.please_enter_referral));
                focusView = referralCodeEdit;
                cancel = true;
            }
            else if(referralCodeEdit.getText().toString().length() != 8) {
                // The length is measured without trimming, so spaces around the code count toward
                // the 8.
                referralCodeEdit.setError(getString(R.string.enter_only_alphanumeric));
                focusView = referralCodeEdit;
                cancel = true;
            }
            else if(!referralCodeEdit.getText().toString().matches("^[a-zA-Z0-9]{8}")) {
                // String.matches must match the whole string, so exactly eight ASCII letters or
                // digits pass and nothing else.
                referralCodeEdit.setError(getString(R.string.please_enter_alphanumeric));
                focusView = referralCodeEdit;
                cancel = true;
            }

            // focusView is set on every branch that sets cancel, so it is non-null here.
            if(cancel) {
                focusView.requestFocus();
            }
            else {
                // Dismissing before the request leaves only the progress dialog on screen while
                // the request runs.
                dismiss();
                submitReferralCode();
            }
        }

        /**
         * Closes the keyboard first; the token comes from the cancel button's window.
         */
        private void onCancelClicked(View v) {
            InputMethodManager manager = (InputMethodManager) InviteFriendsFragment.this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            this.dismiss();
        }

        /**
         * Posts the trimmed code with the login id, last login time and the stored user id.
         * Retrofit's enqueue runs the call in the background, and on Android its callbacks run on
         * the main thread. The retry choices in the error dialogs call this method again, so the
         * text still in referralCodeEdit is read each time.
         */
        private void submitReferralCode() {
            // The same dialog object serves loadReferralInfo, so whichever request runs first
            // creates it.
            if(progressDialog == null)
                progressDialog = new ProgressDialog(activity);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // Showing a dialog over a finishing activity can throw, so the request still goes out
            // but without the spinner.
            if(!requireActivity().isFinishing())
                progressDialog.show();

            String loginId = AppUtil.prefs.getLoginId();
            String lastUrl = AppUtil.prefs.getLastLoginTime();
            String referCode = Objects.requireNonNull(referralCodeEdit.getText()).toString().trim();
            // A local copy of the fragment field; it holds 0 if the earlier load never completed.
            int userId = InviteFriendsFragment.this.userId;

            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            // The body is built by ApiRequestBuilder, and the response body is later decoded with
            // decryptResponse from the same class.
            JsonObject request = requestBuilder.buildReferCodeRequest(loginId, lastUrl, referCode, userId);

            // The endpoint comes from ConfigForAPIURL.referCodeUpdated, and ApiService.call posts
            // the JSON body to it.
            ApiClient.getInstance().create(ApiService.class).call(ConfigForAPIURL.referCodeUpdated, request).enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The spinner is dismissed before the isAdded check, so it closes even when
                    // the fragment is gone.
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Past this point the callback uses fragment state such as getString; a
                    // detached fragment skips all UI work.
                    if(!isAdded())
                        return;

                    // SocketTimeoutException is a subclass of IOException, so it must be tested
                    // before the IOException branch to get its own title.
                    if(t instanceof SocketTimeoutException) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelButtonVisible(true);
                        // The positive button finishes every activity in the task below and
                        // including this one; the negative button resends and closes this alert.
                        dialogBuilder.setPositiveListener(alertBuilder -> {
                            activity.finishAffinity();
                        });
                        dialogBuilder.setNegativeListener(alertBuilder -> {
                            submitReferralCode();
                            dialogBuilder.dismissDialog();
                        });
                        dialogBuilder.show();
                    }
                    else if(t instanceof com.android.volley.NoConnectionError) {
                        // A Volley NoConnectionError gets the internet-connection message; the
                        // wording and buttons are the same as in the IOException branch below.
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelButtonVisible(true);
                        dialogBuilder.setPositiveListener(alertBuilder -> {
                            activity.finishAffinity();
                        });
                        dialogBuilder.setNegativeListener(alertBuilder -> {
                            submitReferralCode();
                            dialogBuilder.dismissDialog();
                        });
                        dialogBuilder.show();
                    }
                    else if(t instanceof IOException) {
                        // Covers any other I/O failure that is not a timeout.
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelButtonVisible(true);
                        dialogBuilder.setPositiveListener(alertBuilder -> {
                            activity.finishAffinity();
                        });
                        dialogBuilder.setNegativeListener(alertBuilder -> {
                            submitReferralCode();
                            dialogBuilder.dismissDialog();
                        });
                        dialogBuilder.show();
                    }
                    else {
                        // A cancelled call only logs a message and shows no dialog; any other
                        // error puts its localized message in the title.
                        if (call.isCanceled())
                            System.out.println("Call was cancelled forcefully");
                        else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                            dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                            dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                            dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                            dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                            dialogBuilder.setCancelButtonVisible(true);
                            dialogBuilder.setPositiveListener(alertBuilder -> {
                                activity.finishAffinity();
                            });
                            dialogBuilder.setNegativeListener(alertBuilder -> {
                                submitReferralCode();
                                dialogBuilder.dismissDialog();
                            });
                            dialogBuilder.show();
                        }
                    }
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    if(!isAdded())
                        return;

                    JsonObject responseObject = response.body();
                    // Only HTTP 200 is decoded; any other status, including other 2xx codes, goes
                    // to the error dialog below.
                    if(response.code() == 200) {
                        try {
                            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                            // The body is wrapped, so it is decoded into a JSONObject before any
                            // field is read.
                            JSONObject decryptedResponse = requestBuilder.decryptResponse(responseObject);

                            // Reads IsValid, IsAuthorisedUser and IsUpdate in that order;
                            // getBoolean throws JSONException if a key is missing or is not a
                            // boolean.
                            if(decryptedResponse.getBoolean("IsValid")) {
                                if(decryptedResponse.getBoolean("IsAuthorisedUser")) {
                                    if(decryptedResponse.getBoolean("IsUpdate")) {
                                        Toast.makeText(activity, decryptedResponse.getString("Message"), Toast.LENGTH_SHORT).show();

                                        // On a successful update the screen reloads from the
                                        // server, which refreshes the code text and normally hides
                                        // the update link.
                                        loadReferralInfo();
                                    } else {
                                        Toast.makeText(activity, decryptedResponse.getString("Message"), Toast.LENGTH_SHORT).show();

                                    }
                                } else {
                                    // An unauthorised user is logged out, sees the server's
                                    // message and then loses every activity in the task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, decryptedResponse.getString("Message"), Toast.LENGTH_SHORT).show();

                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, decryptedResponse.getString("Message"), Toast.LENGTH_LONG).show();

                            }
                        } catch(JSONException e) {
                            // A malformed response is only logged, and the spinner is already
                            // closed, so the user sees no message.
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        // The title joins the HTTP reason and status code, for example "Not Found
                        // - 404".
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelButtonVisible(true);
                        dialogBuilder.setPositiveListener(alertBuilder -> {
                            activity.finishAffinity();
                        });
                        dialogBuilder.setNegativeListener(alertBuilder -> {
                            submitReferralCode();
                            dialogBuilder.dismissDialog();
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the view to the container.
        rootView = inflater.inflate(R.layout.invite_friends_layout, container, false);
        // Captured once per view creation and used by every later callback and click handler.
        activity = getActivity();

        // If setLocale returns false, the bare inflated layout is returned with no listeners and
        // no request sent.
        if(AppUtil.setLocale(requireActivity())) {

            // AppUtil.prefs is shared and static, so it is created here only if nothing else has
            // created it yet.
            if(AppUtil.prefs == null)
                AppUtil.prefs = new PrefsManager(activity);

            activity.setTitle(getString(R.string.invite_friends));

            updateReferralView = rootView.findViewById(R.id.txtUpdateReferral);
            viewEarningView = rootView.findViewById(R.id.viewErning);

            viewEarningView.setOnClickListener(this::openEarnings);

            updateReferralView.setOnClickListener(this::showUpdateReferralDialog);

            registerTextView = rootView.findViewById(R.id.txt2);
            String tempStr;
            // The middle phrase sits in a red HTML font span, and Html.fromHtml turns the string
            // into styled text.
            tempStr = getString(R.string.register_new_user_with_referral) + " <font color='#EE0000'>" + getString(R.string.brownie_points) + "</font>" + " " + getString(R.string.success_registration);
            registerTextView.setText(Html.fromHtml(tempStr));

            referralCodeView = rootView.findViewById(R.id.txtReferral);
            inviteButton = rootView.findViewById(R.id.btnInvite);

            referralCodeView.setOnClickListener(this::copyReferralCode);
            inviteButton.setOnClickListener(this::shareReferral);

            // Starts the first request only after every view it writes to has been looked up.
            loadReferralInfo();
        }
        return rootView;
    }

    /**
     * Fetches the referral details for the stored login and fills the screen from them. On a
     * valid, authorised response it stores referralCode and userId, which the copy, share and
     * update actions later read. It also sets whether the update link can be seen. The error
     * dialogs' retry choice calls this method again.
     */
    private void loadReferralInfo() {

        if(progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if(!requireActivity().isFinishing())
            progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastUrl = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // The request holds only the login id and last login time; the server finds the user from
        // them.
        JsonObject request = requestBuilder.buildSettingsRequest(loginId, lastUrl);

        // The endpoint here is ConfigForAPIURL.referCodeByLoginId; the failure branches below
        // behave like those in submitReferralCode but retry this load.
        ApiClient.getInstance().create(ApiService.class).call(ConfigForAPIURL.referCodeByLoginId, request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                if(!isAdded())
                    return;

                // Tested before IOException for the same subclass reason as in submitReferralCode.
                if(t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelButtonVisible(true);
                    dialogBuilder.setPositiveListener(alertBuilder -> {
                        activity.finishAffinity();
                    });
                    dialogBuilder.setNegativeListener(alertBuilder -> {
                        loadReferralInfo();
                        dialogBuilder.dismissDialog();
                    });
                    dialogBuilder.show();
                }
                else if(t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                    dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelButtonVisible(true);
                    dialogBuilder.setPositiveListener(alertBuilder -> {
                        activity.finishAffinity();
                    });
                    dialogBuilder.setNegativeListener(alertBuilder -> {
                        loadReferralInfo();
                        dialogBuilder.dismissDialog();
                    });
                    dialogBuilder.show();
                }
                else if(t instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                    dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelButtonVisible(true);
                    dialogBuilder.setPositiveListener(alertBuilder -> {
                        activity.finishAffinity();
                    });
                    dialogBuilder.setNegativeListener(alertBuilder -> {
                        loadReferralInfo();
                        dialogBuilder.dismissDialog();
                    });
                    dialogBuilder.show();
                }
                else {
                    // A cancelled call only logs; every other error shows the alert with retry.
                    if (call.isCanceled())
                        System.out.println("Call was cancelled forcefully");
                    else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelButtonVisible(true);
                        dialogBuilder.setPositiveListener(alertBuilder -> {
                            activity.finishAffinity();
                        });
                        dialogBuilder.setNegativeListener(alertBuilder -> {
                            loadReferralInfo();
                            dialogBuilder.dismissDialog();
                        });
                        dialogBuilder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                if(!isAdded())
                    return;

                JsonObject responseObject = response.body();
                // Anything other than 200 goes to the error alert, whose negative choice reloads.
                if(response.code() == 200) {
                    try {
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        JSONObject decryptedResponse = requestBuilder.decryptResponse(responseObject);

                        if(decryptedResponse.getBoolean("IsValid")) {
                            if(decryptedResponse.getBoolean("IsAuthorisedUser")) {
                                // Stored before the views are updated; if a later getBoolean or
                                // getInt throws, the code is kept but userId keeps its old value.
                                InviteFriendsFragment.this.referralCode = decryptedResponse.getString("ReferCode");

                                // The code is shown in red after the copy prompt, and the whole
                                // text is rendered from HTML.
                                String tempStr = " " + "<font color='#EE0000'>" + InviteFriendsFragment.this.referralCode + "</font>";
                                tempStr = getString(R.string.copy_referral_code) + tempStr;
                                referralCodeView.setText(Html.fromHtml(tempStr));

                                // IsUpdate true hides the update link, so the dialog can only be
                                // opened while the server reports false.
                                if(decryptedResponse.getBoolean("IsUpdate")) {
                                    updateReferralView.setVisibility(View.GONE);
                                } else {
                                    updateReferralView.setVisibility(View.VISIBLE);
                                }

                                // submitReferralCode sends this id, so an update sent before this
                                // line has run carries 0.
                                InviteFriendsFragment.this.userId = decryptedResponse.getInt("Id");
                            } else {
                                // Same logout path as in submitReferralCode: log out, show the
                                // server message, finish the task.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, decryptedResponse.getString("Message"), Toast.LENGTH_SHORT).show();

                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, decryptedResponse.getString("Message"), Toast.LENGTH_LONG).show();

                        }
                    } catch(JSONException e) {
                        // Only logged; the spinner is already closed and the views keep whatever
                        // they showed before.
                        e.printStackTrace();
                    }
                } else {
                    // The title shows the reason and status, and the negative choice repeats this
                    // load.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle(response.message() + " - " + response.code());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveText(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeText(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelButtonVisible(true);
                    dialogBuilder.setPositiveListener(alertBuilder -> {
                        activity.finishAffinity();
                    });
                    dialogBuilder.setNegativeListener(alertBuilder -> {
                        loadReferralInfo();
                        dialogBuilder.dismissDialog();
                    });
                    dialogBuilder.show();
                }
            }
        });
    }

    /**
     * Opens the earnings screen; the fragment passes no extras.
     */
    private void openEarnings(View view) {
        Intent intent = new Intent(activity, AllEarningActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a new dialog on every click, so its edit field is prefilled from the current
     * referralCode each time.
     */
    private void showUpdateReferralDialog(View view) {
        // The dialog uses activity as its context, so it needs onCreateView to have run.
        updateReferralDialog = new UpdateReferralDialog(activity);
        updateReferralDialog.setTitle("Forgot Password");
        updateReferralDialog.show();

        // Copies the shown window's attributes so that only width and height change, applied after
        // show() once the content is in place.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = updateReferralDialog.getWindow();
        lp.copyFrom(window.getAttributes());

        // Full screen width, with the height following the popup's content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Puts the stored code on the clipboard as plain text and confirms with a toast; referralCode
     * is set only once loadReferralInfo succeeds.
     */
    private void copyReferralCode(View v) {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is only a description shown by the system; the copied text is the
        // referral code.
        ClipData clip = ClipData.newPlainText("label", referralCode);
        manager.setPrimaryClip(clip);
        Toast.makeText(activity, getString(R.string.referral_code_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the share text from two string resources with the link between them and hands it to
     * the system chooser.
     */
    private void shareReferral(View view) {
        String tempStr = getString(R.string.book_truck_and_find_load_online_using) + " " + Uri.parse("http://link.example/invite") + " " + getString(R.string.sign_up_using_referral);
        // The code is appended straight after the sign-up text with no separator added here.
        String appLink = tempStr + referralCode;

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, appLink);
        // createChooser makes the system show the app picker on each share, even if the user has
        // set a default.
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * The pending network callbacks check isAdded after detach, so they close the spinner and then
     * stop.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Only context is cleared. activity keeps its reference after detach; the pending
        // callbacks dismiss the progress dialog and then return.
        context = null;
    }
}
