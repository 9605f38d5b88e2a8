/*
 * Shows one load posting from the launching Intent's extras and lets a transporter add or lower a
 * freight quotation, see the poster's contacts, or go on to add a truck. onCreate fills the views
 * from the extras, reads the post id and then calls fetchLoadQuotation; when the decrypted reply
 * reports IsSaved, showContactInfo reveals the contacts button. The quotation path runs from the
 * editor rows through confirmQuotation (validation and a confirmation dialog) to submitQuotation,
 * which posts the quote and returns the rows to display mode once the server answers. Network
 * calls share one progressDialog and check IsValid, then IsAuthorisedUser; an unauthorised reply
 * logs the user out and closes the task. The unit spinner's listener writes selectedUnitPosition,
 * which validation and submission both read.
 */
package in.EvriVio.FreightIndia.loadboard;


import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import app.session.PrefsManager;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.AddTruckDetailSpacial;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity whose fields are filled in onCreate and then shared by the click handlers and the
 * asynchronous network callbacks.
 */
public class LoadBoardDetails extends Activity {
    TextView sourceCityView, descriptionView, companyShortNameView;
    TextView destinationCityView;
    TextView distanceView;
    TextView weightView;
    TextView scheduleDateView;
    TextView materialView, postingIdView,truckRequirementView,reportingTimeView;
    TextView truckTypeView;
    TextView requiredTruckView;
    TextView quotView;
    TextView paymentConditionsView;
    TextView  totalQuotationView;
    private TextView distanceTitle;
    private ImageView truckImage;
    Button contactsButton, quotSaveButton, addTruckButton;
    Button editQuotButton;
    Button quotCancelButton;
    Button cancelButton;
    LinearLayout quotRow;
    LinearLayout quotAddRow;
    LinearLayout addQuotRow;
    LinearLayout smsButtonRow;
    /**
     * Post id read from the "LoadPostId" extra (default 0); every request built here carries it,
     * so it must be set before any call is made.
     */
    int loadPostId;
    Spinner unitSpinner;
    static {System.loadLibrary("native-lib");}
    /**
     * Spinner position kept up to date by the item listener; 0 means no unit chosen, and the
     * server receives this value minus one.
     */
    int selectedUnitPosition=0;
    EditText freightEditText;
    String loginId;
    /**
     * unitIndex comes from the "unitID" extra with a default of 0 and chooses the spinner's first
     * selection; timeId indexes R.array.time_data, with 0 shown as "NA".
     */
    int timeId,unitIndex;
    /**
     * Single progress dialog created lazily and reused by the submit, fetch and add-truck calls,
     * each of which resets its message and shows it again.
     */
    ProgressDialog progressDialog;
    ImageView backImageView;
    String unitItem;
    /**
     * Same "unitID" extra as unitIndex but with a default of -1; only this copy is passed on to
     * the add-truck screen.
     */
    int unitId=-1;

