/*
 * Loads truck types for a PostaLoad host and handles failures with retry dialogs. On a 200 reply
 * the body is decrypted. When the server marks it valid and the user authorised, the TruckTypes
 * array is copied into the host's thirdSpinnerItems and thirdSpinnerIds behind a placeholder
 * entry, and then populateLoadSpinner runs. Failures and other statuses open an AlertDialogBuilder
 * whose positive button reruns fetchItemList with the three stored ints and closes the dialog. In
 * the failure dialogs, the negative button calls finishAffinity. The ids are kept both as ints and
 * as strings, so either fetchItemList overload can be fed.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TruckTypesCallback implements Callback<JsonObject> {
    /**
     * Ints passed to fetchItemList(int, int, int) by the positive listeners below.
     */
    final int first, second, third;
    /**
     * Same activity as host; the code in this class reads postaLoad, while the TruckTypes listener
     * classes reach the activity through host.
     */
    final PostaLoad postaLoad;
    /**
     * String forms of the three ids, which the TruckTypesRetry listeners pass to
     * fetchItemList(String, String, String).
     */
    final String firstValue, secondValue ,thirdValue;
    final PostaLoad host;
    /**
     * Integer.parseInt throws NumberFormatException for text such as "12a". For "007", firstValue
     * keeps "007" while first becomes 7.
     */
    TruckTypesCallback(PostaLoad activity, String first, String second, String third) {
        this.host = activity;
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
        this.postaLoad = activity;
        this.first = Integer.parseInt(first);
        this.second = Integer.parseInt(second);
        this.third = Integer.parseInt(third);
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // SocketTimeoutException is an IOException, so it is tested before the IOException branch
        // to keep its own title.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder d = new AlertDialogBuilder(postaLoad.hostActivity, 1);
            d.setTitle("Connection Timeout");
            d.setMessage(postaLoad.getString(R.string.error_msg));
            d.setPositiveButton(postaLoad.getString(R.string.ok));
            d.setNegativeButton(postaLoad.getString(R.string.cancel));
            d.showCancelButton(true);
            // In these dialogs the negative button ends the task with finishAffinity and the
            // positive button retries, the reverse of the pincode callbacks' dialogs.
            d.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    postaLoad.hostActivity.finishAffinity();
                }
            });
            d.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    // Retries with the same ints, then closes d; d can be captured here because it
                    // is never reassigned, which makes it effectively final.
                    postaLoad.fetchItemList(first, second, third);
                    d.closeDialog();
                }
            });
            d.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder d = new AlertDialogBuilder(postaLoad.hostActivity, 1);
            d.setTitle("Check your internet connection");
            d.setMessage(postaLoad.getString(R.string.error_msg));
            d.setPositiveButton(postaLoad.getString(R.string.ok));
            d.setNegativeButton(postaLoad.getString(R.string.cancel));
            d.showCancelButton(true);
            d.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    postaLoad.hostActivity.finishAffinity();
                }
            });
            d.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    postaLoad.fetchItemList(first, second, third);
                    d.closeDialog();
                }
            });
            d.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder d = new AlertDialogBuilder(postaLoad.hostActivity, 1);
            d.setTitle("Check your internet connection");
            d.setMessage(postaLoad.getString(R.string.error_msg));
            d.setPositiveButton(postaLoad.getString(R.string.ok));
            d.setNegativeButton(postaLoad.getString(R.string.cancel));
            d.showCancelButton(true);
            d.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    postaLoad.hostActivity.finishAffinity();
                }
            });
            d.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    postaLoad.fetchItemList(first, second, third);
                    d.closeDialog();
                }
            });
            d.show();

        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder d = new AlertDialogBuilder(postaLoad.hostActivity, 1);
            // The localized message is joined to the fixed prefix, so the message "reset" gives
            // the title "Network Error : reset".
            d.setTitle(("Network Error : ") + t.getLocalizedMessage());
            d.setMessage(postaLoad.getString(R.string.error_msg));
            d.setPositiveButton(postaLoad.getString(R.string.ok));
            d.setNegativeButton(postaLoad.getString(R.string.cancel));
            d.showCancelButton(true);
            d.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    postaLoad.hostActivity.finishAffinity();
                }
            });
            d.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    postaLoad.fetchItemList(first, second, third);
                    d.closeDialog();
                }
            });
            d.show();
        }
    }
    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Retrofit leaves body() null on non-2xx replies; resultObj is decoded only when the code
        // is exactly 200.
        JsonObject resultObj = response.body();

        if (response.code() == 200) {
            JSONObject encJSONObject;
            try {
                // Every getBoolean, getString and getJSONObject below throws JSONException on a
                // missing or mistyped entry. The catch only prints it, and populateLoadSpinner is
                // then not called.
                encJSONObject = new ApiRequestBuilder().decryptResponse(resultObj);
                boolean isValid = encJSONObject.getBoolean("IsValid");
                // When IsValid is false, Message is shown as a long toast and the spinner lists
                // stay untouched.
                if (isValid) {

                    if (encJSONObject.getBoolean("IsAuthorisedUser")) {

                        // Both lists are replaced before parsing, so a JSONException inside the
                        // loop leaves them partly filled while the spinner is not repopulated.
                        postaLoad.thirdSpinnerItems = new ArrayList<>();
                        postaLoad.thirdSpinnerIds = new ArrayList<>();
                        // TruckTypes is read with getString and parsed again, so the value is
                        // accepted either as a JSON array or as a string holding one.
                        JSONArray truckTypeObjectArray = new JSONArray(encJSONObject.getString("TruckTypes"));

                        // Index 0 holds the select_truck_type prompt with id "0", so every server
                        // entry sits one index higher. For example, two truck types give lists of
                        // size three, with the server entries at indices 1 and 2.
                        postaLoad.thirdSpinnerItems.add(postaLoad.getString(R.string.select_truck_type));
                        postaLoad.thirdSpinnerIds.add("0");
                        // Name and Id are added in the same step, which keeps the two lists the
                        // same length and aligned by index.
                        for (int i = 0; i < truckTypeObjectArray.length(); i++) {

                            JSONObject truckTypeObject = truckTypeObjectArray.getJSONObject(i);
                            postaLoad.thirdSpinnerItems.add(truckTypeObject.getString("Name"));
                            postaLoad.thirdSpinnerIds.add(truckTypeObject.getString("Id"));
                        }
                        //Populate Load spinner
                        postaLoad.populateLoadSpinner();
                    } else {
                        //Wrong user information. Log him out
                        AppUtil.logoutUser(postaLoad.hostActivity);
                        Toast.makeText(postaLoad.hostActivity, encJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        // finishAffinity after the toast closes this activity and those below it
                        // in the task.
                        postaLoad.hostActivity.finishAffinity();
                    }
                } else {
                    Toast.makeText(postaLoad.hostActivity, encJSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed reply ends with only a stack trace; no dialog or toast is shown.
                e.printStackTrace();
            }

        } else {
            // Any code other than 200 opens a dialog titled with the message plus the code, so a
            // 404 with message "Not Found" gives "Not Found - 404".
            AlertDialogBuilder d = new AlertDialogBuilder(postaLoad.hostActivity, 1);
            d.setTitle(response.message() + " - " + response.code());
            d.setMessage(postaLoad.getString(R.string.error_msg));
            d.setPositiveButton(postaLoad.getString(R.string.ok));
            d.setNegativeButton(postaLoad.getString(R.string.cancel));
            d.showCancelButton(true);
            d.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                }
            });
            d.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    // OK retries the same ids through the int overload of fetchItemList and closes
                    // d.
                    postaLoad.fetchItemList(first, second, third);
                    d.closeDialog();
                }
            });
            d.show();
        }
    }

    /**
     * Here the string fields are String.valueOf of the ints, so (a, 3, 0, 12) stores "3", "0" and
     * "12". Nothing is parsed, so no NumberFormatException can arise.
     */
    TruckTypesCallback(PostaLoad postaLoad, int first, int second, int third) {
        this.host = postaLoad;
        this.firstValue = String.valueOf(first);
        this.secondValue = String.valueOf(second);
        this.thirdValue = String.valueOf(third);
        this.postaLoad = postaLoad;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
