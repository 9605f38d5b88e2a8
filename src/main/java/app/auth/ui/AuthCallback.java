/*
 * Handles the reply to a section-status request for EWayBillDashboardFragment, using the section
 * code it was built with. On a 200 reply, onResponse decrypts the body and checks account flags in
 * a fixed order: valid, authorised, documents uploaded, email added, email verified, documents
 * verified, profile verified. The first flag that fails gets a toast, a logout or a blocking
 * dialog. Only when every flag passes does it open the screen for the section code. Other replies
 * and transport failures show an error dialog: its OK listener calls fetchSectionStatus again with
 * the same code, and its Cancel listener calls finishAffinity on the host activity.
 */
package app.auth.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.Documents.ManageKYCDocuments;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.AcceptedQuat;
import in.EvriVio.FreightIndia.fragments.ManageTruck;
import in.EvriVio.FreightIndia.fragments.ManageTruckDocuments;
import in.EvriVio.FreightIndia.fragments.SubmittedQuatsFragment;
import in.EvriVio.FreightIndia.loadboard.LoadBoard;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.MyTrip;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

/**
 * Each instance serves one request. The listener classes keep a reference to it and read the
 * fragment and section code back from its two fields.
 */
class AuthCallback implements Callback<JsonObject> {
    /**
     * The fragment whose hostActivity, progressDialog, dialog fields and methods every branch
     * uses.
     */
    final EWayBillDashboardFragment sectionsState;
    /**
     * Section code chosen by the caller. In the final branch, 1 to 6 open a fragment, 7 and 8
     * reload the package status, and 9 to 14 call checkAccess; any other value does nothing there.
     * Retries pass it back unchanged.
     */
    final int sectionsState1;

