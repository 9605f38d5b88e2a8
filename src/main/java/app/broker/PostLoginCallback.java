/*
 * Handles the reply to a request whose decrypted body reports the user's account state, then opens
 * the screen picked by target once every check passes. A 200 reply is decrypted with
 * ApiRequestBuilder and tested in a fixed order: IsValid, IsAuthorisedUser, then
 * IsDocumentsUpload, IsEmailAdded, IsEmailVerified, IsDocumentVerified and IsProfileVerified,
 * where the first false one of the last five shows a non-cancellable dialog and stops there.
 * Non-200 replies and transport failures show an AlertDialogBuilder whose cancel listener finishes
 * the app and whose confirm listener calls loadDashboardData with this same target. Both callbacks
 * close the fragment's progressDialog first and drop the reply if the fragment is no longer added.
 */
package app.broker;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.Documents.ManageKYCDocuments;
import in.EvriVio.FreightIndia.fragments.MyBooking;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import dialog.AlertDialogBuilder;

/**
 * Checks the user's account status and then opens the screen chosen by target.
 */
class PostLoginCallback implements Callback<JsonObject> {
    /**
     * Dashboard fragment whose activity, progressDialog, dialogs and loader methods every branch
     * uses; the finish and retry listeners reach it through this field too.
     */
    final CustomerDashboardFragment fragment;
    /**
     * Screen choice from 1 to 13, read only after all account checks pass; any other value matches
     * no branch, so nothing opens. Retry listeners hand it back to loadDashboardData unchanged.
     */
    final int target;