    /**
     * Validates the unit and freight fields, puts every failure on its field and focuses the last
     * one; only when all checks pass does it open the confirmation dialog whose Ok button leads to
     * submitQuotation.
     */
    private void confirmQuotation(){
        // Clears the error from an earlier attempt so a corrected value is not still flagged.
        freightEditText.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Position 0 counts as "no unit chosen"; the error goes on the spinner's selected text
        // view because a Spinner shows no error text of its own.
        if(selectedUnitPosition==0){
            ((TextView)unitSpinner.getSelectedView()).setError(getString(R.string.please_select_unit));
            cancel = true;
            focusView = unitSpinner;
        }
        Intent intent = getIntent();

        // The freight checks form one chain, so at most one of these three messages is set; a
        // later check can still overwrite it.
        if(TextUtils.isEmpty(freightEditText.getText().toString())){
            freightEditText.setError(getString(R.string.freight_required));
            cancel = true;
            focusView = freightEditText;
        }
        else if(!freightEditText.getText().toString().matches("[0-9]{1,9}") || Integer.parseInt(freightEditText.getText().toString().trim())<10){
            freightEditText.setError(getString(R.string.freight_amount_must_have_greater_than_100));
            cancel = true;
            focusView = freightEditText;
        }
        else if (Integer.parseInt(freightEditText.getText().toString())%10!=0){
            freightEditText.setError(getString(R.string.value_must_be_mul_of_ten));
            cancel = true;
            focusView = freightEditText;
        }

        // When a quote already exists (the "Quot" extra is not "NA"), the new figure must be
        // strictly lower. The old one is stripped of every non-digit before it is compared: old
        // "1,500" becomes 1500, so 1500 is rejected and 1490 is accepted.
        if(freightEditText.getText().toString().matches("[0-9]{1,9}") && !Objects.equals(intent.getStringExtra("Quot"), "NA")){
            // This check runs apart from the chain above, so its message replaces any earlier
            // freight error on the same field.
            if (Integer.parseInt(freightEditText.getText().toString())>=Integer.parseInt(intent.getStringExtra("Quot").replaceAll("[^0-9]",""))){
                freightEditText.setError("New quotation must be lower than old quotation.");
                cancel = true;
                focusView = freightEditText;
            }
        }

        // Freight checks run after the unit check, so when both fail the freight field gets the
        // focus.
        if (cancel) {
            // There was an error; focus the field with the last error.
            focusView.requestFocus();
        }
        else{
            // Custom confirmation dialog; it cannot be cancelled by touching outside or pressing
            // back, so the user must choose Ok or Cancel.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.submit_quot_dialog);
            TextView textViewHeader = (TextView) dialog.findViewById(R.id.header);
            textViewHeader.setText(getString(R.string.confirm_quote));
            TextView dialogInfotextView = (TextView) dialog.findViewById(R.id.dialog_info);
            // The selected item's text is compared from its fourth character on; "FTL" and "PMT"
            // each get an explanatory message, and any other unit leaves the layout's default text
            // in place.
            if(unitSpinner.getSelectedItem().toString().substring(3).equals("FTL")){
                dialogInfotextView.setText(getString(R.string.are_you_sure_you_want_to_submit)+" "+freightEditText.getText().toString()
                        +" "+unitSpinner.getSelectedItem()+" "+getString(R.string.quote_confirm)+
                        "\n\nYou are choosing FTL that is Full Truck Load. Click \"Ok\" if you agree."+
                        "\n\nआप पूर्ण ट्रक लोड (FTL) सेवा का चयन कर रहे हैं। यदि आप इससे सहमत हैं, तो \"Ok\" दबाएं।");
            }
            else if(unitSpinner.getSelectedItem().toString().substring(3).equals("PMT")){
                dialogInfotextView.setText(getString(R.string.are_you_sure_you_want_to_submit)+" "+freightEditText.getText().toString()
                        +" "+unitSpinner.getSelectedItem()+" "+getString(R.string.quote_confirm)+
                        "\n\nYou are choosing PMT that is Per Metric Ton. Click \"Ok\" if you agree."+
                        "\n\nआप प्रति मैट्रिक टन (PMT) सेवा का चयन कर रहे हैं। यदि आप इससे सहमत हैं, तो \"Ok\" दबाएं।");
            }

            // Ok closes the dialog and then starts the network submission; the values are read
            // again inside submitQuotation, not captured here.
            Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
            ok.setText(getString(R.string.ok));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    submitQuotation();
                }
            });
            // Cancel only closes the dialog, so the editor rows and the typed freight stay as they
            // were.
            Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            dialog_cancel.setText(getString(R.string.cancel));
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    /**
     * Closes this screen and returns to whatever started it.
     */
    private void onCancelClicked(View view){
        finish();
    }
    /**
     * Handler for the editor's save button; the network call happens only after validation and
     * confirmation.
     */
    private void onSubmitClicked(View view){
        confirmQuotation();

    }
    /**
     * Leaves the editor and shows the display rows again, without resetting the typed freight or
     * the unit.
     */
    private void showQuotView(View view){
        quotAddRow.setVisibility(View.GONE);
        addQuotRow.setVisibility(View.GONE);
        quotRow.setVisibility(View.VISIBLE);
        smsButtonRow.setVisibility(View.VISIBLE);
    }
    /**
     * Back arrow handler; it behaves like the cancel button.
     */
    private void onBackClicked(View view){
        finish();
    }

    /**
     * Once the view of this load is counted, the reply carries the poster's contact details; the
     * contacts button opens them, with the SMS form for a load of someone else.
     */
    private void showContactInfo(JSONObject details) throws JSONException {
        // Name, user name, e-mail and company come from the decrypted reply; getString throws when
        // a key is missing, and the caller only prints that exception, so the contacts button
        // stays hidden in that case.
        Intent contacts = new Intent(this, LoadBoardViewContactInfo.class);
        contacts.putExtra("FullName", details.getString("FullName"));
        contacts.putExtra("UserName", details.getString("UserName"));
        contacts.putExtra("Email", details.getString("Email"));
        contacts.putExtra("CompanyName", details.getString("CompanyName"));
        // Source city and poster login id come from this screen's launching Intent, not from the
        // reply.
        contacts.putExtra("FromCity", getIntent().getStringExtra("SourceCity"));
        contacts.putExtra("PostingLoginId", getIntent().getStringExtra("LOGINID"));
        contactsButton.setVisibility(View.VISIBLE);
        contactsButton.setOnClickListener(view -> startActivity(contacts));
    }

    /**
     * Opens the quotation editor. When a quote already exists, the unit spinner is disabled so a
     * revised quote keeps the unit already chosen.
     */
    private void showQuotEditor(Intent intent, View view){
        if(!Objects.equals(intent.getStringExtra("Quot"), "NA")){
            unitSpinner.setEnabled(false);
        }
        quotAddRow.setVisibility(View.VISIBLE);
        addQuotRow.setVisibility(View.VISIBLE);
        quotRow.setVisibility(View.GONE);
        smsButtonRow.setVisibility(View.GONE);
    }
    /**
     * Posts the confirmed quotation. A retry from any error dialog calls this method again, which
     * rebuilds the request from the current field values.
     */
    private void submitQuotation(){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Shows the progress dialog only while the activity is not finishing, because showing a
        // dialog for a finishing activity's window can fail.
        if (!isFinishing()) {
            progressDialog.show();
        }
        // The request takes the session login id in several argument positions; each one is read
        // from prefs separately.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String loginId2 = AppUtil.prefs.getLoginId();
        String freight = freightEditText.getText().toString();
        String loginId3 = AppUtil.prefs.getLoginId();
        String loginId4 = AppUtil.prefs.getLoginId();
        String loadPostIdText = String.valueOf(loadPostId);
        // Converts the spinner position to the server's zero-based unit index. Example: position 2
        // is sent as 1. Validation has already ruled out position 0.
        int selectedUnitPosition = this.selectedUnitPosition - 1;

        JsonObject stringObj = new ApiRequestBuilder()
                .buildFreightRateAddRequest(loginId,
                        lastLoginTime,
                        loginId2,
                        freight,
                        selectedUnitPosition,
                        loginId3,
                        loginId4,
                        loadPostIdText
                );

        ApiService client = ApiClient.getInstance()
                .create(ApiService.class);
        // Asynchronous Retrofit call; Android delivers the callbacks on the main thread, so they
        // can touch the views directly.
        client.postData(ConfigForAPIURL.saveLoadPostQuotationByTransporter, stringObj)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // The progress dialog is dismissed only while the activity is alive, to
                        // avoid touching the window of a finishing activity.
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // SocketTimeoutException is a subclass of IOException, so it has to be
                        // tested first to get its own title; the failure branches differ only in
                        // their title text.
                        if (t instanceof SocketTimeoutException) {
                            // "Connection Timeout";
                            final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                            builder.setTitleText("Connection Timeout");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            // The confirm button closes every activity in the task instead of
                            // retrying.
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    finishAffinity();
                                }
                            });
                            // The cancel button retries the whole submission, and the new call
                            // shows the progress dialog again.
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    submitQuotation();
                                    builder.dismissDialog();
                                }
                            });

                            // Show Alert Dialog
                            builder.show();

                        } else if (t instanceof NoConnectionError) {
                            // "Check your internet connection"
                            final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    finishAffinity();
                                }
                            });
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    submitQuotation();
                                    builder.dismissDialog();
                                }
                            });

                            // Show Alert Dialog
                            builder.show();

                        } else if (t instanceof IOException) {
                            // "Check your internet connection"
                            final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    finishAffinity();
                                }
                            });
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    submitQuotation();
                                    builder.dismissDialog();
                                }
                            });

                            // Show Alert Dialog
                            builder.show();

                        } else {
                            // call was cancelled
                            if (call.isCanceled()) {
                                // A call cancelled on purpose is only logged, and no dialog is
                                // shown.
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                // Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                // Any other failure puts the exception's message into the dialog
                                // title, with the same close-or-retry buttons as above.
                                final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                                builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                builder.setContentText(getString(R.string.error_msg));
                                builder.setConfirmText(getString(R.string.ok));
                                builder.setCancelText(getString(R.string.cancel));
                                builder.showCancelButton(true);
                                builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        finishAffinity();
                                    }
                                });

                                builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        submitQuotation();
                                        builder.dismissDialog();

                                    }
                                });

                                // Show Alert Dialog
                                builder.show();

                            }
                        }
                    }


                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The progress dialog is dismissed before the reply is read, so it closes
                        // on every outcome, including the JSON error path below.
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        JsonObject getJSONObjResponse = response.body();

                        // Only HTTP 200 is decrypted; any other status goes to the error dialog
                        // below.
                        if (response.code() == 200) {
                            // Turns the encrypted body into plain JSON. The nested checks then go
                            // from request validity to authorisation to the save result.
                            JSONObject jObj = new ApiRequestBuilder().decryptResponse(getJSONObjResponse);

                            try {
                                // validate request
                                if (jObj.getBoolean("IsValid")) {
                                    // valid request
                                    // is Authorised User
                                    if (jObj.getBoolean("IsAuthorisedUser")) {

                                        // data saved
                                        if (jObj.getBoolean("IsSaved")) {
                                            // On a saved quote the view returns to display mode,
                                            // shows the freight with the unit text (for example
                                            // "1490" followed by the spinner item), and relabels
                                            // the button for later edits.
                                            quotAddRow.setVisibility(View.GONE);
                                            addQuotRow.setVisibility(View.GONE);
                                            quotRow.setVisibility(View.VISIBLE);
                                            smsButtonRow.setVisibility(View.VISIBLE);
                                            freightEditText.setText(freightEditText.getText().toString());
                                            quotView.setText(freightEditText.getText().toString() + " " + unitSpinner.getSelectedItem());
                                            editQuotButton.setText("Edit Quot");
                                            Toast.makeText(LoadBoardDetails.this, jObj.getString("Message"), Toast.LENGTH_LONG).show();
                                        }
                                        // some error occured
                                        else {
                                            // On a refused save the view still returns to display
                                            // mode, and the server's message explains why; the
                                            // quote shown is left unchanged.
                                            quotAddRow.setVisibility(View.GONE);
                                            addQuotRow.setVisibility(View.GONE);
                                            quotRow.setVisibility(View.VISIBLE);
                                            smsButtonRow.setVisibility(View.VISIBLE);
                                            Toast.makeText(LoadBoardDetails.this, jObj.getString("Message"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    // invalid user, logout from app
                                    else {
                                        // An unauthorised session is logged out and every activity
                                        // in the task is closed.
                                        AppUtil.logoutUser(LoadBoardDetails.this);
                                        Toast.makeText(LoadBoardDetails.this, jObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                        //finish app
                                        finishAffinity();
                                    }
                                }
                                // invalid request
                                else {
                                    // For an invalid request only the server message is shown, and
                                    // the editor state stays as it is.
                                    Toast.makeText(LoadBoardDetails.this, jObj.getString("Message"), Toast.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                // A missing key in the reply is only printed, and the screen keeps
                                // its current state.
                                e.printStackTrace();
                            }
                        } else {
                            // The title combines the HTTP reason and code, for example "Internal
                            // Server Error - 500"; the buttons give the same close-or-retry choice
                            // as the failure dialogs.
                            final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                            builder.setTitleText(response.message() + " - " + response.code());
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    finishAffinity();
                                }
                            });
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    submitQuotation();
                                    builder.dismissDialog();
                                }
                            });

                            // Show Alert Dialog
                            builder.show();

                        }
                    }
                });
    }

    /**
     * Reports the view of this load to the server and, when the reply says IsSaved, shows the
     * poster's contacts. onCreate calls it once; its error dialogs call it again as a retry.
     */
    private void fetchLoadQuotation() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // Builds the request from the session login id, the last login time and loadPostId, so
        // loadPostId must already be read from the Intent.
        JsonObject loadPostCountRequest = new ApiRequestBuilder().buildLoadPostCountRequest(loginId,lastLoginTime,loadPostId);
                ApiService client = ApiClient.getInstance()
                .create(ApiService.class);
                // Same request and endpoint as the add-truck call; only the handling of the reply
                // differs.
                client.postData(ConfigForAPIURL.transporterViewLoadDetails, loadPostCountRequest)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // Same failure handling as the submission, except that the retry button
                        // calls this fetch again.
                        if (t instanceof SocketTimeoutException) {
                            // "Connection Timeout";
                            final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                            builder.setTitleText("Connection Timeout");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    finishAffinity();
                                }
                            });
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    fetchLoadQuotation();
                                    builder.dismissDialog();
                                }
                            });

                            // Show Alert Dialog
                            builder.show();

                        } else if (t instanceof NoConnectionError) {
                            // "Check your internet connection"
                            final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    finishAffinity();
                                }
                            });
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    fetchLoadQuotation();
                                    builder.dismissDialog();
                                }
                            });

                            // Show Alert Dialog
                            builder.show();

                        } else if (t instanceof IOException) {
                            // "Check your internet connection"
                            final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    finishAffinity();
                                }
                            });
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    fetchLoadQuotation();
                                    builder.dismissDialog();
                                }
                            });

                            // Show Alert Dialog
                            builder.show();

                        } else {
                            // call was cancelled
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                // Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                                builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                builder.setContentText(getString(R.string.error_msg));
                                builder.setConfirmText(getString(R.string.ok));
                                builder.setCancelText(getString(R.string.cancel));
                                builder.showCancelButton(true);
                                builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        finishAffinity();
                                    }
                                });

                                builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        fetchLoadQuotation();
                                        builder.dismissDialog();

                                    }
                                });

                                // Show Alert Dialog
                                builder.show();

                            }
                        }
                    }



                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The progress dialog is dismissed on every reply before its content is
                        // checked.
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        JsonObject getJSONObjResponse = response.body();

                        if (response.code() == 200) {
                            JSONObject jObj = new ApiRequestBuilder().decryptResponse(getJSONObjResponse);

                            try {
                                // validate request
                                if (jObj.getBoolean("IsValid")) {
                                    // valid request
                                    // is Authorised User
                                    if (jObj.getBoolean("IsAuthorisedUser")) {
                                        // The contacts button becomes visible only when IsSaved is
                                        // true; otherwise it stays hidden as set in onCreate.
                                        if (jObj.getBoolean("IsSaved")) {
                                            // Any JSONException thrown while reading the contact
                                            // fields goes to the catch below.
                                            showContactInfo(jObj);
                                        }
                                    }
                                    // invalid user, logout from app
                                    else {
                                        // An unauthorised session is logged out and the whole task
                                        // is closed, as in the submission.
                                        AppUtil.logoutUser(LoadBoardDetails.this);
                                        Toast.makeText(LoadBoardDetails.this, jObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                        //finish app
                                        finishAffinity();
                                    }
                                }
                                // invalid request
                                else {
                                    // For an invalid request the server's message is shown and the
                                    // contacts button stays hidden.
                                    Toast.makeText(LoadBoardDetails.this, jObj.getString("Message"), Toast.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For a non-200 status the dialog offers closing the task or retrying
                            // the fetch.
                            final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                            builder.setTitleText(response.message() + " - " + response.code());
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    finishAffinity();
                                }
                            });
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    fetchLoadQuotation();
                                    builder.dismissDialog();
                                }
                            });

                            // Show Alert Dialog
                            builder.show();

                        }
                    }
                });
    }
    /**
     * Builds the screen from the Intent extras, chooses which buttons this user may see, starts
     * the contacts fetch and wires the click handlers. The extras must be present before the views
     * are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout's strings use the chosen
        // language.
        AppUtil.setLocale(this);
        setContentView(R.layout.loadboardview);
        // Creates the shared prefs holder if it is missing, because the login id, role and session
        // values below are read through it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        distanceTitle = (TextView) findViewById(R.id.title_distance);
        truckImage = (ImageView) findViewById(R.id.truckrotate);
        // Rotates the truck image and the distance label by 90 degrees to match the layout's
        // design.
        truckImage.setRotation(90);
        distanceTitle.setRotation(90);

        sourceCityView = (TextView) findViewById(R.id.lvSourceCity);
        destinationCityView = (TextView) findViewById(R.id.lvDestinationCity);
        weightView = (TextView) findViewById(R.id.lvWeight);
        scheduleDateView = (TextView) findViewById(R.id.lvScheduleDate);
        materialView = (TextView) findViewById(R.id.lvMaterial);
        truckTypeView = (TextView) findViewById(R.id.lvTruckType);
        requiredTruckView = (TextView) findViewById(R.id.lvRequiredTruck);
        quotView = (TextView) findViewById(R.id.lvQuot);
        paymentConditionsView=(TextView)findViewById(R.id.lvPaymentConditions);
        contactsButton = (Button) findViewById(R.id.loadViewContactsInfo);
        editQuotButton = (Button) findViewById(R.id.loadViewCotation);
        cancelButton = (Button) findViewById(R.id.LoadViewCancel);
        postingIdView=(TextView)findViewById(R.id.lvPostingId);
        companyShortNameView=(TextView)findViewById(R.id.lvCompanyShortName);
        truckRequirementView=(TextView)findViewById(R.id.lvTruckRequirement);
        reportingTimeView=(TextView)findViewById(R.id.lvReportingTime);
        distanceView=(TextView)findViewById(R.id.lvDistance);
        descriptionView=(TextView)findViewById(R.id.descriptiontxtvw);
        addTruckButton=(Button)findViewById(R.id.Add_truck);
        totalQuotationView=(TextView)findViewById(R.id.lvTotalQuotation);

        // Views
        freightEditText = (EditText) findViewById(R.id.materialEditText);
        unitSpinner = (Spinner) findViewById(R.id.spinnerUnit);
        quotRow = (LinearLayout) findViewById(R.id.QuatRow);
        quotAddRow = (LinearLayout) findViewById(R.id.QuatAddRow);
        addQuotRow = (LinearLayout) findViewById(R.id.btnAddQuot);
        smsButtonRow = (LinearLayout) findViewById(R.id.btnViewSMS);
        quotCancelButton = (Button) findViewById(R.id.quotCancel);
        quotSaveButton = (Button) findViewById(R.id.quotSave);



        // Starting visibility: the edit button is shown and the contacts button stays hidden until
        // fetchLoadQuotation gets an IsSaved reply.
        editQuotButton.setVisibility(View.VISIBLE);
        contactsButton.setVisibility(View.GONE);


        Intent intent = getIntent();
        // unitIndex defaults to 0 when the extra is absent, which later selects spinner position
        // 1.
        unitIndex = Integer.parseInt(String.valueOf(getIntent().getIntExtra("unitID", 0)));

        sourceCityView.setText(intent.getStringExtra("SourceCity"));
        destinationCityView.setText(intent.getStringExtra("DestinationCity"));
        truckTypeView.setText(intent.getStringExtra("TruckType"));
        weightView.setText(intent.getStringExtra("Weight"));
        scheduleDateView.setText(intent.getStringExtra("ScheduleDate"));
        materialView.setText(intent.getStringExtra("Material"));
        requiredTruckView.setText(intent.getStringExtra("RequiredTruck"));
        quotView.setText(intent.getStringExtra("Quot"));
        // Pre-fills the editor with the current freight, so opening the editor shows the existing
        // figure.
        freightEditText.setText(intent.getStringExtra("Freight"));

        // Treats a null, empty or literal "null" value as missing and shows "NA"; the same
        // three-way test is used for the payment, company, description and distance fields below.
        if(intent.getStringExtra("TotalFreight")!=null && !intent.getStringExtra("TotalFreight").isEmpty() && !intent.getStringExtra("TotalFreight").equals("null")){
            totalQuotationView.setText(intent.getStringExtra("TotalFreight"));

        }
        else{
            totalQuotationView.setText("NA");
        }

        // The button reads "Edit Quot" when a freight value exists and "Add Quot" otherwise; a
        // successful save also sets it to "Edit Quot".
        if(intent.getStringExtra("Freight") != null && !intent.getStringExtra("Freight").isEmpty() && !Objects.equals(intent.getStringExtra("Freight"), "null")){
            editQuotButton.setText("Edit Quot");
        }
        else{
            editQuotButton.setText("Add Quot");
        }

        unitItem=intent.getStringExtra("unitItem");
        unitId=intent.getIntExtra("unitID",-1);
        // loadPostId must be read here, before fetchLoadQuotation builds its request; if it were
        // read later, the request would carry 0.
        loadPostId=intent.getIntExtra("LoadPostId",0);
        fetchLoadQuotation();


        // Login id of the poster, compared below with the session login id to decide whether this
        // user is viewing their own load.
        loginId=intent.getStringExtra("LOGINID");
        timeId = intent.getIntExtra("TimeId",0);
        // Displays the post id with an "LS" prefix: post 1234 shows as "LS1234". The add-truck
        // screen receives the same format.
        postingIdView.setText("LS"+String.valueOf(loadPostId));

        if(intent.getStringExtra("PaymentTypeName") != null && !intent.getStringExtra("PaymentTypeName").isEmpty() && !intent.getStringExtra("PaymentTypeName").equals("null")){
            paymentConditionsView.setText(intent.getStringExtra("PaymentTypeName"));
        }
        else {
            paymentConditionsView.setText("NA");
        }
        if (intent.getStringExtra("CompanyShortName") != null && !intent.getStringExtra("CompanyShortName").isEmpty() && !Objects.equals(intent.getStringExtra("CompanyShortName"), "null")){
            companyShortNameView.setText(intent.getStringExtra("CompanyShortName"));}
        else {
            companyShortNameView.setText("NA");
        }
        if(intent.getStringExtra("Description")!=null && !intent.getStringExtra("Description").isEmpty() && !Objects.equals(intent.getStringExtra("Description"), "null")){
            descriptionView.setText(intent.getStringExtra("Description"));
        }else {
            descriptionView.setText("NA");
        }
        if(intent.getStringExtra("Distance")!=null && !intent.getStringExtra("Distance").isEmpty() && !Objects.equals(intent.getStringExtra("Distance"), "null")){
            distanceView.setText(intent.getStringExtra("Distance"));
            // The rotated distance label is updated only when a distance exists; otherwise it
            // keeps its layout text.
            distanceTitle.setText(intent.getStringExtra("Distance"));
        }else {
            distanceView.setText("NA");
        }

        truckRequirementView.setText(intent.getStringExtra("RequiredTruck"));
        boolean isQuotationAccepted = intent.getBooleanExtra("IsAcceptAnQuotation",false);
        // Without the "isBoolean" flag the screen works as a truck-adding view: cancel, edit and
        // quote rows are hidden and Add Truck is shown. With the flag the reverse holds.
        if (!intent.getBooleanExtra("isBoolean",false)){
            cancelButton.setVisibility(View.GONE);
            editQuotButton.setVisibility(View.GONE);
            quotRow.setVisibility(View.GONE);
            addTruckButton.setVisibility(View.VISIBLE);
        }else {
            cancelButton.setVisibility(View.VISIBLE);
            editQuotButton.setVisibility(View.VISIBLE);
            quotRow.setVisibility(View.VISIBLE);
            addTruckButton.setVisibility(View.GONE);
        }

        // Show Time
        if(timeId == 0){
            reportingTimeView.setText("NA");
        }
        else{
            reportingTimeView.setText(getApplicationContext().getResources()
                    .getStringArray(R.array.time_data)[timeId]);
        }

        // Hide quotation button for the same login id
        if (AppUtil.prefs.getLoginId().matches(loginId)) {
            editQuotButton.setVisibility(View.GONE);
        }
        //Hide quotation button once a quotation has been accepted
        if (isQuotationAccepted){
            editQuotButton.setVisibility(View.GONE);
        }
        //Hide quotation button unless the role id is 2
        if (AppUtil.prefs.getRollId() != 2) {
            editQuotButton.setVisibility(View.GONE);
        }

        // Spinner position 0 is the "no unit" entry, so a stored unit index n is shown at position
        // n + 1, and -1 selects the empty entry. Example: unit index 0 selects position 1.
        if (unitIndex != -1) {
            unitSpinner.setSelection(unitIndex+1);
        }
        else {
            unitSpinner.setSelection(0);
        }
        // Keeps selectedUnitPosition in step with the spinner; the value starts at 0 until this
        // listener reports a selection.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedUnitPosition = position;
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The edit handler reads the Intent captured here to decide whether to lock the unit
        // spinner.
        editQuotButton.setOnClickListener(view -> showQuotEditor(intent, view));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
        quotSaveButton.setOnClickListener(view -> onSubmitClicked(view));
        quotCancelButton.setOnClickListener(view -> showQuotView(view));
        // The add-truck handler first calls the server with the same request as fetchLoadQuotation
        // and opens the truck form only after an authorised reply.
        addTruckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               addTruck();
            }

            // Private method of this listener; every retry button in its error dialogs calls it
            // again on the same listener.
            private void addTruck() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(LoadBoardDetails.this);
                }
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.please_wait_colon));
                if (!isFinishing()) {
                    progressDialog.show();
                }
                String loginId = AppUtil.prefs.getLoginId();
                String lastLoginTime = AppUtil.prefs.getLastLoginTime();
                // Same request as the contacts fetch, built from the session values and
                // loadPostId.
                JsonObject loadPostCountRequest = new ApiRequestBuilder().buildLoadPostCountRequest(loginId,lastLoginTime,loadPostId);
                ApiService client = ApiClient.getInstance()
                        .create(ApiService.class);
                client.postData(ConfigForAPIURL.transporterViewLoadDetails, loadPostCountRequest)
                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                if (!isFinishing()) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                // Failure handling matches the other two calls, and the retry
                                // button calls addTruck again.
                                if (t instanceof SocketTimeoutException) {
                                    // "Connection Timeout";
                                    final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                                    builder.setTitleText("Connection Timeout");
                                    builder.setContentText(getString(R.string.error_msg));
                                    builder.setConfirmText(getString(R.string.ok));
                                    builder.setCancelText(getString(R.string.cancel));
                                    builder.showCancelButton(true);
                                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            finishAffinity();
                                        }
                                    });
                                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            addTruck();
                                            builder.dismissDialog();
                                        }
                                    });

                                    // Show Alert Dialog
                                    builder.show();

                                } else if (t instanceof NoConnectionError) {
                                    // "Check your internet connection"
                                    final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                                    builder.setTitleText("Check your internet connection");
                                    builder.setContentText(getString(R.string.error_msg));
                                    builder.setConfirmText(getString(R.string.ok));
                                    builder.setCancelText(getString(R.string.cancel));
                                    builder.showCancelButton(true);
                                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            finishAffinity();
                                        }
                                    });
                                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            addTruck();
                                            builder.dismissDialog();
                                        }
                                    });

                                    // Show Alert Dialog
                                    builder.show();

                                } else if (t instanceof IOException) {
                                    // "Check your internet connection"
                                    final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                                    builder.setTitleText("Check your internet connection");
                                    builder.setContentText(getString(R.string.error_msg));
                                    builder.setConfirmText(getString(R.string.ok));
                                    builder.setCancelText(getString(R.string.cancel));
                                    builder.showCancelButton(true);
                                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            finishAffinity();
                                        }
                                    });
                                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            addTruck();
                                            builder.dismissDialog();
                                        }
                                    });

                                    // Show Alert Dialog
                                    builder.show();

                                } else {
                                    // call was cancelled
                                    if (call.isCanceled()) {
                                        System.out.println("Call was cancelled forcefully");
                                    } else {
                                        // Generic error handling
                                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                                        final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                                        builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                        builder.setContentText(getString(R.string.error_msg));
                                        builder.setConfirmText(getString(R.string.ok));
                                        builder.setCancelText(getString(R.string.cancel));
                                        builder.showCancelButton(true);
                                        builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                            @Override
                                            public void onClick(AlertDialogBuilder alertDialog) {
                                                finishAffinity();
                                            }
                                        });

                                        builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                            @Override
                                            public void onClick(AlertDialogBuilder alertDialog) {
                                                addTruck();
                                                builder.dismissDialog();

                                            }
                                        });

                                        // Show Alert Dialog
                                        builder.show();

                                    }
                                }
                            }



                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                JsonObject getJSONObjResponse = response.body();
                                if (!isFinishing()) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                // For HTTP 200 the reply is decrypted and checked for validity and
                                // authorisation; unlike the contacts fetch, IsSaved is not read
                                // here.
                                if (response.code() == 200) {
                                    JSONObject jObj = new ApiRequestBuilder().decryptResponse(getJSONObjResponse);
                                    try {
                                        // validate request
                                        if (jObj.getBoolean("IsValid")) {
                                            // valid request
                                            // is Authorised User
                                            if (jObj.getBoolean("IsAuthorisedUser")) {

                                                // Opens the truck form with a copy of this load's
                                                // details. PostingId uses the "LS" format, and
                                                // LoadPostFreightId is the bare number as text.
                                                Intent addTruckDetail=new Intent(LoadBoardDetails.this, AddTruckDetailSpacial.class);
                                                addTruckDetail.putExtra("PostingId","LS"+loadPostId);
                                                addTruckDetail.putExtra("LoadPostFreightId",Integer.toString(loadPostId));
                                                addTruckDetail.putExtra("SourceCity", intent.getStringExtra("SourceCity"));
                                                addTruckDetail.putExtra("DestinationCity", intent.getStringExtra("DestinationCity"));
                                                addTruckDetail.putExtra("TruckType", intent.getStringExtra("TruckType"));
                                                addTruckDetail.putExtra("Weight", intent.getStringExtra("Weight"));
                                                addTruckDetail.putExtra("ScheduleDate", intent.getStringExtra("ScheduleDate"));
                                                addTruckDetail.putExtra("Material", intent.getStringExtra("Material"));
                                                addTruckDetail.putExtra("RequiredTruck", intent.getStringExtra("RequiredTruck"));
                                                addTruckDetail.putExtra("Quot", intent.getStringExtra("Quot"));
                                                addTruckDetail.putExtra("Freight", intent.getStringExtra("Freight"));
                                                addTruckDetail.putExtra("unitItem", intent.getStringExtra("unitItem"));
                                                // Passes unitId (default -1), not unitIndex (default
                                                // 0), so the next screen can tell when no unit came
                                                // in.
                                                addTruckDetail.putExtra("unitID", unitId);
                                                addTruckDetail.putExtra("POId", getIntent().getIntExtra("POId", 0));
                                                addTruckDetail.putExtra("LOGINID",intent.getStringExtra("LOGINID"));
                                                startActivity(addTruckDetail);
                                            }
                                            // invalid user, logout from app
                                            else {
                                                // An unauthorised session is logged out and the task
                                                // is closed without opening the truck form.
                                                AppUtil.logoutUser(LoadBoardDetails.this);
                                                Toast.makeText(LoadBoardDetails.this, jObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                                //finish app
                                                finishAffinity();
                                            }
                                        }
                                        // invalid request
                                        else {
                                            Toast.makeText(LoadBoardDetails.this, jObj.getString("Message"), Toast.LENGTH_LONG).show();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // For a non-200 status the dialog offers closing the task or
                                    // trying addTruck again.
                                    final AlertDialogBuilder builder = new AlertDialogBuilder(LoadBoardDetails.this, 1);
                                    builder.setTitleText(response.message() + " - " + response.code());
                                    builder.setContentText(getString(R.string.error_msg));
                                    builder.setConfirmText(getString(R.string.ok));
                                    builder.setCancelText(getString(R.string.cancel));
                                    builder.showCancelButton(true);
                                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            finishAffinity();
                                        }
                                    });
                                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            addTruck();
                                            builder.dismissDialog();
                                        }
                                    });

                                    // Show Alert Dialog
                                    builder.show();

                                }
                            }
                        });
            }
        });
        // Back arrow in the layout's header; it closes this screen like the cancel button.
        backImageView = (ImageView) findViewById(R.id.imageView);
        backImageView.setOnClickListener(view -> onBackClicked(view));
    }

}
