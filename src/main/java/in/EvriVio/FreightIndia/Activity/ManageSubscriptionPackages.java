/*
 * Lists the subscription packages returned by the server and lets the user buy one, paying from
 * the wallet balance, through the online payment screen, or with both. onResume and
 * pull-to-refresh empty the shared packages list and call loadPackages, which refills the list and
 * gives it to PackageAdapter for display. A row's pay button or the details sheet's Buy Now calls
 * startPayment, which fetches the wallet balance into walletBalance and then opens
 * showPaymentDialog. That dialog keeps payableAmount current as the wallet option is toggled; its
 * pay button either opens EasebuzzOnlinePaymentActivity for the remainder or calls savePackage
 * when nothing is left to pay. The loading flag stops a second list load from starting while one
 * is pending, and a single lazily created ProgressDialog serves all three requests.
 */
package in.EvriVio.FreightIndia.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.android.volley.NoConnectionError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.ManageWallet.EasebuzzOnlinePaymentActivity;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.broker.ShipmentData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.PrefsManager;

import dialog.AlertDialogBuilder;

/**
 * Implements OnRefreshListener so the SwipeRefreshLayout set up in onCreate calls onRefresh on
 * this activity directly.
 */
public class ManageSubscriptionPackages extends Activity implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Created on first use by whichever of loadPackages, savePackage or startPayment runs first,
     * then reused; each request shows it and that request's callbacks dismiss it.
     */
    ProgressDialog progressDialog;
    TextView emptyText;
    ImageButton backButton;
    /**
     * Static, so these outlive the instance that set them. onResume and onRefresh dereference them
     * only when packages is non-empty, and loadPackages assigns both right after adding a package,
     * so a non-empty list means they are set.
     */
    private static RecyclerView packageList;
    private static PackageAdapter packageAdapter;
    /**
     * The same list object is handed to PackageAdapter, so clearing or filling it here changes
     * what the adapter shows once it is notified.
     */
    List<ShipmentData> packages = new ArrayList<ShipmentData>();
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set to true when onResume or onRefresh starts a load. While it stays true, both of them skip
     * starting another load.
     */
    boolean loading=false;
    /**
     * Filled from TotalAmount by startPayment just before showPaymentDialog reads it; stays 0.0
     * until the first successful balance lookup.
     */
    double walletBalance=0.0;
    /**
     * The amount still owed after the optional wallet deduction. showPaymentDialog and its
     * listeners write it, and the pay button reads it to choose between online payment and
     * savePackage.
     */
    double payableAmount=0.0;

    static {
        // Runs once, when the class is initialized; if native-lib cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the activity class cannot be used.
        System.loadLibrary("native-lib");
    }

    /**
     * Requests the package list and, on a 200 reply with valid and authorised flags, appends one
     * ShipmentData per entry to packages and binds the list view. It never clears packages itself,
     * so callers empty the list first; a retry from an error dialog appends to whatever the list
     * already holds.
     */
    private void loadPackages() {
        // The swipe spinner is stopped here and again in both callbacks; the ProgressDialog is the
        // busy indicator while the request runs.
        swipeRefresh.setRefreshing(false);
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it with back and must wait for a callback to
        // close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog for an activity that is finishing can throw
        // WindowManager.BadTokenException, so the show is skipped in that case.
        if (!isFinishing()) {
            progressDialog.show();
        }
        String LoginId = AppUtil.prefs.getLoginId();
        String LastLoginTime = AppUtil.prefs.getLastLoginTime();
        // The request carries the saved login id and last login time, so AppUtil.prefs must
        // already exist; onCreate ensures that before any load.
        JsonObject jsonRequest = new ApiRequestBuilder().buildPackageTypeRequest(LoginId,LastLoginTime,1);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // enqueue runs the call in the background, and on Android Retrofit delivers onFailure or
        // onResponse on the main thread, so the callbacks can touch views directly.
        service.post(ConfigForAPIURL.packageType, jsonRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch or the timeout title would never appear.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPackages();
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPackages();
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPackages();
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                } else {
                    // A call cancelled through Call.cancel() only gets logged. No dialog is shown,
                    // and the progress dialog was already dismissed above.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                        alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveText(getString(R.string.ok));
                        alertDialog.setNegativeText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPackages();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }

            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                JsonObject jsonResponse = response.body();
                if(response.code() == 200) {
                    try {
                        // decryptResponse turns the body into a JSONObject. IsValid is checked
                        // before IsAuthorisedUser, and a missing flag throws JSONException into
                        // the catch below.
                        JSONObject dataObj = new ApiRequestBuilder().decryptResponse(jsonResponse);
                        if (dataObj.getBoolean("IsValid")) {
                            if (dataObj.getBoolean("IsAuthorisedUser")) {
                                // result is read as a string and parsed into a JSONArray, so its
                                // contents go through a second parse here.
                                JSONArray jsonArray = new JSONArray(dataObj.getString("result"));
                                // The empty-state text appears only when the server returns zero
                                // packages. In that case the loop does not run and the list view
                                // keeps whatever adapter it had.
                                if(jsonArray.length()!=0){
                                    emptyText.setVisibility(View.GONE);
                                }else{
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // getString throws JSONException when a key is missing. The
                                    // catch then ends the loop, and the items added before that
                                    // point stay in packages and on screen.
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Other methods read these fields by the same names.
                                    // textValue028 is the Id sent to startPayment, textValue091
                                    // and textValue083 are the FinalAmount and ActualAmount
                                    // strings split for display, textValue096 is TotalView,
                                    // textValue101 is Duration, and textValue115 holds ExpiryDate
                                    // after AppUtil.formatDateTimeUtc.
                                    ShipmentData packageData = new ShipmentData();
                                    packageData.textValue028=object.getString("Id");
                                    packageData.textValue108=object.getString("Name");
                                    packageData.textValue083=object.getString("ActualAmount");
                                    packageData.textValue086=object.getString("Discount");
                                    packageData.textValue091=object.getString("FinalAmount");
                                    packageData.textValue124=object.getString("Description");
                                    packageData.textValue096=object.getString("TotalView");
                                    packageData.textValue115= AppUtil.formatDateTimeUtc(object.getString("ExpiryDate"));
                                    packageData.textValue101=object.getString("Duration");
                                    packages.add(packageData);
                                    // After each item is added, the view is looked up and a new
                                    // PackageAdapter over the same packages list is set. When the
                                    // loop ends, the list therefore shows every parsed package.
                                    packageList = findViewById(R.id.manage_plant_page_listView);
                                    packageAdapter= new PackageAdapter(ManageSubscriptionPackages.this, packages);
                                    packageList.setAdapter(packageAdapter);
                                    packageList.setLayoutManager(new LinearLayoutManager(ManageSubscriptionPackages.this));
                                }
                            } else {
                                // A reply marking the user as not authorised logs them out through
                                // AppUtil, shows the server's Message, and closes the whole task
                                // with finishAffinity.
                                AppUtil.logoutUser(ManageSubscriptionPackages.this);
                                Toast.makeText(ManageSubscriptionPackages.this, dataObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            // With IsValid false only the server's Message is shown. The list
                            // stays as it was, which is empty when onResume or onRefresh cleared
                            // it before this load.
                            Toast.makeText(ManageSubscriptionPackages.this, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // loading is cleared here and when a 200 reply fails to parse. After a
                        // failure or a non-200 reply, further refreshes and resumes do nothing. The
                        // dialog's retry still works because it calls loadPackages directly.
                        loading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loading = false;
                        Toast.makeText(ManageSubscriptionPackages.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // For non-2xx codes Retrofit's body() is null, so nothing is parsed. The title
                    // combines the HTTP reason phrase with the code, for example Not Found - 404.
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle(response.message()+" - "+response.code());
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPackages();
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }


    /**
     * Android creates activities through this no-argument constructor; all setup happens in
     * onCreate.
     */
    public ManageSubscriptionPackages() {
    }

    /**
     * Asks the server to apply the given package to the logged-in account, using
     * ConfigForAPIURL.requestById as the request id. It is called from the payment dialog when
     * payableAmount is not above zero, and by its own retry buttons. A 200 reply with IsSaved true
     * finishes the activity, and the server's Message is shown as a toast either way.
     */
    final void savePackage(String PackageId) {

        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String LoginId = AppUtil.prefs.getLoginId();
        String LastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonRequest = new ApiRequestBuilder().buildPackageRequest(LoginId,LastLoginTime,PackageId,ConfigForAPIURL.requestById);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // The reply comes back on the main thread, after the payment dialog has already been
        // dismissed by the button that called this method.
        service.post(ConfigForAPIURL.updateExpiryDateByPackageId, jsonRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Dismissal here depends on getOwnerActivity() returning null, rather than on
                // isFinishing() as in loadPackages.
                if (progressDialog.getOwnerActivity() == null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Each retry re-sends the PackageId captured from the enclosing call,
                            // so the same package is saved.
                            savePackage(PackageId);
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            savePackage(PackageId);
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            savePackage(PackageId);
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                        alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveText(getString(R.string.ok));
                        alertDialog.setNegativeText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                savePackage(PackageId);
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }

            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.getOwnerActivity() == null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                JsonObject jsonResponse = response.body();
                if(response.code() == 200) {
                    try {
                        JSONObject dataObj = new ApiRequestBuilder().decryptResponse(jsonResponse);
                        // Same flag order as loadPackages: IsValid first, then IsAuthorisedUser,
                        // and only then IsSaved.
                        if (dataObj.getBoolean("IsValid")) {
                            if (dataObj.getBoolean("IsAuthorisedUser")) {

                                // IsSaved true closes this screen with finish(). With IsSaved
                                // false the user stays on the list, and in both cases the server's
                                // Message is toasted.
                                if (dataObj.getBoolean("IsSaved")){
                                    finish();
                                }
                                Toast.makeText(ManageSubscriptionPackages.this, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Same handling of an unauthorised user as in loadPackages, except
                                // that the toast is raised after finishAffinity.
                                AppUtil.logoutUser(ManageSubscriptionPackages.this);
                                finishAffinity();
                                Toast.makeText(ManageSubscriptionPackages.this, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ManageSubscriptionPackages.this, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed to the stack trace. The progress dialog
                        // is already gone, and no message reaches the user.
                        e.printStackTrace();
                    }
                }else {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle(response.message()+" - "+response.code());
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // For HTTP errors from this endpoint the positive button calls
                            // finish(), closing only this activity, while the network failures
                            // above call finishAffinity.
                            finish();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            savePackage(PackageId);
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

    }

    /**
     * Opens a bottom sheet with one package's prices, duration and terms, plus a Buy Now button
     * that starts the same balance lookup and payment flow as a row's pay button. Tapping outside
     * does not close the sheet; the cross image does.
     */
    private void showPackageDetails(final ShipmentData packageData) {
        View dialogView = getLayoutInflater().inflate(R.layout.view_package_details_dialog, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ImageView btnCross = dialog.findViewById(R.id.btnCross);
        btnCross.setOnClickListener(v -> dialog.dismiss());

        TextView header = dialog.findViewById(R.id.header);
        TextView actualAmount = dialog.findViewById(R.id.actualAmount);
        TextView discount = dialog.findViewById(R.id.discount);
        TextView finalAmount = dialog.findViewById(R.id.finalAmount);
        TextView expiry = dialog.findViewById(R.id.expiryDate);
        TextView term1 =  dialog.findViewById(R.id.term1);
        TextView term2 =  dialog.findViewById(R.id.term2);
        TextView term3 =  dialog.findViewById(R.id.term3);
        TextView term4 =  dialog.findViewById(R.id.term4);
        Button payNow = dialog.findViewById(R.id.btnPayNow);

        header.setText(packageData.textValue108);
        // Only the text before the first dot is kept, so 1200.50 becomes 1200 and the displayed
        // amounts always end in .00. Integer.parseInt throws NumberFormatException if that part is
        // not a plain integer.
        String FinalAmount =packageData.textValue091.split("\\.")[0];
        String ActualAmount=packageData.textValue083.split("\\.")[0];
        // The discount is final minus actual. For ActualAmount 1000.00 and FinalAmount 800.00 the
        // parts are 1000 and 800, and formatIntegerIndian receives 800 - 1000 = -200.
        discount.setText("₹"+ AppUtil.formatIntegerIndian(Integer.parseInt(FinalAmount)-Integer.parseInt(ActualAmount))+".00");
        finalAmount.setText("₹"+AppUtil.formatNumberIndian(FinalAmount)+".00");
        payNow.setText("Buy Now");
        actualAmount.setText("₹"+AppUtil.formatNumberIndian(ActualAmount)+".00");
        // The view with id expiryDate is given the Duration value, not the ExpiryDate.
        expiry.setText(packageData.textValue101);
        term1.setText("● The package offers the extension of "+packageData.textValue096+" number of e-way bills, This package validity is "+packageData.textValue101+" from the date of purchase.");
        term2.setText("● The system will extend the validity of any e-way bills within the package by up to 30 days from their original expiry date, provided the user has not exhausted the total number of e-way bills in the package.");
        term3.setText("● Package cannot be refunded or transferred to another user.");
        term4.setText("● The user is responsible for ensuring that the e-way bills are used within their validity period and that all information entered is accurate and compliant with applicable laws.");
        payNow.setOnClickListener(v -> {
            // FinalAmount is parsed as the price, and the formatted ExpiryDate becomes the date
            // shown in the payment dialog. The row's pay button in PackageAdapter passes its
            // expiry text instead.
            startPayment(packageData.textValue028,Double.parseDouble(packageData.textValue091),  packageData.textValue108,  packageData.textValue115);
        });
    }
    /**
     * First step of a purchase. It fetches the user's wallet balance and, on a valid and
     * authorised 200 reply, stores it in walletBalance and opens showPaymentDialog with the same
     * four arguments. Every retry button calls startPayment again with those arguments, so a
     * retried lookup continues with the same package.
     */
    final void startPayment(String PackageId,double Amount,String PackageName,String ExpiryDate) {

        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String LoginId = AppUtil.prefs.getLoginId();
        String LastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonRequest = new ApiRequestBuilder().buildUserAuthRequest(LoginId,LastLoginTime);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.post(ConfigForAPIURL.walletBalanceByLoginId, jsonRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.getOwnerActivity() == null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            startPayment(PackageId,  Amount,  PackageName, ExpiryDate);
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            startPayment(PackageId,  Amount,  PackageName, ExpiryDate);
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            startPayment(PackageId,  Amount,  PackageName, ExpiryDate);
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                        alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveText(getString(R.string.ok));
                        alertDialog.setNegativeText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                startPayment(PackageId,  Amount,  PackageName, ExpiryDate);
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }

            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.getOwnerActivity() == null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                JsonObject jsonResponse = response.body();
                if(response.code() == 200) {
                    try {
                        // The balance reply goes through the same decryptResponse and the same
                        // IsValid and IsAuthorisedUser checks as the list reply.
                        JSONObject dataObj = new ApiRequestBuilder().decryptResponse(jsonResponse);
                        if (dataObj.getBoolean("IsValid")) {
                            if (dataObj.getBoolean("IsAuthorisedUser")) {
                                // walletBalance must be assigned before showPaymentDialog runs,
                                // because the dialog reads it for the balance label and the
                                // payable calculation.
                                walletBalance=dataObj.getDouble("TotalAmount");
                                showPaymentDialog(PackageId,  Amount,  PackageName, ExpiryDate);
                            }
                            else {
                                AppUtil.logoutUser(ManageSubscriptionPackages.this);
                                finishAffinity();
                                Toast.makeText(ManageSubscriptionPackages.this, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ManageSubscriptionPackages.this, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // If TotalAmount or a flag is missing or not of the expected type, the
                        // exception is printed and the payment dialog never opens.
                        e.printStackTrace();
                    }
                }else {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageSubscriptionPackages.this,1);
                    alertDialog.setTitle(response.message()+" - "+response.code());
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // As in savePackage, an HTTP error's positive button closes only this
                            // activity.
                            finish();
                        }
                    });
                    alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            startPayment(PackageId,  Amount,  PackageName, ExpiryDate);
                            alertDialog.closeDialog();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

    }
    /**
     * Shows the confirm-payment dialog for one package, with an optional wallet deduction.
     * payableAmount starts at the full Amount, and both the row and the checkbox switch it between
     * Amount and the amount left after the wallet.
     */
    final void showPaymentDialog(String PackageId,double Amount,String PackageName,String  ExpiryDate )
    {

        final Dialog dialog = new Dialog(ManageSubscriptionPackages.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_payment);
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout availableBalanceRL = dialog.findViewById(R.id.availableBalanceRL);
        CheckBox availableBalance = dialog.findViewById(R.id.availableBalance);
        TextView txtavailableBalance=dialog.findViewById(R.id.txtavailableBalance);
        // DecimalFormat("##.##") drops trailing zeros and keeps at most two decimals, so 1500.0
        // shows as 1500 and 1234.567 as 1234.57.
        txtavailableBalance.setText("Available Balance ₹ "+new DecimalFormat("##.##").format(walletBalance));
        TextView packageName=dialog.findViewById(R.id.packageName);
        TextView packageDuration=dialog.findViewById(R.id.packageDuration);
        packageName.setText(PackageName);
        packageDuration.setText("Your subscription will expire on "+ExpiryDate);
        Button btnPayNow = dialog.findViewById(R.id.btnPayNow);
        btnPayNow.setText("Pay ₹ "+new DecimalFormat("##.##").format(Amount));
        // Reset every time the dialog opens, so a value left by an earlier dialog does not carry
        // over into this one.
        payableAmount=Amount;
        // Tapping the row toggles the wallet checkbox and recomputes the amount to pay
        availableBalanceRL.setOnClickListener(v -> {
            if(availableBalance.isChecked())
            {
                availableBalance.setChecked(false);
                btnPayNow.setText("Pay ₹ "+new DecimalFormat("##.##").format(Amount));
                payableAmount=Amount;
            }
            else {
                // For example, Amount 500 with walletBalance 200 leaves payableAmount 300 and a
                // Pay ₹ 300 button. With walletBalance 600 the wallet covers the price,
                // payableAmount becomes 0 and the button reads Buy Now.
                availableBalance.setChecked(true);
                if (walletBalance>=Amount){
                    payableAmount=0;
                    btnPayNow.setText("Buy Now");
                }else{
                    payableAmount=Amount-walletBalance;
                    btnPayNow.setText("Pay ₹ "+new DecimalFormat("##.##").format(payableAmount));

                }
            }
        });

        // A CheckBox toggles itself before its click listener runs, so this branch reads the new
        // state, and the setChecked calls below set the state it already has.
        availableBalance.setOnClickListener(v -> {

            if(!availableBalance.isChecked())
            {
                availableBalance.setChecked(false);
                btnPayNow.setText("Pay ₹ "+new DecimalFormat("##.##").format(Amount));
                payableAmount=Amount;
            }
            else {
                availableBalance.setChecked(true);
                if (walletBalance>=Amount){
                    payableAmount=0;
                    btnPayNow.setText("Buy Now");
                }else{
                    payableAmount=Amount-walletBalance;
                    btnPayNow.setText("Pay ₹ "+new DecimalFormat("##.##").format(payableAmount));

                }
            }
        });
        btnPayNow.setOnClickListener(v -> {
            // A positive remainder goes to online payment. Zero means nothing is left to pay, as
            // when the wallet covers Amount, and the package is saved directly through
            // savePackage.
            if (payableAmount>0){
                Intent i=new Intent(ManageSubscriptionPackages.this, EasebuzzOnlinePaymentActivity.class);
                // TotalAmount is the text before the last dot of Double.toString, so the fraction
                // is dropped without rounding: 300.75 and 300.0 both become 300.
                i.putExtra("TotalAmount",Double.toString(payableAmount).substring(0,Double.toString(payableAmount).lastIndexOf(".")));
                i.putExtra("PaymentType", "");
                i.putExtra("PackageId", PackageId);
                i.putExtra("PackageName", PackageName);
                startActivity(i);
                dialog.dismiss();
            }else{
                // On this path no payment screen opens; savePackage's own reply decides whether
                // the activity finishes.
                savePackage( PackageId);
                dialog.dismiss();
            }
        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
    /**
     * Binds each ShipmentData in the shared packages list to a card showing name, prices, e-way
     * bill count and duration. Because it is an inner class, the card's pay button and name call
     * the activity's startPayment and showPackageDetails directly.
     */
    private class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ShipmentData> items;
        private final Context context;

        public PackageAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            PackageViewHolder PackageViewHolder = (PackageViewHolder) holder;
            // A name that is null, empty, or the literal text null from the server is shown as Not
            // Available.
            if(items.get(position).textValue108!=null && !items.get(position).textValue108.isEmpty() && !items.get(position).textValue108.equals("null")){
                PackageViewHolder.nameText.setText(items.get(position).textValue108);
            }
            else{ PackageViewHolder.nameText.setText("Not Available"); }
            // Uses the same integer-part split and the same final-minus-actual discount as
            // showPackageDetails.
            String FinalAmount =items.get(position).textValue091.split("\\.")[0];
            String ActualAmount=items.get(position).textValue083.split("\\.")[0];
            PackageViewHolder.discountText.setText("₹"+AppUtil.formatIntegerIndian(Integer.parseInt(FinalAmount)-Integer.parseInt(ActualAmount))+".00");
            PackageViewHolder.finalAmountText.setText("₹"+AppUtil.formatNumberIndian(FinalAmount)+".00");
            PackageViewHolder.actualAmountText.setText("₹"+AppUtil.formatNumberIndian(ActualAmount)+".00");
            // The count and period come straight from the TotalView and Duration strings, with no
            // parsing.
            PackageViewHolder.ewayCountText.setText("You can extend "+items.get(position).textValue096+" E-Way bills in "+items.get(position).textValue101+".");
            // The check is made on the formatted ExpiryDate, but when it passes, the text shown is
            // the Duration value.
            if(items.get(position).textValue115!=null && !items.get(position).textValue115.isEmpty() && !items.get(position).textValue115.equals("null")){ PackageViewHolder.expiryText.setText(items.get(position).textValue101); }
            else{ PackageViewHolder.expiryText.setText("Not Available"); }

            PackageViewHolder.payButton.setOnClickListener(v -> {
                // The expiry argument is whatever expiryText shows, either the Duration or Not
                // Available, and the payment dialog prints that text after "will expire on".
                startPayment(items.get(position).textValue028,Double.parseDouble(items.get(position).textValue091),  items.get(position).textValue108,  PackageViewHolder.expiryText.getText().toString());
            });
            PackageViewHolder.nameText.setOnClickListener(v -> {
                showPackageDetails(items.get(position));
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot false lets parent supply the layout params while leaving RecyclerView
            // to add the card itself.
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_manage_subscription_packages, parent, false);
            return new PackageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Reads the live size of the shared list, so items cleared by onResume or onRefresh
            // vanish once notifyDataSetChanged runs.
            return items.size();
        }

        /**
         * Holds the card's views, looked up once per inflated card and reused when RecyclerView
         * rebinds the card to another position.
         */
        class PackageViewHolder extends RecyclerView.ViewHolder {
            TextView nameText, actualAmountText,discountText,finalAmountText,ewayCountText,expiryText;
            RelativeLayout cardView;
            Button payButton;
            public PackageViewHolder(View itemView) {
                super(itemView);
                nameText = (itemView.findViewById(R.id.packageName));
                actualAmountText = itemView.findViewById(R.id.actualAmount);
                discountText = itemView.findViewById(R.id.discount);
                finalAmountText = itemView.findViewById(R.id.finalAmount);
                ewayCountText = itemView.findViewById(R.id.ewayBillCount);
                expiryText = itemView.findViewById(R.id.expiryDate);
                cardView = (itemView.findViewById(R.id.card));
                payButton = (itemView.findViewById(R.id.btnPayNow));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only views and listeners are set up here; the first load starts in onResume, which runs
        // after onCreate.
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.manage_packages);
        loading=false;

        // loadPackages, savePackage and startPayment all read AppUtil.prefs, so it is created here
        // if it is still null.
        if (AppUtil.prefs==null)
            AppUtil.prefs = new PrefsManager(this);

        backButton = findViewById(R.id.btnImage);

        backButton.setOnClickListener(this::onBackClick);

        emptyText =(TextView) findViewById(R.id.noCountTxtVw);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipes_refresh_layout);
        // Pull-to-refresh calls onRefresh on this activity, which goes through the same loading
        // guard as onResume.
        swipeRefresh.setOnRefreshListener(this);

        // post queues clearPackages on the view's message queue instead of running it during
        // onCreate. It stops the spinner and empties packages without notifying an adapter.
        swipeRefresh.post(() -> {
            clearPackages();
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        if (!loading) {
            loading=true;
            if (packages.size() != 0) {
                packages.clear();
                // The recycled view pool is cleared along with the list, so no card still holding
                // an old package is reused before notifyDataSetChanged rebinds the rows.
                packageList.getRecycledViewPool().clear();
                packageAdapter.notifyDataSetChanged();
            }
            loadPackages();
        }
    }
    /**
     * Unlike onResume and onRefresh, this empties packages without clearing the view pool or
     * notifying the adapter.
     */
    private void clearPackages() {
        swipeRefresh.setRefreshing(false);
        packages.clear();
    }

    @Override
    public void onRefresh() {
        if (!loading) {
            loading=true;
            if (packages.size() != 0) {
                packages.clear();
                packageList.getRecycledViewPool().clear();
                packageAdapter.notifyDataSetChanged();
            }
            loadPackages();
        }
    }


    /**
     * Bound to the back image in onCreate. It closes only this activity, unlike the finishAffinity
     * calls in the error dialogs.
     */
    private void onBackClick(View view) {
        finish();
    }

}
