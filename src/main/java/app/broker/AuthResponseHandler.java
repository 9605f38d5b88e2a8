/*
 * Handles the reply to an authorisation request made for a BookingAgentFragment and, once the user
 * passes every account check, opens the screen or runs the refresh chosen by mode. onResponse
 * decrypts a 200 body, then walks a fixed chain of flags (valid, authorised, documents uploaded,
 * email added, email verified, documents verified, profile verified) and stops at the first
 * failure with a toast or a blocking dialog. Non-200 replies and transport failures show an
 * AlertDialogBuilder whose OK button gets an Exit* listener, which finishes the activity stack,
 * and whose Cancel button gets a Retry* listener, which calls fragment.openSectionPage(mode)
 * again. The handler shares its fragment and mode fields with those listeners, and both callbacks
 * read fragment.activity and fragment.progressDialog first, so both must be set before the request
 * is enqueued.
 */
package app.broker;

import android.widget.Toast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.Documents.ManageKYCDocuments;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;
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

import app.api.ApiRequestBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialog.AlertDialogBuilder;

class AuthResponseHandler implements Callback<JsonObject> {

    /**
     * Chooses the follow-up once every check passes: 1 checks load post status, 2 to 11 each put a
     * different fragment in content_frame, 12 and 13 refresh package status, and 14 to 19 fetch
     * booking status in pairs. Any other value does nothing after the progress dialog closes.
     * Retry listeners pass the same value back to openSectionPage.
     */
    final int mode;
    /**
     * Owning fragment; its activity, progressDialog and dialog fields are read and written here
     * and by the Exit* and Retry* listeners.
     */
    final BookingAgentFragment fragment;

