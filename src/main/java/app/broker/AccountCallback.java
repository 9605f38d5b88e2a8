/*
 * Handles the reply to an account-status request made for one numbered dashboard section. It
 * either opens that section or stops the user at the first account requirement that is not met.
 * onResponse dismisses the dashboard's progress dialog, decodes a 200 reply through
 * ApiRequestBuilder, then walks a fixed chain of boolean flags: valid, authorised, documents
 * uploaded, email added, email verified, documents verified, profile verified. The first false
 * flag shows a blocking dialog or a toast; only when all are true does the section number pick a
 * screen or dashboard action. Non-200 replies and most transport failures show an error dialog
 * whose two buttons are separate action classes that either close the app's activities or call
 * dashboard.loadSection again with the same section.
 */
package app.broker;

import android.widget.Toast;
import app.api.ApiRequestBuilder;
import dialog.AlertDialogBuilder;
import in.EvriVio.FreightIndia.AppUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.Documents.ManageKYCDocuments;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.AcceptedQuat;
import in.EvriVio.FreightIndia.fragments.ManageTruck;
import in.EvriVio.FreightIndia.fragments.ManageTruckDocuments;
import in.EvriVio.FreightIndia.fragments.MyBooking;
import in.EvriVio.FreightIndia.fragments.SubmittedQuatsFragment;
import in.EvriVio.FreightIndia.loadboard.LoadBoard;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.MyTrip;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request for one section. The section is read here only after every
 * account check passes, and again by the retry actions that hold this object.
 */
class AccountCallback implements Callback<JsonObject> {

    /**
     * Fragment that issued the request. Its activity, progress dialog, email dialog fields and
     * navigation methods are all used from here, and the isAdded checks guard against it having
     * been detached by the time a reply arrives.
     */
    final DashboardFragment dashboard;
    /**
     * Dashboard section number, matched against 1 to 19 in the dispatch below. Any other value
     * passes every check and then opens nothing. Retry actions pass it back to
     * dashboard.loadSection.
     */
    final int section;
    /**
     * Both values are final, so a retry always asks again for the same section through the same
     * dashboard.
     */
    AccountCallback(DashboardFragment dashboard, int section) {
        this.dashboard = dashboard;
        this.section = section;
    }

    /**
     * Routes a received HTTP reply: any status other than 200 gets the server-error dialog, and a
     * 200 reply is decoded and checked flag by flag.
     */
    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // The progress dialog is dismissed before the isAdded check so that it is cleared
                // even when the fragment has gone. It is left alone once the activity is
                // finishing.
                if (!dashboard.activity.isFinishing()) {
                    if (dashboard.progressDialog.isShowing()) {
                        dashboard.progressDialog.dismiss();
                    }
                }
                // After this point getString and requireActivity are called on the fragment, and
                // both throw IllegalStateException when it is no longer attached, so a late reply
                // simply stops here.
                if (!dashboard.isAdded()) return;

