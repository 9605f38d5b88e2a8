/*
 * Handles the Retrofit result of one load-posting request made from a PostaLoad screen. Both paths
 * first dismiss the host's progress dialog. A failure is sorted by exception type into a dialog
 * whose cancel button closes the task through an Exit listener and whose confirm button reposts
 * through a Retry listener that holds this callback. A 200 response is decrypted and its flags
 * decide among the following: show a message, log the user out, reset the form, or, in schedule
 * mode, chain the next postFullLoad for the next date. It reads and writes instance fields on host
 * as well as static fields of PostaLoad, so every request in a schedule run shares that state.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SaveCallback implements Callback<JsonObject> {
    /**
     * Value handed back to host.postFullLoad by every Retry listener, so a retry repeats this
     * exact request argument.
     */
    final String text;
    /**
     * Screen whose views, dialogs, counters and flags both handlers read and mutate; every dialog
     * and listener here reaches the activity through it.
     */
    final PostaLoad host;

    /**
     * Branches are tested in order and each shows at most one dialog, so a given Throwable reaches
     * only the first branch whose type matches.
     */
    @Override
    public void onFailure(Call<JsonObject> apicall, Throwable e) {
        // Touches the progress dialog only while the activity is not finishing, so a response
        // arriving during teardown does not operate on a dialog whose window is going away.
        if (!host.hostActivity.isFinishing() && host.progressDialog.isShowing())
            host.progressDialog.dismiss();
        // SocketTimeoutException is a subtype of IOException, so this test must stay ahead of the
        // IOException branch, or timeouts would get the generic connection dialog instead.
        if (e instanceof SocketTimeoutException) {
            // Cancel gets an Exit listener and confirm gets a Retry listener; the builder itself
            // is passed to the Retry listener so it can close this exact dialog after reposting.
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(host.hostActivity, 
                    1);
            alertDialogBuilder.setTitleText("Connection Timeout");
            alertDialogBuilder.setContentText(host.getString(R.string.error_msg));
            alertDialogBuilder.setConfirmText(host.getString(R.string.ok));
            alertDialogBuilder.setCancelText(host.getString(R.string.cancel));
            alertDialogBuilder.showCancelButton(true);
            alertDialogBuilder.setCancelClickListener(new ExitOnTimeout(this));
            alertDialogBuilder.setConfirmClickListener(new RetryTimeout(this, alertDialogBuilder));
            alertDialogBuilder.show();
            return;
        }
        // Matches only when the Throwable is Volley's NoConnectionError type; otherwise control
        // falls through to the IOException and catch-all checks.
        if (e instanceof NoConnectionError) {
            AlertDialogBuilder alertDialogBuilder1 = new AlertDialogBuilder(host.hostActivity, 
                    1);
            alertDialogBuilder1.setTitleText("Check your internet connection");
            alertDialogBuilder1.setContentText(host.getString(R.string.error_msg));
            alertDialogBuilder1.setConfirmText(host.getString(R.string.ok));
            alertDialogBuilder1.setCancelText(host.getString(R.string.cancel));
            alertDialogBuilder1.showCancelButton(true);
            alertDialogBuilder1.setCancelClickListener(new ExitOnInternetError(this));
            alertDialogBuilder1.setConfirmClickListener(new RetryInternetError(this, alertDialogBuilder1));
            alertDialogBuilder1.show();
            return;
        }
        // Any remaining IOException lands here, with the same title as the no-connection case but
        // its own Exit and Retry listener pair.
        if (e instanceof IOException) {
            AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(host.hostActivity, 
                    1);
            alertDialogBuilder2.setTitleText("Check your internet connection");
            alertDialogBuilder2.setContentText(host.getString(R.string.error_msg));
            alertDialogBuilder2.setConfirmText(host.getString(R.string.ok));
            alertDialogBuilder2.setCancelText(host.getString(R.string.cancel));
            alertDialogBuilder2.showCancelButton(true);
            alertDialogBuilder2.setCancelClickListener(new ExitOnIoError(this));
            alertDialogBuilder2.setConfirmClickListener(new RetryIoError(this, alertDialogBuilder2));
            alertDialogBuilder2.show();
            return;
        } else{
            // A call cancelled on purpose only logs a line and shows no dialog, leaving the screen
            // as it is after the progress dialog was dismissed.
            if(apicall.isCanceled()){
                System.out.println("Call was cancelled forcefully");
            }else {
                System.out.println("Network Error :: " + e.getLocalizedMessage());

                AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(host.hostActivity,
                        1);
                // The localized message goes into the title; when it is null, string concatenation
                // yields the literal title "Network Error : null".
                alertDialogBuilder2.setTitleText("Network Error : " + e.getLocalizedMessage());
                alertDialogBuilder2.setContentText(host.getString(R.string.error_msg));
                alertDialogBuilder2.setConfirmText(host.getString(R.string.ok));
                alertDialogBuilder2.setCancelText(host.getString(R.string.cancel));
                alertDialogBuilder2.showCancelButton(true);
                alertDialogBuilder2.setCancelClickListener(new ExitOnNetworkError(this));
                alertDialogBuilder2.setConfirmClickListener(new RetryNetworkError(this, alertDialogBuilder2));
                alertDialogBuilder2.show();
            }
        }
    }

    /**
     * Only status 200 is decoded; any other code, including other 2xx codes such as 201 or 204,
     * gets the retry/exit dialog built in the else branch.
     */
    @Override
    public void onResponse(Call<JsonObject> apicall, Response<JsonObject> apiresponse) {
        // Applies the same teardown guard as onFailure before the progress dialog is touched.
        if (!host.hostActivity.isFinishing() && host.progressDialog.isShowing())
            host.progressDialog.dismiss();
        // The body is read before the status check but is used only on the 200 path.
        JsonObject jsonobject = apiresponse.body();
        if (apiresponse.code() == 200)
            try {
                // decryptResponse turns the Gson body into an org.json object; a missing key in
                // any of the lookups below throws JSONException, which the catch at the end of
                // this block handles.
                JSONObject jsonobject1 = (new ApiRequestBuilder()).decryptResponse(jsonobject);
                // IsValid false ends the handling with the server's Message shown as a long toast;
                // the form is kept.
                if (jsonobject1.getBoolean("IsValid")) {
                    // IsAuthorisedUser false logs the user out, shows the message, and closes the
                    // task.
                    if (jsonobject1.getBoolean("IsAuthorisedUser")) {
                        String s = jsonobject1.getString("Message");
                        // loadIdentifier is stored before IsSaved is examined, so host keeps the
                        // server's LoadPostId even when the save is not confirmed.
                        host.loadIdentifier = jsonobject1.getString("LoadPostId");
                        boolean flag = jsonobject1.getBoolean("IsSaved");
                        if (flag) {
                            // In single-post mode the form is cleared at once, before the
                            // confirmation flow below runs.
                            if (!host.isScheduleMode)
                                resetViews(host);
                            // In schedule mode each successful save pre-increments dateIndex and
                            // posts the next date. With three dates and dateIndex 0, the first
                            // reply moves it to 1 and posts dateList[1], the second moves it to 2
                            // and posts dateList[2], and the third moves it to 3, which is not
                            // below 3, so the branch at 505 runs.
                            if (!host.isScheduleMode) {
                                // hasPreferredTransporter is static on PostaLoad, so the value it
                                // holds at response time decides this path, not its value when the
                                // request was sent.
                                if (PostaLoad.hasPreferredTransporter) {
                                    if (host.preselectCheckBox.isChecked())
                                        host.showForgotPasswordDialog();
                                    else
                                        Toast.makeText(host.hostActivity, s, Toast.LENGTH_LONG).show();
                                } else {
                                    host.showForgotPasswordDialog();
                                }
                            } else if (++host.dateIndex < PostaLoad.dateList.size()) {
                                // post the load for the next selected date
                                host.postFullLoad(PostaLoad.dateList.get(host.dateIndex));
                            } else {
                                // Because of the pre-increment, dateIndex is left equal to
                                // dateList.size() when this flag is set.
                                host.allDatesPosted = true;
                            }
                            // This check runs in both modes; resetViews2 clears the flag again, so
                            // the full reset happens once per completed schedule run.
                            if (host.allDatesPosted)
                                resetViews2(host);
                            // Cancels any toast the host is still holding so that it does not
                            // linger over the reset form.
                            if (host.toast != null)
                                host.toast.cancel();
                        } else {
                            // IsSaved false shows the server message and leaves every field and
                            // counter untouched.
                            Toast.makeText(host.hostActivity, s, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The logout happens before the toast and before finishAffinity, so the
                        // stored session is cleared before the activities close.
                        AppUtil.logoutUser(host.hostActivity);
                        Toast.makeText(host.hostActivity, jsonobject1.getString("Message"), Toast.LENGTH_SHORT).show();
                        host.hostActivity.finishAffinity();
                    }
                } else {
                    Toast.makeText(host.hostActivity, jsonobject1.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException jsonexception) {
                // A malformed reply is only printed to the log; the progress dialog is already
                // gone, so no spinner stays on screen and no dialog is shown.
                jsonexception.printStackTrace();
            }
        else {
            // The title joins the HTTP reason phrase and the status code, for example "Internal
            // Server Error - 500".
            AlertDialogBuilder alertDialogBuilder3 = new AlertDialogBuilder(host.hostActivity, 
                    1);
            alertDialogBuilder3.setTitleText(apiresponse.message() + " - " + apiresponse.code());
            alertDialogBuilder3.setContentText(host.getString(R.string.error_msg));
            alertDialogBuilder3.setConfirmText(host.getString(R.string.ok));
            alertDialogBuilder3.setCancelText(host.getString(R.string.cancel));
            alertDialogBuilder3.showCancelButton(true);
            alertDialogBuilder3.setCancelClickListener(new ExitOnHttpError(this));
            alertDialogBuilder3.setConfirmClickListener(new RetryHttpError(this, alertDialogBuilder3));
            alertDialogBuilder3.show();
        }
    }

    /**
     * Restores the posting form to its empty state. It clears the main text fields, resets
     * spinners to position 0 along with the codes kept beside them, sets the date fields to today,
     * and then clears and hides whichever extra source and destination rows are visible.
     */
    static void resetViews(PostaLoad load) {
        load.materialFragment.setText("");
        load.destinationCityFragment.setText("");
        load.sourceCity = "";
        load.destCity = "";
        load.originSuggestion.setText("");
        load.cityAutoComplete.setText("");
        // dateField is static on PostaLoad and shared by all instances; its cleared value is
        // replaced by today's date a few lines further down.
        PostaLoad.dateField.setText("");
        // Each spinner is reset together with the int code stored beside it, so the spinner and
        // its code are both back at 0.
        load.categorySpinner.setSelection(0);
        load.bodyTypeCode = 0;
        load.thirdSpinner.setSelection(0);
        load.truckTypeId = 0;
        load.dispatchSpinner.setSelection(0);
        load.pickupCode = 0;
        load.needMoreField.setText("");
        // The body-type label goes back to the choose_body_type string, while the static bodyType
        // and bodyTypeCode2 are emptied.
        load.bodyTypeText.setText(load.getString(R.string.choose_body_type));
        PostaLoad.bodyType = "";
        load.bodyTypeCode2 = 0;
        load.timeSpinner.setSelection(0);
        load.fullLoadRemarkField.setText("");
        // Both strings come from one Calendar instant, so they always name the same day. The field
        // shows day/month/year without zero padding, while dispatchDate keeps month, day and year
        // separated by spaces. Both use the default locale.
        Calendar date = Calendar.getInstance();
        String dateFormat = new SimpleDateFormat("d/M/yyyy").format(date.getTime());
        PostaLoad.dateField.setText(dateFormat);
        PostaLoad.dispatchDate = new SimpleDateFormat("M d yyyy").format(date.getTime());
        // Only rows that are currently VISIBLE are cleared and then set to GONE; a row that is
        // already hidden keeps whatever text and address it holds.
        if (load.addSourceCityLayout1.getVisibility() == View.VISIBLE) {
            load.partLoadSourceCity.setText("");
            load.sourceWeightField1.setText("");
            load.sourceCityFragment1.setText("");
            load.src1Address = "";
            load.addSourceCityLayout1.setVisibility(View.GONE);
        }

        if (load.addSourceCityLayout2.getVisibility() == View.VISIBLE) {
            load.sourceCity2.setText("");
            load.sourceWeightField2.setText("");
            load.destinationPlaceFragment.setText("");
            load.src2Address = "";
            load.addSourceCityLayout2.setVisibility(View.GONE);
        }

        if (load.addSourceCityLayout3.getVisibility() == View.VISIBLE) {
            load.sourceCity3.setText("");
            load.firstEditText.setText("");
            load.sourceCityFragment3.setText("");
            load.src3Address = "";
            load.addSourceCityLayout3.setVisibility(View.GONE);
        }

        if (load.addSourceCityLayout4.getVisibility() == View.VISIBLE) {
            load.sourceCity4.setText("");
            load.amountField.setText("");
            load.sourceCityFragment4.setText("");
            load.src4Address = "";
            load.addSourceCityLayout4.setVisibility(View.GONE);
        }

        if (load.addSourceCityLayout5.getVisibility() == View.VISIBLE) {
            load.sourceCity5.setText("");
            load.sourceWeightField5.setText("");
            load.sourceCityFragment5.setText("");
            load.src5Address = "";
            load.addSourceCityLayout5.setVisibility(View.GONE);
        }

        // Destination rows follow the same rule as the source rows: they are cleared and hidden
        // only when visible.
        if (load.addDestinationCityLayout1.getVisibility() == View.VISIBLE) {
            load.destinationCity1.setText("");
            load.destinationWeightField1.setText("");
            load.destinationCityFragment1.setText("");
            load.dst1Address = "";
            load.addDestinationCityLayout1.setVisibility(View.GONE);
        }

        if (load.addDestinationCityLayout2.getVisibility() == View.VISIBLE) {
            load.destinationCity2.setText("");
            load.remarksField.setText("");
            load.destinationCityFragment2.setText("");
            load.dst2Address = "";
            load.addDestinationCityLayout2.setVisibility(View.GONE);
        }

        if (load.addDestinationCityLayout3.getVisibility() == View.VISIBLE) {
            load.destinationCity3.setText("");
            load.destinationWeightField3.setText("");
            load.destinationCityFragment3.setText("");
            load.dst3Address = "";
            load.addDestinationCityLayout3.setVisibility(View.GONE);
        }

        if (load.addDestinationCityLayout4.getVisibility() == View.VISIBLE) {
            load.destinationCity4.setText("");
            load.destinationWeightField4.setText("");
            load.destinationCityFragment4.setText("");
            load.dst4Address = "";
            load.addDestinationCityLayout4.setVisibility(View.GONE);
        }

        if (load.addDestinationCityLayout5.getVisibility() == View.VISIBLE) {
            load.autoCompleteField.setText("");
            load.destinationWeightField5.setText("");
            load.destinationCityFragment5.setText("");
            load.dst5Address = "";
            load.addDestinationCityLayout5.setVisibility(View.GONE);
        }
    }


    /**
     * Performs the same form reset as resetViews and then also ends a schedule run by clearing
     * allDatesPosted and the static date collections. It is called only once every selected date
     * has been posted.
     */
    static void resetViews2(PostaLoad load) {
        load.materialFragment.setText("");
        load.destinationCityFragment.setText("");
        load.sourceCity = "";
        load.destCity = "";
        load.originSuggestion.setText("");
        load.cityAutoComplete.setText("");
        PostaLoad.dateField.setText("");
        load.categorySpinner.setSelection(0);
        load.bodyTypeCode = 0;
        load.thirdSpinner.setSelection(0);
        load.truckTypeId = 0;
        load.dispatchSpinner.setSelection(0);
        load.pickupCode = 0;
        load.needMoreField.setText("");
        load.bodyTypeText.setText(load.getString(R.string.choose_body_type));
        PostaLoad.bodyType = "";
        load.bodyTypeCode2 = 0;
        load.timeSpinner.setSelection(0);
        load.needMoreField.setText("");
        load.fullLoadRemarkField.setText("");
        Calendar date = Calendar.getInstance();
        String dateFormat = new SimpleDateFormat("d/M/yyyy").format(date.getTime());
        PostaLoad.dateField.setText(dateFormat);
        PostaLoad.dispatchDate = new SimpleDateFormat("M d yyyy").format(date.getTime());

        if (load.addSourceCityLayout1.getVisibility() == View.VISIBLE) {
            load.partLoadSourceCity.setText("");
            load.sourceWeightField1.setText("");
            load.sourceCityFragment1.setText("");
            load.src1Address = "";
            load.addSourceCityLayout1.setVisibility(View.GONE);
        }

        if (load.addSourceCityLayout2.getVisibility() == View.VISIBLE) {
            load.sourceCity2.setText("");
            load.sourceWeightField2.setText("");
            load.destinationPlaceFragment.setText("");
            load.src2Address = "";
            load.addSourceCityLayout2.setVisibility(View.GONE);
        }

        if (load.addSourceCityLayout3.getVisibility() == View.VISIBLE) {
            load.sourceCity3.setText("");
            load.firstEditText.setText("");
            load.sourceCityFragment3.setText("");
            load.src3Address = "";
            load.addSourceCityLayout3.setVisibility(View.GONE);
        }

        if (load.addSourceCityLayout4.getVisibility() == View.VISIBLE) {
            load.sourceCity4.setText("");
            load.amountField.setText("");
            load.sourceCityFragment4.setText("");
            load.src4Address = "";
            load.addSourceCityLayout4.setVisibility(View.GONE);
        }

        if (load.addSourceCityLayout5.getVisibility() == View.VISIBLE) {
            load.sourceCity5.setText("");
            load.sourceWeightField5.setText("");
            load.sourceCityFragment5.setText("");
            load.src5Address = "";
            load.addSourceCityLayout5.setVisibility(View.GONE);
        }

        if (load.addDestinationCityLayout1.getVisibility() == View.VISIBLE) {
            load.destinationCity1.setText("");
            load.destinationWeightField1.setText("");
            load.destinationCityFragment1.setText("");
            load.dst1Address = "";
            load.addDestinationCityLayout1.setVisibility(View.GONE);
        }

        if (load.addDestinationCityLayout2.getVisibility() == View.VISIBLE) {
            load.destinationCity2.setText("");
            load.remarksField.setText("");
            load.destinationCityFragment2.setText("");
            load.dst2Address = "";
            load.addDestinationCityLayout2.setVisibility(View.GONE);
        }

        if (load.addDestinationCityLayout3.getVisibility() == View.VISIBLE) {
            load.destinationCity3.setText("");
            load.destinationWeightField3.setText("");
            load.destinationCityFragment3.setText("");
            load.dst3Address = "";
            load.addDestinationCityLayout3.setVisibility(View.GONE);
        }

        if (load.addDestinationCityLayout4.getVisibility() == View.VISIBLE) {
            load.destinationCity4.setText("");
            load.destinationWeightField4.setText("");
            load.destinationCityFragment4.setText("");
            load.dst4Address = "";
            load.addDestinationCityLayout4.setVisibility(View.GONE);
        }

        if (load.addDestinationCityLayout5.getVisibility() == View.VISIBLE) {
            load.autoCompleteField.setText("");
            load.destinationWeightField5.setText("");
            load.destinationCityFragment5.setText("");
            load.dst5Address = "";
            load.addDestinationCityLayout5.setVisibility(View.GONE);
        }

        // The four collections are static on PostaLoad, so clearing them empties them for every
        // instance; dateIndex is not changed by this method.
        load.allDatesPosted = false;
        PostaLoad.dateList.clear();
        PostaLoad.dateSlots.clear();
        PostaLoad.pendingDates.clear();
        PostaLoad.formattedScheduleDates.clear();
    }

    /**
     * postaload must not be null, because every handler dereferences host without a check.
     */
    SaveCallback(PostaLoad postaload, String s)
    {
        // The instance is bound to one screen and one request value; both fields are final and are
        // shared by every listener created from this callback.
        host = postaload;
        text = s;
    }
}
