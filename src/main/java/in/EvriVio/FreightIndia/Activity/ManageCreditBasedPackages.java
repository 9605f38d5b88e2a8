/*
 * Shows the signed-in user's credit packages in a pull-to-refresh list and lets them buy one,
 * spending wallet balance first. loadPackages posts to the package-type endpoint, decrypts the
 * reply and appends to the shared packages list, which PackageAdapter binds to cards; onResume and
 * onRefresh empty that list before each reload. A Pay Now tap runs buyPackage, which fetches the
 * wallet balance into walletBalance and then opens showConfirmDialog. That dialog sets payAmount
 * and either hands the remainder to the online payment screen or, when nothing is left to pay,
 * calls subscribePackage. Each request has the same failure alerts: OK closes this screen or the
 * whole task, and Cancel resends the same request.
 */
package in.EvriVio.FreightIndia.Activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.broker.ShipmentData;
import app.session.PrefsManager;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.ManageWallet.EasebuzzOnlinePaymentActivity;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener itself, so the swipe layout calls this activity's onRefresh
 * directly. Activity state such as the list, wallet balance and amount to pay is kept in the
 * fields below and shared by the three request methods and the confirm dialog.
 */
public class ManageCreditBasedPackages extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    static {
        // Runs once when the class is initialised, before any instance exists; if the library
        // cannot be found, loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * One dialog is shared by loadPackages, buyPackage and subscribePackage. It is created on
     * first use and then reused, so each caller resets its message and cancelable flag before
     * showing it.
     */
    ProgressDialog progressDialog;
    ImageButton backButton;
    /**
     * This is the same list object that every PackageAdapter receives. It is only cleared and
     * appended to, never replaced, so the adapter sees the changes once notifyDataSetChanged is
     * called.
     */
    List<ShipmentData> packages = new ArrayList<>();
    /**
     * Gate for onResume: false means the next resume starts a load. onResume sets it to true, and
     * only a reply that parses fully sets it back to false.
     */
    boolean needsReload = false;
    /**
     * Static, and assigned only inside the response loop of loadPackages, right after an item is
     * added. So whenever packages holds items, this field and packageList are already set, which
     * is what onResume and onRefresh rely on.
     */
    private static PackageAdapter packageAdapter;
    TextView noCountText;
    private static RecyclerView packageList;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set from the TotalAmount of the latest balance reply in buyPackage and read by
     * showConfirmDialog. It is stored in a field because the dialog opens from inside that
     * callback.
     */
    double walletBalance = 0.00;
    /**
     * Amount still to pay online after any wallet credit. It is reset to the full price each time
     * the dialog opens, changed by the wallet toggle and read by the Pay button.
     */
    double payAmount = 0.00;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever setLocale changes is already in place when the
        // layout is inflated.
        AppUtil.setLocale(ManageCreditBasedPackages.this);


        setContentView(R.layout.manage_packages);
        // Starting at false makes the first onResume after creation run a load.
        needsReload = false;