    AuthCallback(EWayBillDashboardFragment sectionsState, int sectionsState2) {
        this.sectionsState = sectionsState;
        sectionsState1 = sectionsState2;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The dismissal is skipped while the host activity is finishing, because its window may
        // already be gone and dismissing would then fail.
        if (!sectionsState.hostActivity.isFinishing()) {
            if (sectionsState.progressDialog.isShowing()) {
                sectionsState.progressDialog.dismiss();
            }
        }

        // The body is read before the status check but used only in the 200 branch. Retrofit gives
        // a null body for non-2xx replies.
        JsonObject jsonObject = response.body();
        // Only exactly 200 counts as success. A 201 or 204 reply goes to the error dialog below.
        if (response.code() == 200) {
            try {
                // decryptResponse turns the JSON body into a JSONObject. If any flag key read
                // below is missing, getBoolean throws JSONException, which is caught at the bottom
                // and only printed, so no dialog or navigation follows.
                JSONObject respData = new ApiRequestBuilder().decryptResponse(jsonObject);
                // If IsValid is false, the user sees only the server's Message as a toast and
                // stays on the current screen.
                if (respData.getBoolean("IsValid")) {
                    if (respData.getBoolean("IsAuthorisedUser")) {
                        // User arrives as a JSON string and is parsed here, before any other flag
                        // is read. Its Email is used only by the email-not-verified branch.
                        JSONObject user = new JSONObject(respData.getString("User"));
                        // Only the first false flag in this chain is acted on. For example, with
                        // IsDocumentsUpload true, IsEmailAdded true and IsEmailVerified false, the
                        // resend-email dialog opens and the document and profile flags are never
                        // read.
                        if (!respData.getBoolean("IsDocumentsUpload")) {
                            Dialog dialog = new Dialog(sectionsState.hostActivity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView upload = dialog.findViewById(R.id.dialog_info);
                            TextView heading = dialog.findViewById(R.id.header);
                            heading.setText(sectionsState.getString(R.string.complete_your_KYC));
                            upload.setText(sectionsState.getString(R.string.upload_your_KYC_documents));
                            Button update_now = dialog.findViewById(R.id.dialog_ok);
                            update_now.setText(sectionsState.getString(R.string.upload_new));
                            // Upload opens ManageKYCDocuments from the fragment with request code
                            // 9, so the result comes back to the fragment with that code. Only
                            // then is the dialog closed.
                            update_now.setOnClickListener(v -> {
                                Intent i = new Intent(sectionsState.hostActivity, ManageKYCDocuments.class);
                                sectionsState.startActivityForResult(i, 9);
                                dialog.dismiss();
                            });
                            Button cancel = dialog.findViewById(R.id.dialog_cancel);
                            cancel.setText(sectionsState.getString(R.string.cancel));
                            // Declining the upload calls finishAffinity on the host activity, so
                            // the user cannot reach the dashboard without KYC.
                            cancel.setOnClickListener(v -> sectionsState.hostActivity.finishAffinity());
                            // The dialog cannot be cancelled by Back or by an outside touch. It
                            // can only be left through one of its two buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            if (!respData.getBoolean("IsEmailAdded")) {
                                // The inner dialog class is built on the fragment instance and
                                // stored in its field, replacing any earlier instance.
                                sectionsState.submitEmailDialog = sectionsState.new SubmitEmailDialog(sectionsState.hostActivity);
                                sectionsState.submitEmailDialog.setTitle("Forgot Password");
                                sectionsState.submitEmailDialog.setCanceledOnTouchOutside(false);
                                sectionsState.submitEmailDialog.setCancelable(false);
                                sectionsState.submitEmailDialog.show();
                                // The layout params are applied after show(). They copy the
                                // window's current attributes, then force full width and content
                                // height.
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                Window window = sectionsState.submitEmailDialog.getWindow();
                                lp.copyFrom(window.getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(lp);
                            } else if (!respData.getBoolean("IsEmailVerified")) {
                                // The address shown for resending comes from the User object
                                // parsed above.
                                sectionsState.resendEmailDialog = sectionsState.new ResendEmailDialog(sectionsState.hostActivity, user.getString("Email"));
                                sectionsState.resendEmailDialog.setTitle("Forgot Password");
                                sectionsState.resendEmailDialog.setCanceledOnTouchOutside(false);
                                sectionsState.resendEmailDialog.setCancelable(false);
                                sectionsState.resendEmailDialog.show();
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                Window window = sectionsState.resendEmailDialog.getWindow();
                                lp.copyFrom(window.getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(lp);
                            } else if (!respData.getBoolean("IsDocumentVerified")) {
                                // Uploaded but unverified documents get the same non-cancelable
                                // dialog layout, with fixed texts and a call button.
                                Dialog dialog = new Dialog(sectionsState.hostActivity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_demo);
                                TextView upload = dialog.findViewById(R.id.dialog_info);
                                TextView heading = dialog.findViewById(R.id.header);
                                heading.setText("KYC Verification");
                                upload.setText("Your KYC Documents are uploaded pending for verification. Please contact customer care.");
                                Button update_now = dialog.findViewById(R.id.dialog_ok);
                                update_now.setText("Call Now");
                                update_now.setOnClickListener(v -> {
                                    // The call button starts dialing and then closes the task, so
                                    // the user leaves the app either way.
                                    AppUtil.dialNumber(sectionsState.hostActivity, "+910000000000");
                                    sectionsState.hostActivity.finishAffinity();
                                });
                                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                                cancel.setText("Cancel");
                                cancel.setOnClickListener(v -> sectionsState.hostActivity.finishAffinity());

                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }//profile not verified
                            else if (!respData.getBoolean("IsProfileVerified")) {
                                // An unverified profile is the last gate, with the same
                                // dial-then-finishAffinity behaviour as the document dialog.
                                Dialog dialog = new Dialog(sectionsState.hostActivity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_demo);
                                TextView upload = dialog.findViewById(R.id.dialog_info);
                                TextView heading = dialog.findViewById(R.id.header);
                                heading.setText("Profile Verification");
                                upload.setText("Your Profile is not verified. Please contact our customer care executives for Profile verification.");
                                Button update_now = dialog.findViewById(R.id.dialog_ok);
                                update_now.setText("Call Now");
                                update_now.setOnClickListener(v -> {
                                    AppUtil.dialNumber(sectionsState.hostActivity, "+910000000000");
                                    sectionsState.hostActivity.finishAffinity();
                                });
                                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                                cancel.setText("Cancel");
                                cancel.setOnClickListener(v -> sectionsState.hostActivity.finishAffinity());

                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                // open the screen for the requested section
                                if (sectionsState1 == 1) {
                                    // Codes 1 to 6 each replace content_frame with a new fragment
                                    // and add the change to the back stack, so Back returns to the
                                    // dashboard.
                                    LoadBoard listView = new LoadBoard();
                                    // requireActivity throws IllegalStateException if the fragment
                                    // is no longer attached when the reply arrives.
                                    FragmentTransaction transaction = sectionsState.requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, listView);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                } else if (sectionsState1 == 2) {
                                    AcceptedQuat quants = new AcceptedQuat();
                                    FragmentTransaction transaction = sectionsState.requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, quants);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                } else if (sectionsState1 == 3) {
                                    SubmittedQuatsFragment submittedQuants = new SubmittedQuatsFragment();
                                    FragmentTransaction transaction = sectionsState.requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, submittedQuants);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                } else if (sectionsState1 == 4) {
                                    ManageTruck myTruck = new ManageTruck();
                                    FragmentTransaction transaction = sectionsState.requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, myTruck);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                } else if (sectionsState1 == 5) {
                                    ManageTruckDocuments fragment = new ManageTruckDocuments();
                                    FragmentTransaction transaction = sectionsState.requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, fragment);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                } else if (sectionsState1 == 6) {
                                    MyTrip trip = new MyTrip();
                                    FragmentTransaction transaction = sectionsState.requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, trip);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                } else if (sectionsState1 == 7) {
                                    // Codes 7 and 8 both reload the package status instead of
                                    // opening a fragment.
                                    sectionsState.reloadPackageStatusWrapper();

                                } else if (sectionsState1 == 8) {
                                    sectionsState.reloadPackageStatusWrapper();
                                } else if (sectionsState1 == 9) {
                                    // Codes 9 and 10 use modeOne, 11 and 12 use modeThree, and 13
                                    // and 14 use modeTwo.
                                    sectionsState.checkAccess(AppUtil.ModeCodes.modeOne);
                                } else if (sectionsState1 == 10) {
                                    sectionsState.checkAccess(AppUtil.ModeCodes.modeOne);
                                } else if (sectionsState1 == 11) {
                                    sectionsState.checkAccess(AppUtil.ModeCodes.modeThree);
                                } else if (sectionsState1 == 12) {
                                    sectionsState.checkAccess(AppUtil.ModeCodes.modeThree);
                                } else if (sectionsState1 == 13) {
                                    sectionsState.checkAccess(AppUtil.ModeCodes.modeTwo);
                                } else if (sectionsState1 == 14) {
                                    sectionsState.checkAccess(AppUtil.ModeCodes.modeTwo);
                                }
                            }
                        }
                    } else {
                        // Unauthorised user: the session is logged out, the server's Message is
                        // shown as a toast, and the task is closed, in that order.
                        AppUtil.logoutUser(sectionsState.hostActivity);
                        Toast.makeText(sectionsState.hostActivity, respData.getString("Message"), Toast.LENGTH_SHORT).show();
                        sectionsState.hostActivity.finishAffinity();
                    }
                } else {
                    Toast.makeText(sectionsState.hostActivity, respData.getString("Message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // A malformed decrypted body only prints its stack trace. The progress dialog is
                // already gone, so nothing on screen reports the failure.
                e.printStackTrace();
            }
        } else {
            // The error dialog title combines the HTTP reason and code, for example "Internal
            // Server Error - 500".
            AlertDialogBuilder errorDialogBuilder = new AlertDialogBuilder(sectionsState.hostActivity, 1);
            errorDialogBuilder.setTitleText(response.message() + " - " + response.code());
            errorDialogBuilder.setMessageText(sectionsState.hostActivity.getString(R.string.error_msg));
            errorDialogBuilder.setOkText(sectionsState.hostActivity.getString(R.string.ok));
            errorDialogBuilder.setCancelText(sectionsState.hostActivity.getString(R.string.cancel));
            errorDialogBuilder.setCancelVisible(true);
            // Cancel finishes the task. OK receives this builder so the retry listener can close
            // this dialog after issuing the new request.
            errorDialogBuilder.setOnCancelClick(new FinishOnServerErrorListener(this));
            errorDialogBuilder.setOnOkClick(new RetryOnServerErrorListener(this, errorDialogBuilder));
            errorDialogBuilder.show();
        }

    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Same dismissal guard as in onResponse, so the progress dialog is never left up on
        // failure.
        if (!sectionsState.hostActivity.isFinishing()) {
            if (sectionsState.progressDialog.isShowing()) {
                sectionsState.progressDialog.dismiss();
            }
        }

        // SocketTimeoutException is an IOException, so this branch must stay ahead of the
        // IOException one. The NoConnectionError check also comes before it.
        if (t instanceof SocketTimeoutException) {
            // Timeout dialog. Its OK and Cancel listeners retry or finish the same way as the
            // other failure dialogs.
            AlertDialogBuilder errorDialogBuilder = new AlertDialogBuilder(sectionsState.hostActivity, 1);
            errorDialogBuilder.setTitleText("Connection Timeout");
            errorDialogBuilder.setMessageText(sectionsState.hostActivity.getString(R.string.error_msg));
            errorDialogBuilder.setOkText(sectionsState.hostActivity.getString(R.string.ok));
            errorDialogBuilder.setCancelText(sectionsState.hostActivity.getString(R.string.cancel));
            errorDialogBuilder.setCancelVisible(true);
            errorDialogBuilder.setOnCancelClick(new FinishOnTimeoutListener(this));
            errorDialogBuilder.setOnOkClick(new RetryOnTimeoutListener(this, errorDialogBuilder));
            errorDialogBuilder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder errorDialogBuilder = new AlertDialogBuilder(sectionsState.hostActivity, 1);
            errorDialogBuilder.setTitleText("Check your internet connection");
            errorDialogBuilder.setMessageText(sectionsState.hostActivity.getString(R.string.internet_error_msg));
            errorDialogBuilder.setOkText(sectionsState.hostActivity.getString(R.string.ok));
            errorDialogBuilder.setCancelText(sectionsState.hostActivity.getString(R.string.cancel));
            errorDialogBuilder.setCancelVisible(true);
            errorDialogBuilder.setOnCancelClick(new FinishOnConnectionErrorListener(this));
            errorDialogBuilder.setOnOkClick(new RetryOnConnectionErrorListener(this, errorDialogBuilder));
            errorDialogBuilder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder errorDialogBuilder = new AlertDialogBuilder(sectionsState.hostActivity, 1);
            errorDialogBuilder.setTitleText("Check your internet connection");
            errorDialogBuilder.setMessageText(sectionsState.hostActivity.getString(R.string.internet_error_msg));
            errorDialogBuilder.setOkText(sectionsState.hostActivity.getString(R.string.ok));
            errorDialogBuilder.setCancelText(sectionsState.hostActivity.getString(R.string.cancel));
            errorDialogBuilder.setCancelVisible(true);
            errorDialogBuilder.setOnCancelClick(new FinishOnIoErrorListener(this));
            errorDialogBuilder.setOnOkClick(new RetryOnIoErrorListener(this, errorDialogBuilder));
            errorDialogBuilder.show();
        } else {

            // A cancelled call only prints a line, so a deliberate cancel does not prompt the
            // user.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                // Any remaining Throwable puts its localized message in the title, for example
                // "Network Error : " followed by that text.
                AlertDialogBuilder errorDialogBuilder = new AlertDialogBuilder(sectionsState.hostActivity, 1);
                errorDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                errorDialogBuilder.setMessageText(sectionsState.hostActivity.getString(R.string.error_msg));
                errorDialogBuilder.setOkText(sectionsState.hostActivity.getString(R.string.ok));
                errorDialogBuilder.setCancelText(sectionsState.hostActivity.getString(R.string.cancel));
                errorDialogBuilder.setCancelVisible(true);
                errorDialogBuilder.setOnCancelClick(new FinishOnNetworkErrorListener(this));
                errorDialogBuilder.setOnOkClick(new RetryOnNetworkErrorListener(this, errorDialogBuilder));
                errorDialogBuilder.show();
            }

        }
    }
}