                // Read before the status check but used only for a 200 reply; Retrofit leaves body
                // null for non-2xx replies.
                JsonObject jsonObject = response.body();
                if (response.code() == 200) {
                    try {

                        // The body goes through ApiRequestBuilder.decryptResponse, and every flag
                        // below is read from the JSONObject it returns. Any JSONException thrown
                        // while reading it lands in the catch at the end.
                        JSONObject responseJson = new ApiRequestBuilder().decryptResponse(jsonObject);

                        // org.json getBoolean throws JSONException when the key is missing or
                        // cannot be read as a boolean. A reply lacking any flag on the path taken
                        // therefore ends processing with nothing shown.
                        boolean IsValid = responseJson.getBoolean("IsValid");
                        if (IsValid) {
                            boolean IsAuthorisedUser = responseJson.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser) {
                                // The User field holds a JSON string that is parsed into its own
                                // object here. Only its Email is used, by the verification-email
                                // dialog further down.
                                JSONObject LogInfo = new JSONObject(responseJson.getString("User"));

                                // Checks run in a fixed order and stop at the first false one:
                                // uploaded, email added, email verified, documents verified,
                                // profile verified. For example, a user with documents uploaded
                                // but no email sees only the email dialog, and IsEmailVerified is
                                // never read.
                                boolean IsDocumentsUploaded = responseJson.getBoolean("IsDocumentsUpload");
                                if (!IsDocumentsUploaded) {
                                    // The KYC upload prompt reuses the dialog_demo layout with its
                                    // own title, message and button text.
                                    final Dialog dialog = new Dialog(dashboard.activity);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_demo);
                                    TextView tvMsg = dialog.findViewById(R.id.dialog_info);
                                    TextView tvTitle = dialog.findViewById(R.id.header);
                                    tvTitle.setText(dashboard.getString(R.string.complete_your_KYC));
                                    tvMsg.setText(dashboard.getString(R.string.upload_your_KYC_documents));

                                    final Button ok = dialog.findViewById(R.id.dialog_ok);
                                    ok.setText(dashboard.getString(R.string.upload_new));
                                    // OK starts the document upload screen and dismisses this
                                    // prompt; see openKycUploadScreen.
                                    ok.setOnClickListener(v -> openKycUploadScreen(dialog, v));

                                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                                    cancel.setText(R.string.cancel);
                                    // Cancel offers no way back to the dashboard; it only closes
                                    // the activity stack.
                                    cancel.setOnClickListener(v -> closeAppFromUpload(v));

                                    // Neither a touch outside nor the back button closes this
                                    // dialog, so the user has to choose between upload and exit.
                                    // The two verification dialogs below are locked the same way.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else {
                                    // Reached only when documents are uploaded; a missing email
                                    // takes precedence over every later check.
                                    boolean IsEmailAdded = responseJson.getBoolean("IsEmailAdded");
                                    if (!IsEmailAdded) {
                                        /**
                                         * OPEN EMAIL ADDING DIALOG HERE
                                         */

                                        dashboard.submitEmailDialog = dashboard.new SubmitEmailDialog(dashboard.activity);
                                        dashboard.submitEmailDialog.setTitle("Forgot Password");
                                        dashboard.submitEmailDialog.setCanceledOnTouchOutside(false);
                                        dashboard.submitEmailDialog.setCancelable(false);
                                        dashboard.submitEmailDialog.show();

                                        // copyFrom takes over the window's current attributes, so
                                        // only width and height differ from what the shown dialog
                                        // already had.
                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                        Window window = dashboard.submitEmailDialog.getWindow();
                                        lp.copyFrom(window.getAttributes());
                                        //This makes the dialog take up the full width
                                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        window.setAttributes(lp);

                                    } else {
                                        // Reached only when an email exists. The resend dialog is
                                        // given the Email value from the User object parsed
                                        // earlier, and getString throws JSONException if that key
                                        // is absent.
                                        boolean IsEmailVerified = responseJson.getBoolean("IsEmailVerified");
                                        if (!IsEmailVerified) {
                                            /**
                                             * OPEN VERIFICATION EMAIL DIALOG HERE
                                             */
                                            dashboard.resendEmailDialog = dashboard.new ResendEmailDialog(dashboard.activity, LogInfo.getString("Email"));
                                            dashboard.resendEmailDialog.setTitle("Forgot Password");
                                            dashboard.resendEmailDialog.setCanceledOnTouchOutside(false);
                                            dashboard.resendEmailDialog.setCancelable(false);
                                            dashboard.resendEmailDialog.show();

                                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                            Window window = dashboard.resendEmailDialog.getWindow();
                                            lp.copyFrom(window.getAttributes());
                                            //This makes the dialog take up the full width
                                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                            window.setAttributes(lp);
                                        } else {
                                            // Documents are uploaded but not yet verified. The
                                            // user is offered a support call or exit, and both end
                                            // in finishAffinity.
                                            boolean IsDocumentVerified = responseJson.getBoolean("IsDocumentVerified");
                                            if (!IsDocumentVerified) {
                                                // Same dialog_demo layout as the upload prompt, but
                                                // with literal strings instead of string resources
                                                // for title, message and buttons.
                                                final Dialog dialog = new Dialog(dashboard.activity);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.dialog_demo);
                                                TextView tvMsg = dialog.findViewById(R.id.dialog_info);
                                                TextView tvTitle = dialog.findViewById(R.id.header);
                                                tvTitle.setText("KYC Verification");
                                                tvMsg.setText(
                                                        "Your KYC Documents are uploaded pending for verification. Please contact customer care.");

                                                final Button ok = dialog.findViewById(R.id.dialog_ok);
                                                ok.setText("Call Now");
                                                // Calls support and then closes the activity stack;
                                                // see callSupportForVerification.
                                                ok.setOnClickListener(v -> callSupportForVerification(v));

                                                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                                                cancel.setText("Cancel");
                                                cancel.setOnClickListener(v -> closeAppFromKycVerification(v));

                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.setCancelable(false);
                                                dialog.show();
                                            } else {
                                                // Last gate. When it passes, the section number
                                                // alone chooses the destination.
                                                boolean IsProfileVerified = responseJson.getBoolean("IsProfileVerified");
                                                if (!IsProfileVerified) {
                                                    // Built like the document-verification dialog, with
                                                    // profile wording and its own two handlers.
                                                    final Dialog dialog = new Dialog(dashboard.activity);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.dialog_demo);
                                                    TextView tvMsg = dialog.findViewById(R.id.dialog_info);
                                                    TextView tvTitle = dialog.findViewById(R.id.header);
                                                    tvTitle.setText("Profile Verification");
                                                    tvMsg.setText(
                                                            "Your Profile is not verified. Please contact our customer care executives for Profile verification.");

                                                    final Button ok = dialog.findViewById(R.id.dialog_ok);
                                                    ok.setText("Call Now");
                                                    ok.setOnClickListener(v -> callSupportForProfile(v));

                                                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                                                    cancel.setText("Cancel");
                                                    cancel.setOnClickListener(v -> closeAppFromProfile(v));

                                                    dialog.setCanceledOnTouchOutside(false);
                                                    dialog.setCancelable(false);
                                                    dialog.show();
                                                } else {
                                                    // Open the screen for the requested dashboard section
                                                    if (section == 1) {
                                                        // Section 1 is handled by a dashboard method rather
                                                        // than by a fragment swap here.
                                                        dashboard.openPostaLoad();
                                                    } else if (section == 2) {
                                                        // Sections 2 to 11 each create a new fragment
                                                        // instance and a new transaction from the host
                                                        // activity's fragment manager, targeting
                                                        // R.id.content_frame. A reply that arrives after
                                                        // the dashboard was left has returned above.
                                                        LoadBoardFragment fragment = new LoadBoardFragment();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, fragment);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 3) {
                                                        PostedLoadFragment postedLoadFragment = new PostedLoadFragment();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, postedLoadFragment);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 4) {
                                                        MyBooking myBooking = new MyBooking();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, myBooking);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 5) {
                                                        FavouritePointsFragment fragment = new FavouritePointsFragment();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, fragment);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 6) {
                                                        LoadBoard loadBoard = new LoadBoard();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, loadBoard);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 7) {
                                                        AcceptedQuat acceptedQuat = new AcceptedQuat();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, acceptedQuat);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 8) {
                                                        SubmittedQuatsFragment mQuots = new SubmittedQuatsFragment();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, mQuots);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 9) {
                                                        ManageTruck mTrucks = new ManageTruck();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, mTrucks);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 10) {
                                                        ManageTruckDocuments mDocs = new ManageTruckDocuments();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, mDocs);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 11) {
                                                        MyTrip mTrips = new MyTrip();
                                                        FragmentTransaction transaction = dashboard.requireActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_frame, mTrips);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    } else if (section == 12) {
                                                        // Sections 12 and 13 lead to the same dashboard
                                                        // method, as does each following pair: 14 and 15 use
                                                        // modeOne, 16 and 17 use modeThree, 18 and 19 use
                                                        // modeTwo. For example, section 17 calls
                                                        // fetchLoadStatus with modeThree. A section outside
                                                        // 1 to 19 matches no branch, so nothing opens.
                                                        dashboard.startEWayBillCheck();
                                                    } else if (section == 13) {
                                                        dashboard.startEWayBillCheck();
                                                    } else if (section == 14) {
                                                        dashboard.fetchLoadStatus(AppUtil.ModeCodes.modeOne);
                                                    } else if (section == 15) {
                                                        dashboard.fetchLoadStatus(AppUtil.ModeCodes.modeOne);
                                                    } else if (section == 16) {
                                                        dashboard.fetchLoadStatus(AppUtil.ModeCodes.modeThree);
                                                    } else if (section == 17) {
                                                        dashboard.fetchLoadStatus(AppUtil.ModeCodes.modeThree);
                                                    } else if (section == 18) {
                                                        dashboard.fetchLoadStatus(AppUtil.ModeCodes.modeTwo);
                                                    } else if (section == 19) {
                                                        dashboard.fetchLoadStatus(AppUtil.ModeCodes.modeTwo);
                                                    }
                                                }
                                            }

                                        }

                                    }

                                }
                            } else {
                                // Unauthorised user: AppUtil.logoutUser runs first and the
                                // server's Message is shown as a toast. finishAffinity then closes
                                // this activity and those below it in the task that share its
                                // affinity.
                                AppUtil.logoutUser(dashboard.activity);
                                Toast.makeText(dashboard.activity, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                                dashboard.activity.finishAffinity();
                            }
                        } else {
                            // IsValid false: only the server's Message is toasted, and the
                            // dashboard stays as it is.
                            Toast.makeText(dashboard.activity, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged. The progress dialog is already gone, so
                        // the user sees no further change.
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 reply. The second constructor argument is 1, as in each error dialog
                    // in this file.
                    AlertDialogBuilder dialog = new AlertDialogBuilder(dashboard.activity, 1);
                    // The title pairs the HTTP status message with the code. For example, a 404
                    // reply with message Not Found is titled Not Found - 404.
                    dialog.setTitle(response.message() + " - " + response.code());
                    dialog.setMessage(dashboard.activity.getString(R.string.error_msg));
                    dialog.setPositiveText(dashboard.activity.getString(R.string.ok));
                    dialog.setNegativeText(dashboard.activity.getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    // The OK button closes the activity stack. The cancel-labelled button calls
                    // dashboard.loadSection with this section and closes the dialog. Both actions
                    // hold this callback to reach the dashboard and the section.
                    dialog.setPositiveListener(new ServerErrorExitAction(this));
                    dialog.setNegativeListener(new ServerErrorRetryAction(this, dialog));
                    dialog.show();
                }
    }

    /**
     * Called when no HTTP reply was obtained. The error's type picks the dialog title and message,
     * and each dialog shown wires its own exit action and retry action.
     */
    @Override
    public void onFailure(Call<JsonObject> call, Throwable error) {

        // Same cleanup and detachment guard as in onResponse, in the same order.
        if (!dashboard.activity.isFinishing()) {
            if (dashboard.progressDialog.isShowing()) {
                dashboard.progressDialog.dismiss();
            }
        }
        if (!dashboard.isAdded()) return;

        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch; otherwise timeouts would get the connection message.
        if (error instanceof SocketTimeoutException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(dashboard.activity, 1);
            dialog.setTitle("Connection Timeout");
            dialog.setMessage(dashboard.activity.getString(R.string.error_msg));
            dialog.setPositiveText(dashboard.activity.getString(R.string.ok));
            dialog.setNegativeText(dashboard.activity.getString(R.string.cancel));
            dialog.showCancelButton(true);
            dialog.setPositiveListener(new TimeoutExitAction(this));
            dialog.setNegativeListener(new TimeoutRetryAction(this, dialog));
            dialog.show();
        } else if (error instanceof NoConnectionError) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(dashboard.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(dashboard.activity.getString(R.string.internet_error_msg));
            dialog.setPositiveText(dashboard.activity.getString(R.string.ok));
            dialog.setNegativeText(dashboard.activity.getString(R.string.cancel));
            dialog.showCancelButton(true);
            dialog.setPositiveListener(new ConnectionExitAction(this));
            dialog.setNegativeListener(new ConnectionRetryAction(this, dialog));
            dialog.show();
        } else if (error instanceof IOException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(dashboard.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(dashboard.activity.getString(R.string.internet_error_msg));
            dialog.setPositiveText(dashboard.activity.getString(R.string.ok));
            dialog.setNegativeText(dashboard.activity.getString(R.string.cancel));
            dialog.showCancelButton(true);
            dialog.setPositiveListener(new IoExitAction(this));
            dialog.setNegativeListener(new IoRetryAction(this, dialog));
            dialog.show();
        } else {
            // A cancelled call is only printed to standard output, with no dialog. Any other
            // error's localized message goes both to standard output and into the dialog title.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + error.getLocalizedMessage());
                AlertDialogBuilder dialog = new AlertDialogBuilder(dashboard.activity, 1);
                // An error whose localized message is null is titled Network Error : null, because
                // string concatenation prints null.
                dialog.setTitle("Network Error : " + error.getLocalizedMessage());
                dialog.setMessage(dashboard.activity.getString(R.string.error_msg));
                dialog.setPositiveText(dashboard.activity.getString(R.string.ok));
                dialog.setNegativeText(dashboard.activity.getString(R.string.cancel));
                dialog.showCancelButton(true);
                dialog.setPositiveListener(new NetworkExitAction(this));
                dialog.setNegativeListener(new NetworkRetryAction(this, dialog));
                dialog.show();
            }
        }
    }

    /**
     * Handler for the profile-verification dialog's OK button. It hands the support number to
     * AppUtil.dialNumber, then closes the activity stack with finishAffinity.
     */
    private void callSupportForProfile(View view) {
        AppUtil.dialNumber(dashboard.activity, "+910000000000");
        dashboard.activity.finishAffinity();
    }

    /**
     * Same steps as callSupportForProfile, but wired to the document-verification dialog's OK
     * button.
     */
    private void callSupportForVerification(View view) {
        AppUtil.dialNumber(dashboard.activity, "+910000000000");
        dashboard.activity.finishAffinity();
    }

    /**
     * Cancel handler of the KYC upload prompt; exiting is the only alternative it offers to
     * uploading.
     */
    private void closeAppFromUpload(View view) {
        dashboard.activity.finishAffinity();
    }

    /**
     * Cancel handler of the document-verification dialog.
     */
    private void closeAppFromKycVerification(View view) {
        dashboard.activity.finishAffinity();
    }


    /**
     * Cancel handler of the profile-verification dialog.
     */
    private void closeAppFromProfile(View view) {
        dashboard.activity.finishAffinity();
    }

    /**
     * OK handler of the KYC upload prompt. The upload activity is started through the fragment, so
     * its result returns to the dashboard fragment's onActivityResult with request code 9. The
     * prompt is dismissed only after the start call.
     */
    private void openKycUploadScreen(Dialog dialog, View v) {
        dashboard.startActivityForResult(new Intent(dashboard.activity, ManageKYCDocuments.class), 9);
        dialog.dismiss();
    }
}