    AuthResponseHandler(BookingAgentFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }
    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Dismissal is skipped while the activity is finishing. It happens before the isAdded
        // check, so a detached fragment still loses its spinner.
        if (!fragment.activity.isFinishing()) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        }
        // A detached fragment can't resolve strings, and requireActivity would throw, so nothing
        // else runs.
        if (!fragment.isAdded()) return;
        // Read before the status check but used only on 200; Retrofit leaves body null for non-2xx
        // replies.
        JsonObject jsonObject = response.body();
        // Only exactly 200 is treated as success; any other code, including other 2xx codes, goes
        // to the error alert.
        if (response.code() == 200) {
            try {
                ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                // Everything below reads from the decrypted org.json object. A missing or
                // non-boolean key makes getBoolean throw JSONException, which is caught at the end
                // with only a stack trace and no dialog.
                JSONObject jsonOne = requestBuilder.decryptResponse(jsonObject);
                // IsValid false means the request itself was rejected: the server's Message is
                // toasted and no logout happens.
                boolean button = jsonOne.getBoolean("IsValid");
                if (button) {
                    // IsAuthorisedUser false logs out and closes the task; true moves on to the
                    // account checks.
                    boolean success = jsonOne.getBoolean("IsAuthorisedUser");
                    if (success) {
                        // User is parsed for every authorised reply before any flag is looked at.
                        // A reply without a User string therefore throws here even when it would
                        // have gone straight to mode handling.
                        JSONObject userObject = new JSONObject(jsonOne.getString("User"));
                        // The checks run in this fixed order and only the first false flag acts.
                        // For example, IsDocumentsUpload true, IsEmailAdded true and
                        // IsEmailVerified false shows the resend dialog and never reads
                        // IsDocumentVerified or mode.
                        if(!jsonOne.getBoolean("IsDocumentsUpload")){
                            // Blocking KYC dialog on the shared dialog_demo layout: header takes
                            // the title, dialog_info the message, and dialog_ok and dialog_cancel
                            // the two actions.
                            Dialog dialog = new Dialog(fragment.activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);


                            TextView dialog_cancel = dialog.findViewById(R.id.dialog_info);

                            TextView dialog_title = dialog.findViewById(R.id.header);

                            dialog_title.setText(fragment.getString(R.string.complete_your_KYC));
                            dialog_cancel.setText(fragment.getString(R.string.upload_your_KYC_documents));

                            Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                            dialog_ok.setText(fragment.getString(R.string.upload_new));
                            // Upload opens the KYC documents screen and closes this dialog; the
                            // result comes back to the fragment under request code 9.
                            dialog_ok.setOnClickListener(v -> {
                                openKycDocuments(dialog, v);

                            });

                            Button close_btn = dialog.findViewById(R.id.dialog_cancel);
                            close_btn.setText(fragment.getString(R.string.cancel));
                            // Cancel finishes the app's activity stack, not just this dialog.
                            close_btn.setOnClickListener(v -> {
                                exitAppOnCancel(v);
                            });


                            // With both turned off, Back and outside taps can't dismiss it, so the
                            // user must press one of the two buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        else if (!jsonOne.getBoolean("IsEmailAdded")){
                            // Built as an inner class of the fragment and stored in its
                            // submitEmailDialog field, replacing any earlier instance there.
                            fragment.submitEmailDialog = fragment. new SubmitEmailDialog(fragment.activity);
                            fragment.submitEmailDialog.setTitle("Forgot Password");
                            fragment.submitEmailDialog.setCanceledOnTouchOutside(false);
                            fragment.submitEmailDialog.setCancelable(false);
                            fragment.submitEmailDialog.show();
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                            // The window is read after show(); copyFrom keeps every other
                            // attribute, so only width and height change.
                            Window window = fragment.submitEmailDialog.getWindow();
                            lp.copyFrom(window.getAttributes());
                    //This makes the dialog take up the full width
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(lp);
                        }

                        else if(!jsonOne.getBoolean("IsEmailVerified")){
                            // Takes Email from the parsed User object; a User without Email throws
                            // JSONException here, before the dialog exists.
                            fragment.resendEmailDialog = fragment. new ResendEmailDialog(fragment.activity, userObject.getString("Email"));
                            fragment.resendEmailDialog.setTitle("Forgot Password");
                            fragment.resendEmailDialog.setCanceledOnTouchOutside(false);
                            fragment.resendEmailDialog.setCancelable(false);
                            fragment.resendEmailDialog.show();
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                            Window window = fragment.resendEmailDialog.getWindow();
                            lp.copyFrom(window.getAttributes());
                            //This makes the dialog take up the full width
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(lp);
                        }
                        else if (!jsonOne.getBoolean("IsDocumentVerified")) {


                            // Same layout as the KYC dialog but with fixed English text; its OK
                            // button dials customer care instead of opening a screen.
                            Dialog dialog = new Dialog(fragment.activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);


                            TextView dialog_cancel = dialog.findViewById(R.id.dialog_info);

                            TextView dialog_title = dialog.findViewById(R.id.header);

                            dialog_title.setText("KYC Verification");
                            dialog_cancel.setText("Your KYC Documents are uploaded pending for verification. Please contact customer care.");

                            Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                            dialog_ok.setText("Call Now");
                            dialog_ok.setOnClickListener(v -> {
                                callCustomerCareDocs(v);

                            });

                            Button close_btn = dialog.findViewById(R.id.dialog_cancel);
                            close_btn.setText("Cancel");
                            close_btn.setOnClickListener(v -> {
                                // As in the KYC dialog, Cancel finishes the activity stack.
                                exitAppOnDismiss(v);
                            });


                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        } else if (!jsonOne.getBoolean("IsProfileVerified")) {
                            // Last gate: profile verification, with the same call-or-exit choice
                            // as the document check.
                            Dialog dialog = new Dialog(fragment.activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);


                            TextView dialog_cancel = dialog.findViewById(R.id.dialog_info);

                            TextView dialog_title = dialog.findViewById(R.id.header);

                            dialog_title.setText("Profile Verification");
                            dialog_cancel.setText("Your Profile is not verified. Please contact our customer care executives for Profile verification.");

                            Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                            dialog_ok.setText("Call Now");
                            dialog_ok.setOnClickListener(v -> {
                                callCustomerCareProfile(v);

                            });

                            Button close_btn = dialog.findViewById(R.id.dialog_cancel);
                            close_btn.setText("Cancel");
                            close_btn.setOnClickListener(v -> {
                                exitAppOnSkip(v);
                            });


                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                         else if (mode == 1) {
                            fragment.checkLoadPostStatus();
                        } else if (mode == 2) {
                            // Modes 2 to 11 share one pattern: replace whatever is in
                            // content_frame and add the change to the back stack, so Back returns
                            // to the previous screen. For example, mode 7 shows AcceptedQuat.
                            // requireActivity can't throw here because isAdded was checked at the
                            // top.
                            LoadBoardFragment loadBoardFragment = new LoadBoardFragment();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, loadBoardFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 3) {
                            PostedLoadFragment ongoingBookingFragment = new PostedLoadFragment();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, ongoingBookingFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 4) {
                            MyBooking myBookingFragment = new MyBooking();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, myBookingFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 5) {
                            FavouritePointsFragment myFavouritePointsFrag = new FavouritePointsFragment();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, myFavouritePointsFrag);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 6) {
                            LoadBoard loadBoard = new LoadBoard();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, loadBoard);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 7) {
                            AcceptedQuat acceptedQuats = new AcceptedQuat();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, acceptedQuats);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 8) {
                            SubmittedQuatsFragment submittedQuatsFragment = new SubmittedQuatsFragment();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, submittedQuatsFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 9) {
                            ManageTruck manageTruckFrag = new ManageTruck();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, manageTruckFrag);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 10) {
                            ManageTruckDocuments manageTruckDocs = new ManageTruckDocuments();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, manageTruckDocs);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 11) {
                            MyTrip myTripFrag = new MyTrip();
                            androidx.fragment.app.FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, myTripFrag);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (mode == 12) {
                            // Modes 12 and 13 do the same thing.
                            fragment.refreshPackageStatus();
                        } else if (mode == 13) {
                            fragment.refreshPackageStatus();
                        } else if (mode == 14) {
                            // Paired modes share a ModeCodes value: 14 and 15 use modeOne, 16 and
                            // 17 use modeThree, and 18 and 19 use modeTwo.
                            fragment.fetchBookingStatus(AppUtil.ModeCodes.modeOne);
                        } else if (mode == 15) {
                            fragment.fetchBookingStatus(AppUtil.ModeCodes.modeOne);
                        } else if (mode == 16) {
                            fragment.fetchBookingStatus(AppUtil.ModeCodes.modeThree);
                        } else if (mode == 17) {
                            fragment.fetchBookingStatus(AppUtil.ModeCodes.modeThree);
                        } else if (mode == 18) {
                            fragment.fetchBookingStatus(AppUtil.ModeCodes.modeTwo);
                        } else if (mode == 19) {
                            fragment.fetchBookingStatus(AppUtil.ModeCodes.modeTwo);
                        }
                    } else {
                        // Unauthorised user: logoutUser runs first, then Message is toasted, then
                        // finishAffinity ends this activity and those below it with the same
                        // affinity.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, jsonOne.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(fragment.activity, jsonOne.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Any JSON problem ends here; the progress dialog is already gone and the screen
                // stays as it was.
                e.printStackTrace();
            }
        } else {
            // The title is the HTTP reason and code; for example, a 503 with message Service
            // Unavailable gives "Service Unavailable - 503".
            AlertDialogBuilder alert = new AlertDialogBuilder(fragment.activity, 1);
            alert.setTitleText(response.message() + " - " + response.code());
            alert.setMessage(fragment.activity.getString(R.string.error_msg));
            alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            alert.showNegativeButton(true);
            // OK exits through ExitOnServerError; Cancel goes through RetryOnServerError, which
            // reopens the section with the same mode and then dismisses this alert.
            alert.setPositiveListener(new ExitOnServerError(this));
            alert.setNegativeListener(new RetryOnServerError(this, alert));
            alert.show();
        }
    }

    /**
     * Transport failures get the same progress and attachment guards as onResponse, then an alert
     * chosen by the throwable's type.
     */
    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (!fragment.activity.isFinishing()) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        }
        if (!fragment.isAdded()) return;

        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch, or timeouts would get the internet message instead of their own
        // title.
        if (t instanceof SocketTimeoutException) {
            // "Connection Timeout"
            AlertDialogBuilder alert = new AlertDialogBuilder(fragment.activity, 1);
            alert.setTitleText("Connection Timeout");
            alert.setMessage(fragment.activity.getString(R.string.error_msg));
            alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            alert.showNegativeButton(true);
            alert.setPositiveListener(new ExitOnTimeout(this));
            alert.setNegativeListener(new RetryOnTimeout(this, alert));
            alert.show();

        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alert = new AlertDialogBuilder(fragment.activity, 1);
            alert.setTitleText("Check your internet connection");
            alert.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            alert.showNegativeButton(true);
            alert.setPositiveListener(new ExitOnConnectionError(this));
            alert.setNegativeListener(new RetryOnConnectionError(this, alert));
            alert.show();
        } else if (t instanceof IOException) {
            //  handle I/O error
            AlertDialogBuilder alert = new AlertDialogBuilder(fragment.activity, 1);
            alert.setTitleText("Check your internet connection");
            alert.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            alert.showNegativeButton(true);
            alert.setPositiveListener(new ExitOnIoError(this));
            alert.setNegativeListener(new RetryOnIoError(this, alert));
            alert.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // Any other throwable puts its localized message in the title: a RuntimeException with
            // message boom gives "Network Error : boom", and a null message shows as "null".
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder alert = new AlertDialogBuilder(fragment.activity, 1);
            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
            alert.setMessage(fragment.activity.getString(R.string.error_msg));
            alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            alert.showNegativeButton(true);
            alert.setPositiveListener(new ExitOnGenericError(this));
            alert.setNegativeListener(new RetryOnGenericError(this, alert));
            alert.show();
        }
    }

    /**
     * The three exit handlers ignore the clicked view and each calls finishAffinity on the
     * fragment's activity.
     */
    private void exitAppOnCancel(View v) {
        fragment.activity.finishAffinity();
    }

    private void exitAppOnDismiss(View v) {
        fragment.activity.finishAffinity();
    }

    private void exitAppOnSkip(View v) {
        fragment.activity.finishAffinity();
    }

    /**
     * Launched through the fragment, so the result for request code 9 goes to the fragment's
     * onActivityResult; the dialog is dismissed after the launch.
     */
    private void openKycDocuments(Dialog dialog, View v) {
        Intent activity = new Intent(fragment.activity, ManageKYCDocuments.class);
        fragment.startActivityForResult(activity, 9);
        dialog.dismiss();
    }

    /**
     * Opens the dialer through AppUtil.dialNumber and then finishes the activity stack; both
     * customer-care handlers use the same fixed number.
     */
    private void callCustomerCareDocs(View v) {
        String phone = "+910000000000";
        AppUtil.dialNumber(fragment.activity, phone);
        fragment.activity.finishAffinity();
    }

    private void callCustomerCareProfile(View v) {
        String phone = "+910000000000";
        AppUtil.dialNumber(fragment.activity, phone);
        fragment.activity.finishAffinity();
    }
}