    PostLoginCallback(CustomerDashboardFragment f, int t) {
        fragment = f;
        target = t;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Runs before the isAdded check, so the spinner is closed even when the fragment has been
        // detached; the dismiss is skipped while the activity is finishing.
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // A detached fragment cannot use getString or requireActivity, so the reply is dropped
        // once the spinner is closed.
        if (!fragment.isAdded()) return;

        // Retrofit's body() is null for non-2xx replies; the value is only passed on inside the
        // 200 branch.
        JsonObject rootObject = response.body();

        // Only a code() value of 200 is decrypted. Any other value goes to the error dialog below,
        // and the body is not read.
        if (response.code() == 200) {
            try {
                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                // Every getBoolean and getString on the decrypted object throws JSONException on a
                // missing or mistyped key, which jumps to the catch and leaves the screen as it
                // was.
                JSONObject dVal = apiRequestBuilder.decryptResponse(rootObject);
                if (dVal.getBoolean("IsValid")) {
                    if (dVal.getBoolean("IsAuthorisedUser")) {
                        // User is a JSON string nested in the reply and is parsed before the
                        // checks because the email-verification branch needs its Email field; a
                        // bad User string throws before any check runs.
                        JSONObject user = new JSONObject(dVal.getString("User"));
                        // The first false flag wins: with IsDocumentsUpload and IsEmailAdded both
                        // false, only the KYC upload dialog appears and the email checks are never
                        // reached.
                        if (!dVal.getBoolean("IsDocumentsUpload")) {
                            // The three plain Dialog branches reuse the dialog_demo layout,
                            // relabelling its header, info text and two buttons.
                            final Dialog dialog = new Dialog(fragment.activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView dialogInfoTv = dialog.findViewById(R.id.dialog_info);
                            TextView dialogHeaderTv = (TextView) dialog.findViewById(R.id.header);
                            dialogHeaderTv.setText(fragment.getString(R.string.complete_your_KYC));
                            dialogInfoTv.setText(fragment.getString(R.string.upload_your_KYC_documents));

                            Button btnOK = dialog.findViewById(R.id.dialog_ok);
                            btnOK.setText(fragment.getString(R.string.upload_new));
                            // The OK button opens the KYC document screen and then closes this
                            // dialog.
                            btnOK.setOnClickListener(v -> openKycUpload(dialog, v));

                            Button btnCancel = dialog.findViewById(R.id.dialog_cancel);
                            btnCancel.setText(fragment.getString(R.string.cancel));
                            btnCancel.setOnClickListener(v -> exitAppFromUploadDialog(v));

                            // Touching outside and Back are both disabled, so the two buttons are
                            // the only ways out of the dialog.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        } else if (!dVal.getBoolean("IsEmailAdded")) {
                            // SubmitEmailDialog is an inner class of the fragment, hence
                            // fragment.new; the instance is kept in fragment.submitEmailDialog,
                            // replacing whatever that field held.
                            fragment.submitEmailDialog = fragment.new SubmitEmailDialog(fragment.activity);
                            fragment.submitEmailDialog.setTitle("Forgot Password");
                            fragment.submitEmailDialog.setCanceledOnTouchOutside(false);
                            fragment.submitEmailDialog.setCancelable(false);
                            fragment.submitEmailDialog.show();
                            // After show(), the window's current attributes are copied and only
                            // width and height are changed, to the parent's width and the
                            // content's height; every other attribute stays as it was.
                            WindowManager.LayoutParams layoutParamsPopUp = new WindowManager.LayoutParams();
                            Window windowPop = fragment.submitEmailDialog.getWindow();
                            layoutParamsPopUp.copyFrom(windowPop.getAttributes());
                            layoutParamsPopUp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParamsPopUp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            windowPop.setAttributes(layoutParamsPopUp);
                        } else if (!dVal.getBoolean("IsEmailVerified")) {
                            // The Email read from User is handed to the resend dialog; a User
                            // without Email throws JSONException here and no dialog appears.
                            fragment.resendEmailDialog = fragment.new ResendEmailDialog(fragment.activity, user.getString("Email"));
                            fragment.resendEmailDialog.setTitle("Forgot Password");
                            fragment.resendEmailDialog.setCanceledOnTouchOutside(false);
                            fragment.resendEmailDialog.setCancelable(false);
                            fragment.resendEmailDialog.show();
                            WindowManager.LayoutParams layoutParamsPopUp = new WindowManager.LayoutParams();
                            Window windowPop = fragment.resendEmailDialog.getWindow();
                            layoutParamsPopUp.copyFrom(windowPop.getAttributes());
                            layoutParamsPopUp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParamsPopUp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            windowPop.setAttributes(layoutParamsPopUp);
                        } else if (!dVal.getBoolean("IsDocumentVerified")) {
                            final Dialog documentVerifyDialog = new Dialog(fragment.activity);
                            documentVerifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            documentVerifyDialog.setContentView(R.layout.dialog_demo);
                            TextView dialogInfoTv = documentVerifyDialog.findViewById(R.id.dialog_info);
                            TextView dialogHeaderTv = (TextView) documentVerifyDialog.findViewById(R.id.header);
                            dialogHeaderTv.setText("KYC Verification");
                            dialogInfoTv.setText("Your KYC Documents are uploaded pending for verification. Please contact customer care.");

                            Button btnOK = documentVerifyDialog.findViewById(R.id.dialog_ok);
                            btnOK.setText("Call Now");
                            btnOK.setOnClickListener(v -> callCareAndExitForDocVerification(v));

                            Button btnCancel = documentVerifyDialog.findViewById(R.id.dialog_cancel);
                            btnCancel.setText("Cancel");
                            btnCancel.setOnClickListener(v -> exitAppFromDocVerifyDialog(v));

                            documentVerifyDialog.setCanceledOnTouchOutside(false);
                            documentVerifyDialog.setCancelable(false);
                            documentVerifyDialog.show();
                        } else if (!dVal.getBoolean("IsProfileVerified")) {
                            final Dialog profileVerifyDialog = new Dialog(fragment.activity);
                            profileVerifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            profileVerifyDialog.setContentView(R.layout.dialog_demo);
                            TextView dialogInfoTv = profileVerifyDialog.findViewById(R.id.dialog_info);
                            TextView dialogHeaderTv = (TextView) profileVerifyDialog.findViewById(R.id.header);
                            dialogHeaderTv.setText("Profile Verification");
                            dialogInfoTv.setText("Your Profile is not verified. Please contact our customer care executives for Profile verification.");

                            Button btnOK = profileVerifyDialog.findViewById(R.id.dialog_ok);
                            btnOK.setText("Call Now");
                            btnOK.setOnClickListener(v -> callCareAndExitForProfile(v));

                            Button btnCancel = profileVerifyDialog.findViewById(R.id.dialog_cancel);
                            btnCancel.setText("Cancel");
                            btnCancel.setOnClickListener(v -> exitAppFromProfileDialog(v));

                            profileVerifyDialog.setCanceledOnTouchOutside(false);
                            profileVerifyDialog.setCancelable(false);
                            profileVerifyDialog.show();
                        } else if (target == 1) {
                            fragment.fetchPostedLoad();
                        } else if (target == 2) {
                            LoadBoardFragment loadBoardFragment = new LoadBoardFragment();
                            FragmentTransaction transaction =  fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, loadBoardFragment);
                            // The swap is added to the back stack, so Back pops it and brings the
                            // previous screen back instead of leaving the activity.
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (target == 3) {
                            PostedLoadFragment postedLoadFragment = new PostedLoadFragment();
                            FragmentTransaction transaction =  fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, postedLoadFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (target == 4) {
                            MyBooking myBooking = new MyBooking();
                            FragmentTransaction transaction =  fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, myBooking);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (target == 5) {
                            FavouritePointsFragment favPointsFragment = new FavouritePointsFragment();
                            FragmentTransaction transaction =  fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, favPointsFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (target == 6) {
                            // Targets 6 and 7 both refresh the subscription; 8 and 9, 10 and 11,
                            // 12 and 13 are likewise paired on modeOne, modeThree and modeTwo.
                            fragment.refreshSubscription();
                        } else if (target == 7) {
                            fragment.refreshSubscription();
                        } else if (target == 8) {
                            fragment.loadSummary(AppUtil.ModeCodes.modeOne);
                        } else if (target == 9) {
                            fragment.loadSummary(AppUtil.ModeCodes.modeOne);
                        } else if (target == 10) {
                            fragment.loadSummary(AppUtil.ModeCodes.modeThree);
                        } else if (target == 11) {
                            fragment.loadSummary(AppUtil.ModeCodes.modeThree);
                        } else if (target == 12) {
                            fragment.loadSummary(AppUtil.ModeCodes.modeTwo);
                        } else if (target == 13) {
                            fragment.loadSummary(AppUtil.ModeCodes.modeTwo);
                        }
                    } else {
                        // An unauthorised user is logged out, shown the server Message, and the
                        // whole task is finished.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, dVal.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    // IsValid false: only the Message toast appears, and the current screen stays.
                    Toast.makeText(fragment.activity, dVal.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A JSON error is only printed; the spinner is already gone, so the user sees no
                // further change.
                e.printStackTrace();
            }
        } else {
            // The title is message() and code() joined by " - "; for example, message() "Bad Gateway" with code()
            // 502 reads "Bad Gateway - 502".
            final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
            alertDialogBuilder.setContentText(fragment.activity.getString(R.string.error_msg));
            alertDialogBuilder.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogBuilder.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogBuilder.showCancelButton(true);
            // j gets the listener that closes the app. l gets the one that reloads with this same
            // target and calls dismissWithAnimation() on this dialog.
            alertDialogBuilder.setCancelClickListener(new FinishAppHttpErrorListener(this));
            alertDialogBuilder.setConfirmClickListener(new RetryHttpErrorListener(this, alertDialogBuilder));
            alertDialogBuilder.show();
        }
    }

    /**
     * Starts the KYC document activity with request code 9 through the fragment, so the result
     * goes to the fragment, then dismisses the upload dialog.
     */
    private void openKycUpload(Dialog dialog, View v) {
        Intent intent = new Intent(fragment.activity, ManageKYCDocuments.class);
        fragment.startActivityForResult(intent, 9);
        dialog.dismiss();
    }

    /**
     * Cancel on the KYC upload dialog ends the task with finishAffinity() without dismissing the
     * dialog first.
     */
    private void exitAppFromUploadDialog(View v) {
        fragment.activity.finishAffinity();
    }

    /**
     * Call Now on the document-verification dialog: dials the care number through
     * AppUtil.dialNumber, then finishes the task.
     */
    private void callCareAndExitForDocVerification(View v) {
        AppUtil.dialNumber(fragment.activity, "+915550100200");
        fragment.activity.finishAffinity();
    }

    /**
     * Cancel on the document-verification dialog ends the task.
     */
    private void exitAppFromDocVerifyDialog(View v) {
        fragment.activity.finishAffinity();
    }

    /**
     * Call Now on the profile-verification dialog: dials the same care number, then finishes the
     * task.
     */
    private void callCareAndExitForProfile(View v) {
        AppUtil.dialNumber(fragment.activity, "+915550100200");
        fragment.activity.finishAffinity();
    }

    /**
     * Cancel on the profile-verification dialog ends the task.
     */
    private void exitAppFromProfileDialog(View v) {
        fragment.activity.finishAffinity();
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Same spinner handling as onResponse: closed first unless the activity is finishing.
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Same detach guard as onResponse; none of the failure dialogs are built for a detached
        // fragment.
        if (!fragment.isAdded()) return;
        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch or a timeout would get the connection dialog instead.
        if (t instanceof java.net.SocketTimeoutException) {
            final AlertDialogBuilder alertDialogTimeout = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogTimeout.setTitleText("Connection Timeout");
            alertDialogTimeout.setContentText(fragment.activity.getString(R.string.error_msg));
            alertDialogTimeout.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogTimeout.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogTimeout.showCancelButton(true);
            alertDialogTimeout.setCancelClickListener(new FinishAppTimeoutListener(this));
            alertDialogTimeout.setConfirmClickListener(new RetryTimeoutListener(this, alertDialogTimeout));
            alertDialogTimeout.show();
        } else if (t instanceof NoConnectionError) {
            final AlertDialogBuilder alertDialogNoInternet = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogNoInternet.setTitleText("Check your internet connection");
            alertDialogNoInternet.setContentText(fragment.activity.getString(R.string.internet_error_msg));
            alertDialogNoInternet.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogNoInternet.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogNoInternet.showCancelButton(true);
            alertDialogNoInternet.setCancelClickListener(new FinishAppVolleyErrorListener(this));
            alertDialogNoInternet.setConfirmClickListener(new RetryVolleyErrorListener(this, alertDialogNoInternet));
            alertDialogNoInternet.show();
        } else if (t instanceof IOException) {
            final AlertDialogBuilder alertDialogPasswordNetworkError = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogPasswordNetworkError.setTitleText("Check your internet connection");
            alertDialogPasswordNetworkError.setContentText(fragment.activity.getString(R.string.internet_error_msg));
            alertDialogPasswordNetworkError.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogPasswordNetworkError.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogPasswordNetworkError.showCancelButton(true);
            alertDialogPasswordNetworkError.setCancelClickListener(new FinishAppIoErrorListener(this));
            alertDialogPasswordNetworkError.setConfirmClickListener(new RetryIoErrorListener(this, alertDialogPasswordNetworkError));
            alertDialogPasswordNetworkError.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final AlertDialogBuilder alertDialogNetworkError = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogNetworkError.setTitleText("Network Error : " + t.getLocalizedMessage());
            alertDialogNetworkError.setContentText(fragment.activity.getString(R.string.error_msg));
            alertDialogNetworkError.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogNetworkError.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogNetworkError.showCancelButton(true);
            alertDialogNetworkError.setCancelClickListener(new FinishAppNetworkErrorListener(this));
            alertDialogNetworkError.setConfirmClickListener(new RetryNetworkErrorListener(this, alertDialogNetworkError));
            alertDialogNetworkError.show();
        }
    }
}