        // The shared prefs object is created only if no screen has set it yet. Every request below
        // reads the login id and token from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(ManageCreditBasedPackages.this);
        }

        backButton = findViewById(R.id.btnImage);
        backButton.setOnClickListener(this::onBackClick);
        noCountText = findViewById(R.id.noCountTxtVw);
        swipeRefresh = findViewById(R.id.swipes_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Queued on the swipe layout's message queue instead of called directly, so resetList runs
        // once the view is attached.
        swipeRefresh.post(this::resetList);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Trace: onCreate leaves this false, so the first resume sets it to true and loads. A
        // reply that parses fully sets it back to false, so the next resume reloads. A load that
        // is still pending, failed, or threw a JSONException leaves it true, so resuming does not
        // start another load.
        if (!needsReload) {
            needsReload = true;
            // The response handler appends to packages, so the old rows must go first or every
            // item would appear twice. The size check also keeps the static list and adapter from
            // being touched before the first successful load has assigned them.
            if (packages.size() != 0) {
                packages.clear();
                // Drops cached view holders together with the data, so no recycled card still
                // shows an old package while the new list loads.
                packageList.getRecycledViewPool().clear();
                packageAdapter.notifyDataSetChanged();
            }
            loadPackages();

        }

    }

    @Override
    public void onRefresh() {

        // Same clearing as in onResume, but a pull-to-refresh always reloads and does not look at
        // needsReload.
        if (packages.size() != 0) {
            packages.clear();
            packageList.getRecycledViewPool().clear();
            packageAdapter.notifyDataSetChanged();
        }
        loadPackages();

    }

    private void onBackClick(View view) {
        // Closes only this screen and goes back to the previous activity on the stack.
        ManageCreditBasedPackages.this.finish();
    }

    private void resetList() {
        // Stops the swipe spinner and empties the list. It does not notify the adapter, which may
        // not exist yet.
        swipeRefresh.setRefreshing(false);
        packages.clear();
    }

    /**
     * Declared as an inner class rather than a static one, so a bound card can call the activity's
     * buyPackage and startActivity.
     */
    private class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the activity's packages list itself, so clearing or appending there changes what
         * getItemCount and onBindViewHolder see.
         */
        List<ShipmentData> items;
        private final Context context;

        public PackageAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false because RecyclerView attaches each row itself.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.expandable_manage_credit_packages, parent, false);

            return new PackageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PackageAdapter.PackageViewHolder viewHolder = (PackageAdapter.PackageViewHolder) holder;

            // The value is read with org.json getString, which returns the text "null" for a JSON
            // null. That text is treated the same as a missing or empty name.
            if (items.get(position).name != null && !items.get(position).name.isEmpty() && !items.get(position).name.equals("null")) {
                viewHolder.packageName.setText(items.get(position).name);

            } else {
                viewHolder.packageName.setText("Not Available");
            }

            // Keeps only the part before the first dot, so "1000.50" becomes "1000". This is why
            // the amounts below are shown with a fixed ".00".
            String finalAmount = items.get(position).finalAmount.split("\\.")[0];
            String oldAmount = items.get(position).actualAmount.split("\\.")[0];
            // Worked example: finalAmount "800.00" and actualAmount "1000.00" give 800 - 1000 =
            // -200, and that value is what the discount field shows.
            int disAmount = Integer.parseInt(finalAmount) - Integer.parseInt(oldAmount);
            viewHolder.discount.setText("\u20B9" + AppUtil.formatIntegerIndian(disAmount) + ".00");
            viewHolder.finalAmount.setText("\u20B9" + AppUtil.formatNumberIndian(finalAmount) + ".00");
            viewHolder.actualAmount.setText("\u20B9" + AppUtil.formatNumberIndian(oldAmount) + ".00");
            // The credit point count gets the same null, empty and "null" check as the name.
            if (items.get(position).totalCreditPoint != null && !items.get(position).totalCreditPoint.isEmpty() && !items.get(position).totalCreditPoint.equals("null")) {
                viewHolder.totalCreditPoint.setText(items.get(position).totalCreditPoint);

            } else {
                viewHolder.totalCreditPoint.setText("Not Available");
            }

            // The lambda captures the position from bind time. A tap therefore buys whatever item
            // sat at that index when the row was bound.
            viewHolder.payNowButton.setOnClickListener(view -> onPayClick(position, view));
            // The card asks for the package with an offline payment proof instead (RequestPackage).
            viewHolder.card.setOnClickListener(view -> startActivity(new Intent(context, RequestPackage.class)
                    .putExtra("PackageId", items.get(position).id).putExtra("FinalAmount", items.get(position).finalAmount)
                    .putExtra("PackageName", items.get(position).name).putExtra("Duration", items.get(position).duration)
                    .putExtra("TotalCreditPoint", items.get(position).totalCreditPoint)));
        }

        /**
         * Unlike the card display, this parses the full decimal price, so "800.50" passes 800.5 to
         * buyPackage.
         */
        private void onPayClick(int position, View view) {
            buyPackage(items.get(position).id, Double.parseDouble(items.get(position).finalAmount), items.get(position).name);
        }

        @Override
        public int getItemCount() {
            // This reads the live size of the shared list, so it drops to 0 as soon as onResume or
            // onRefresh clears packages.
            return items.size();
        }

        /**
         * Caches the row's views once per inflated layout, so binding does not search with
         * findViewById each time.
         */
        class PackageViewHolder extends RecyclerView.ViewHolder {

            TextView packageName, actualAmount, discount, finalAmount, totalCreditPoint;
            RelativeLayout card;
            Button payNowButton;

            public PackageViewHolder(View v) {
                super(v);
                packageName = v.findViewById(R.id.packageName);
                actualAmount = v.findViewById(R.id.actualAmount);
                discount = v.findViewById(R.id.discount);
                finalAmount = v.findViewById(R.id.finalAmount);
                totalCreditPoint = v.findViewById(R.id.totalCreditPoint);
                card = v.findViewById(R.id.card);
                payNowButton = v.findViewById(R.id.btnPayNow);
            }
        }
    }

    /**
     * Fetches the package list: it shows the progress dialog, posts the credentials to the
     * package-type endpoint and, on success, appends each package to packages. Callers must empty
     * packages first, because nothing here clears it.
     */
    private void loadPackages() {
        // The swipe spinner is switched off at once, since the ProgressDialog shows progress while
        // the request runs.
        swipeRefresh.setRefreshing(false);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ManageCreditBasedPackages.this);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Does not show the dialog while the activity is finishing, because its window may already
        // be going away.
        if (!isFinishing()) {
            progressDialog.show();
        }

        // Both values come from the shared prefs and are sent as the user id and token fields of
        // the request.
        String profileUserId = AppUtil.prefs.getLoginId();
        String profileAuToken = AppUtil.prefs.getLastLoginTime();

        // Build request using ApiRequestBuilder
        JsonObject req = new ApiRequestBuilder().buildPackageTypeRequest(profileUserId, profileAuToken, 2);

        // Create API client and execute POST request
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        // enqueue returns at once. The list is filled later in onResponse, and onFailure handles
        // transport errors.
        apiService.post(ConfigForAPIURL.packageType, req).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Both the spinner and the progress dialog are cleared before the error alert
                // appears, so the alert is not hidden behind them.
                swipeRefresh.setRefreshing(false);
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // SocketTimeoutException is itself an IOException, so it has to be tested before
                // the general IOException branch to get its own title.
                if (t instanceof SocketTimeoutException) {
                    // Handle timeout
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // OK closes every activity in this task, not just this screen.
                            ManageCreditBasedPackages.this.finishAffinity();
                        }
                    });

                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Cancel starts the same load again, which shows the progress dialog
                            // again. The list was not cleared here, so a reply that does arrive
                            // appends to any items already present.
                            loadPackages();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    // Handle connection error
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                    // This branch uses the same alert as the timeout, with different text.
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            ManageCreditBasedPackages.this.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPackages();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();

                } else if (t instanceof IOException) {
                    // Handle other IO errors
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                    // Covers every IOException other than a timeout, with the same OK and Cancel
                    // behaviour as above.
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            ManageCreditBasedPackages.this.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPackages();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();

                } else if (call.isCanceled()) {
                    // Handle cancelled call
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Handle other network errors
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Any other throwable: the title includes the exception's localized message,
                    // and the buttons work as in the branches above.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                    alert.setTitle("Network Error : " + t.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            ManageCreditBasedPackages.this.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPackages();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();

                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Runs for any HTTP reply, including error codes, so the spinner and progress
                // dialog are cleared before the status code is checked.
                swipeRefresh.setRefreshing(false);

                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Retrofit only gives a body for a successful status. This value is used only
                // inside the 200 branch.
                JsonObject res = response.body();

                // Check if the response is successful (status code 200)
                if (response.code() == 200) {
                    try {
                        // decryptResponse turns the body into a JSONObject. A missing key here or
                        // below throws a JSONException, which is caught at the end, so needsReload
                        // stays true.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);

                        // There are two checks in order. IsValid false shows the server message.
                        // IsAuthorisedUser false logs the user out.
                        boolean isResCodeValid = jsonObject.getBoolean("IsValid");
                        if (isResCodeValid) {
                            boolean isValidUser = jsonObject.getBoolean("IsAuthorisedUser");

                            if (isValidUser) {

                                // "result" holds the array as JSON text, so it is read as a string
                                // and then parsed a second time.
                                JSONArray jSONArray = new JSONArray(jsonObject.getString("result"));

                                // An empty array shows the no-packages text; any item hides it.
                                if (jSONArray.length() != 0) {
                                    noCountText.setVisibility(View.GONE);
                                } else {
                                    noCountText.setVisibility(View.VISIBLE);
                                }

                                for (int i = 0; i < jSONArray.length(); i++) {

                                    JSONObject plant = jSONArray.getJSONObject(i);
                                    ShipmentData obj = new ShipmentData();

                                    // Each field is read with getString. A missing key throws
                                    // partway through the loop, and the items added before it stay
                                    // in packages and on screen.
                                    obj.id = plant.getString("Id");
                                    obj.name = plant.getString("Name");
                                    obj.actualAmount = plant.getString("ActualAmount");
                                    obj.discount = plant.getString("Discount");
                                    obj.finalAmount = plant.getString("FinalAmount");
                                    obj.description = plant.getString("Description");
                                    obj.totalCreditPoint = plant.getString("TotalCreditPoint");
                                    obj.duration = plant.getString("Duration");
                                    packages.add(obj);
                                    // The view and adapter are looked up and rebuilt on every
                                    // iteration, and the one from the last item stays bound. Each
                                    // adapter shares packages, so each shows the full list so far.
                                    // For an empty array none of this runs, and the static fields
                                    // keep whatever they held before.
                                    packageList = findViewById(R.id.manage_plant_page_listView);
                                    packageAdapter = new PackageAdapter(ManageCreditBasedPackages.this, packages);
                                    packageList.setAdapter(packageAdapter);
                                    packageList.setLayoutManager(new LinearLayoutManager(ManageCreditBasedPackages.this));
                                }

                            } else {
                                // An unauthorised user is logged out and the whole task closes.
                                // The toast is shown with this activity's context.
                                AppUtil.logoutUser(ManageCreditBasedPackages.this);
                                Toast.makeText(ManageCreditBasedPackages.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                ManageCreditBasedPackages.this.finishAffinity();
                            }
                        } else {
                            // The reply is valid JSON but IsValid is false: the message is shown
                            // and the list stays as it is.
                            Toast.makeText(ManageCreditBasedPackages.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached only when every key above parsed, so the next onResume will
                        // reload.
                        needsReload = false;

                    } catch (JSONException e) {
                        // Parse errors are only printed. The user sees nothing, and needsReload
                        // stays true.
                        e.printStackTrace();
                    }

                } else {
                    // For any status other than 200, the title joins the reason phrase and the
                    // code, for example "Not Found - 404".
                    AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                    alert.setTitle(response.message() + " - " + response.code());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            ManageCreditBasedPackages.this.finishAffinity();

                        }
                    });

                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPackages();
                            alert.dismissAlert();

                        }
                    });
                    alert.show();

                }
            }
        });
    }

    /**
     * First step of a purchase: it fetches the current wallet balance and, on a valid reply, opens
     * showConfirmDialog with the package. No money moves here.
     */
    final void buyPackage(final String packageId, final double amount, final String packageName) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ManageCreditBasedPackages.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        // Unlike loadPackages, this shows the dialog without checking isFinishing.
        progressDialog.show();

        String profileUserId = AppUtil.prefs.getLoginId();
        String profileAuToken = AppUtil.prefs.getLastLoginTime();
        // POST
        JsonObject req = new ApiRequestBuilder().buildUserAuthRequest(profileUserId, profileAuToken);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.walletBalanceByLoginId, req)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // The progress dialog is dismissed only when getOwnerActivity() returns
                        // null and the dialog is showing. The same check is used in every callback
                        // below.
                        if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (t instanceof SocketTimeoutException) {
                            // Handle timeout
                            final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle("Connection Timeout");
                            alert.setMessage(getString(R.string.error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    ManageCreditBasedPackages.this.finishAffinity();

                                }
                            });

                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Cancel repeats the balance lookup with the same package,
                                    // amount and name.
                                    buyPackage(packageId, amount, packageName);
                                    alert.dismissAlert();

                                }
                            });
                            alert.show();

                        } else if (t instanceof NoConnectionError) {
                            // Handle connection error
                            final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle("Check your internet connection");
                            alert.setMessage(getString(R.string.internet_error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    ManageCreditBasedPackages.this.finishAffinity();

                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    buyPackage(packageId, amount, packageName);
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            // Handle other IO errors
                            final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle("Check your internet connection");
                            alert.setMessage(getString(R.string.internet_error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    ManageCreditBasedPackages.this.finishAffinity();

                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    buyPackage(packageId, amount, packageName);
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();

                        } else if (call.isCanceled()) {
                            // Handle cancelled call
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            // Handle other network errors
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle("Network Error : " + t.getLocalizedMessage());
                            alert.setMessage(getString(R.string.error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    ManageCreditBasedPackages.this.finishAffinity();

                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    buyPackage(packageId, amount, packageName);
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();

                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Runs for every HTTP reply, so the progress dialog is cleared before the
                        // status code is checked.
                        if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        JsonObject res = response.body();

                        // Check if the response is successful (status code 200)
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);
                                boolean isResCodeValid = jsonObject.getBoolean("IsValid");

                                if (isResCodeValid) {
                                    boolean isValidUser = jsonObject.getBoolean("IsAuthorisedUser");

                                    if (isValidUser) {
                                        // Stored before the dialog opens, because
                                        // showConfirmDialog reads the field rather than taking the
                                        // balance as a parameter.
                                        walletBalance = jsonObject.getDouble("TotalAmount");
                                        showConfirmDialog(packageId, amount, packageName);
                                    } else {
                                        // Logout and task close come before the toast here, which
                                        // is the reverse of the order in loadPackages.
                                        AppUtil.logoutUser(ManageCreditBasedPackages.this);
                                        ManageCreditBasedPackages.this.finishAffinity();
                                        Toast.makeText(ManageCreditBasedPackages.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                                    }
                                } else {
                                    // IsValid false: the message is shown and no dialog opens.
                                    Toast.makeText(ManageCreditBasedPackages.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed, so a malformed balance reply
                                // leaves the user with no dialog and no message.
                                e.printStackTrace();
                            }

                        } else {
                            AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle(response.message() + " - " + response.code());
                            alert.setMessage(getString(R.string.error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Unlike loadPackages, OK on a non-200 reply closes only this
                                    // screen, not the whole task.
                                    ManageCreditBasedPackages.this.finish();

                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    buyPackage(packageId, amount, packageName);
                                    alert.dismissAlert();

                                }
                            });
                            alert.show();

                        }
                    }
                });
    }

    /**
     * Lets the user choose whether to spend wallet balance on the package. It starts with the full
     * price due, and each toggle of the wallet row recomputes payAmount and the button text.
     */
    final void showConfirmDialog(String packageId, double amount, String packageName) {

        final Dialog dialog = new Dialog(ManageCreditBasedPackages.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_payment);
        // A transparent window background lets the rounded or padded shape from the dialog layout
        // show instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout availableBalanceRL = dialog.findViewById(R.id.availableBalanceRL);
        CheckBox availableBalance = dialog.findViewById(R.id.availableBalance);
        TextView txtavailableBalance = dialog.findViewById(R.id.txtavailableBalance);
        // DecimalFormat "##.##" keeps at most two decimals and drops trailing zeros, so 350.5
        // shows as "350.5" and 1000.0 as "1000".
        txtavailableBalance.setText(getString(R.string.Available_Balance) + " ₹ " + new DecimalFormat("##.##").format(walletBalance));

        TextView packageNameTxt = dialog.findViewById(R.id.packageName);
        packageNameTxt.setText(packageName);

        TextView packageDurationTxt = dialog.findViewById(R.id.packageDuration);
        // Credit packages have no duration line, so that row of the shared layout is hidden.
        packageDurationTxt.setVisibility(View.GONE);

        Button btnPayNow = dialog.findViewById(R.id.btnPayNow);
        // The checkbox starts unchecked, so the full price is due until the user opts into the
        // wallet.
        btnPayNow.setText(getString(R.string.pay) + " ₹ " + new DecimalFormat("##.##").format(amount));
        payAmount = amount;
        // Tapping anywhere on the row flips the checkbox by hand, then applies the same pricing as
        // a direct checkbox tap.
        availableBalanceRL.setOnClickListener(view -> {

            if (availableBalance.isChecked() == true) {
                availableBalance.setChecked(false);
                btnPayNow.setText(getString(R.string.pay) + " ₹ " + new DecimalFormat("##.##").format(amount));
                payAmount = amount;
            } else {
                availableBalance.setChecked(true);
                // Worked example: a price of 1000 and a wallet of 1200 gives payAmount 0 and the
                // buy_now label. A wallet of 350 gives payAmount 650 and "Pay ₹ 650".
                if (walletBalance >= amount) {
                    payAmount = 0.00;
                    btnPayNow.setText(getString(R.string.buy_now));
                } else {
                    payAmount = amount - walletBalance;
                    btnPayNow.setText(getString(R.string.pay) + " ₹ " + new DecimalFormat("##.##").format(payAmount));
                }

            }
        });

        // A direct tap has already toggled the box by the time this runs, so isChecked() here is
        // the new state. The first branch handles the case where the box was just unchecked.
        availableBalance.setOnClickListener(view -> {

            if (!availableBalance.isChecked() == true) {
                availableBalance.setChecked(false);
                btnPayNow.setText(getString(R.string.pay) + " ₹ " + new DecimalFormat("##.##").format(amount));
                payAmount = amount;
            } else {
                availableBalance.setChecked(true);
                if (walletBalance >= amount) {
                    payAmount = 0.00;
                    btnPayNow.setText(getString(R.string.buy_now));
                } else {
                    payAmount = amount - walletBalance;
                    btnPayNow.setText(getString(R.string.pay) + " ₹ " + new DecimalFormat("##.##").format(payAmount));
                }

            }
        });

        btnPayNow.setOnClickListener(view -> {

            // Any amount left over goes to online payment. Otherwise the wallet covers the full
            // price and the package is subscribed straight away.
            if (payAmount > 0.00) {
                Intent intent = new Intent(ManageCreditBasedPackages.this, EasebuzzOnlinePaymentActivity.class);
                // Cuts the double's text at its last dot, so 650.0 becomes "650" and 649.75
                // becomes "649". Paise are dropped, not rounded.
                String totalAmount = Double.toString(payAmount).substring(0, Double.toString(payAmount).lastIndexOf("."));
                intent.putExtra("TotalAmount", totalAmount);
                intent.putExtra("PaymentType", "");
                intent.putExtra("PackageId", packageId);
                intent.putExtra("PackageName", packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                dialog.dismiss();
                // This screen closes once the payment screen starts, so leaving the payment screen
                // does not return here: its result goes on to the screen that opened this one.
                ManageCreditBasedPackages.this.finish();
            } else {
                // The dialog is dismissed right after the request is queued. The reply either
                // finishes this screen or shows a message.
                subscribePackage(packageId);
                dialog.dismiss();
            }
        });

        // Touches outside the dialog do not close it. It closes through the Pay button or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Subscribes the user to the package through updateExpiryDateByPackageId with ConfigForAPIURL.requestById.
     * It is reached only when nothing is left to pay online, and Cancel in a failure dialog
     * resends it with the same id.
     */
    final void subscribePackage(final String packageId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ManageCreditBasedPackages.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String profileUserId = AppUtil.prefs.getLoginId();
        String profileAuToken = AppUtil.prefs.getLastLoginTime();
        // POST
        JsonObject req = new ApiRequestBuilder().buildPackageRequest(profileUserId, profileAuToken, packageId, ConfigForAPIURL.requestById);
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.updateExpiryDateByPackageId, req)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (t instanceof SocketTimeoutException) {
                            // Handle timeout
                            final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle("Connection Timeout");
                            alert.setMessage(getString(R.string.error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    ManageCreditBasedPackages.this.finishAffinity();

                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Cancel resends the subscription with the same package id,
                                    // showing the progress dialog again.
                                    subscribePackage(packageId);
                                    alert.dismissAlert();

                                }
                            });
                            alert.show();

                        } else if (t instanceof NoConnectionError) {
                            // Handle connection error
                            final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle("Check your internet connection");
                            alert.setMessage(getString(R.string.internet_error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    ManageCreditBasedPackages.this.finishAffinity();

                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    subscribePackage(packageId);
                                    alert.dismissAlert();

                                }
                            });
                            alert.show();

                        } else if (t instanceof IOException) {
                            // Handle other IO errors
                            final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle("Check your internet connection");
                            alert.setMessage(getString(R.string.internet_error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    ManageCreditBasedPackages.this.finishAffinity();
                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    subscribePackage(packageId);
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();

                        } else if (call.isCanceled()) {
                            // Handle cancelled call
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            // Handle other network errors
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle("Network Error : " + t.getLocalizedMessage());
                            alert.setMessage(getString(R.string.error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    ManageCreditBasedPackages.this.finishAffinity();

                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    subscribePackage(packageId);
                                    alert.dismissAlert();

                                }
                            });
                            alert.show();

                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Runs for every HTTP reply, so the progress dialog is cleared before the
                        // status code is checked.
                        if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        JsonObject res = response.body();

                        // Check if the response is successful (status code 200)
                        if (response.code() == 200) {
                            try {
                                // Same decrypt-and-check sequence as the other two replies, plus
                                // an IsSaved flag once the user is authorised.
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);
                                boolean isResCodeValid = jsonObject.getBoolean("IsValid");

                                if (isResCodeValid) {
                                    boolean isValidUser = jsonObject.getBoolean("IsAuthorisedUser");

                                    if (isValidUser) {

                                        // The screen closes only when the server reports the
                                        // package saved. Either way the server's message is shown,
                                        // so a failed save leaves the user on the list with that
                                        // message.
                                        boolean isSaved = jsonObject.getBoolean("IsSaved");
                                        if (isSaved) {
                                            ManageCreditBasedPackages.this.finish();
                                        }
                                        Toast.makeText(ManageCreditBasedPackages.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    } else {
                                        // An unauthorised user is logged out and the task closes
                                        // before the toast, as in buyPackage.
                                        AppUtil.logoutUser(ManageCreditBasedPackages.this);
                                        ManageCreditBasedPackages.this.finishAffinity();
                                        Toast.makeText(ManageCreditBasedPackages.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                                    }
                                } else {
                                    // IsValid false: only the message is shown, and the user stays
                                    // on the list.
                                    Toast.makeText(ManageCreditBasedPackages.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed, and the user gets no feedback
                                // about the subscription.
                                e.printStackTrace();
                            }

                        } else {
                            AlertDialogBuilder alert = new AlertDialogBuilder(ManageCreditBasedPackages.this, 1);
                            alert.setTitle(response.message() + " - " + response.code());
                            alert.setMessage(getString(R.string.error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // OK on a non-200 reply closes only this screen, as in
                                    // buyPackage, while Cancel retries the same package.
                                    ManageCreditBasedPackages.this.finish();

                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    subscribePackage(packageId);
                                    alert.dismissAlert();

                                }
                            });
                            alert.show();

                        }
                    }
                });
    }

}
