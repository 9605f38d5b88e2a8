/*
 * Shows and edits the loading points recorded for one truck on one load post, whose ids arrive as
 * intent extras. loadLoadingPoints posts those ids to the server, decodes the reply with
 * ApiRequestBuilder, appends one ShipmentData per row to the shared loadingPoints list and binds
 * it to a RecyclerView whose rows offer edit and delete. The add and edit dialogs load the area
 * list into the activity's parallel areaNames and areaIds lists, validate their fields and post
 * the form. On success they call the activity's onRefresh, which clears the list and reloads it.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.SearchableSpinner.SearchableSpinner;
import in.EvriVio.FreightIndia.AppUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;


/**
 * Registered as its own SwipeRefreshLayout listener in onCreate. A pull-down gesture therefore
 * calls onRefresh below, the same method the dialogs and the delete button call after a successful
 * write.
 */
public class SetLoadingPoint extends Activity implements SwipeRefreshLayout.OnRefreshListener {

  static {
    // Runs once when the class is loaded, before any instance exists. If the native library cannot
    // be found, class initialisation fails with UnsatisfiedLinkError and the activity cannot
    // start.
    System.loadLibrary("native-lib");
  }

  /**
   * Truck and load post ids read from the launching intent in onCreate. They are null if the
   * extras are absent, and they are passed as they are into every request and into both dialogs.
   */
  String truckId;
  String loadPostId;
  ImageButton backButton;
  /**
   * Guards onResume against starting a second list load. onResume sets it true when it starts a
   * load, and only loadLoadingPoints' success parse clears it. After an HTTP error, a network
   * failure or a JSONException it stays true and later resumes do not reload; onRefresh ignores
   * it.
   */
  boolean loadingRequested = false;
  /**
   * One instance, created lazily, serves the list load and both dialogs' area loads. Each of those
   * callbacks dismisses it if it is showing.
   */
  ProgressDialog progressDialog;
  /**
   * Assigned only inside loadLoadingPoints' parse loop, so it stays null until the first non-empty
   * reply. onResume and onRefresh touch it only when loadingPoints is non-empty, which can only
   * happen after that assignment.
   */
  private LoadingPointAdapter adapter;
  AddLoadingPointDialog addDialog;
  EditLoadingPointDialog editDialog;
  /**
   * Single backing list for the screen: the adapter keeps this same reference, so clearing it and
   * calling notifyDataSetChanged empties the view. loadLoadingPoints only appends, so callers must
   * clear it first or rows are duplicated.
   */
  List<ShipmentData> loadingPoints = new ArrayList<ShipmentData>();
  private RecyclerView recyclerView;
  SwipeRefreshLayout swipeRefresh;
  /**
   * Area name picked in the add dialog's spinner. It lives on the activity, not the dialog, and
   * the add dialog's submitForm reads it together with the dialog's own selectedAreaId.
   */
  String selectedAreaName;
  TextView noCountText;
  FloatingActionButton addButton;

  /**
   * Parallel lists filled by either dialog's loadAreas: index 0 is always the "Select Area"
   * placeholder with id 0, and spinner position i maps to areaNames.get(i) and areaIds.get(i).
   * Each load replaces both lists with fresh objects, so a load by the other dialog overwrites
   * them.
   */
  ArrayList<String> areaNames = new ArrayList<>();
  ArrayList<Integer> areaIds = new ArrayList<>();
  ArrayList<String> areaLabels = new ArrayList<>();

  /**
   * Fetches this truck's loading points and appends them to loadingPoints; it never clears the
   * list itself. A non-cancelable progress dialog covers the screen until the reply arrives, and
   * every failure path offers a retry that calls this method again.
   */
  private void loadLoadingPoints() {
    // Stops the swipe indicator at once, since the modal progress dialog takes its place while the
    // request runs.
    swipeRefresh.setRefreshing(false);
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this);
    }
    progressDialog.setCancelable(false);
    progressDialog.setMessage(getString(R.string.please_wait_colon));

    // isFinishing is checked so that no dialog window is shown for an activity already on its way
    // out, for example after finishAffinity from an earlier reply.
    if (!isFinishing()) {
      progressDialog.show();
    }

    String loginId = AppUtil.prefs.getLoginId();
    String loginTime = AppUtil.prefs.getLastLoginTime();

    // The body carries the login id, the last login time, the load post id and the truck id,
    // combined by ApiRequestBuilder. It is posted to ConfigForAPIURL.loadingPointDetails.
    JsonObject requestBody = new ApiRequestBuilder()
        .buildTruckUnlinkRequest(loginId, loginTime, loadPostId, truckId);

    ApiService apiService = ApiClient.getInstance().create(ApiService.class);

    apiService.post(ConfigForAPIURL.loadingPointDetails, requestBody)
        .enqueue(new Callback<JsonObject>() {
          // Runs for any HTTP reply, including error statuses. Only status 200 is parsed; anything
          // else, even another 2xx code, goes to the error dialog.
          @Override
          public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            swipeRefresh.setRefreshing(false);
            if (!isFinishing() && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            // Retrofit leaves the body null for non-2xx replies; the body is only used inside the
            // 200 branch.
            JsonObject responseBody = response.body();
            if (response.code() == 200) {
              try {
                // decryptResponse turns the raw body into an org.json object carrying IsValid,
                // IsAuthorisedUser, Message and, for this endpoint, LoadPost. The flags are
                // checked outer to inner: an invalid reply only shows Message, and an unauthorised
                // one ends the session.
                JSONObject jsonObject = new ApiRequestBuilder()
                    .decryptResponse(responseBody);
                if (jsonObject.getBoolean("IsValid")) {
                  if (jsonObject.getBoolean("IsAuthorisedUser")) {
                    // LoadPost holds the rows as a JSON string rather than an array, so it is
                    // parsed a second time. A missing key or malformed text throws JSONException,
                    // which skips the rest of this branch and leaves loadingRequested true.
                    String data = jsonObject.getString("LoadPost");
                    JSONArray jsonArray = new JSONArray(data);

                    // An empty array shows the no-rows text and leaves the adapter untouched.
                    // Callers cleared loadingPoints before the load, so any existing adapter
                    // already shows nothing.
                    if (jsonArray.length() != 0) {
                      noCountText.setVisibility(View.GONE);
                      for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        // Each row must have Id, LoadingPersonName, MobileNo, AreaName,
                        // WeightValue and LRGRNo. getInt and getString throw on a missing key, so
                        // a bad row ends the loop with the earlier rows already appended.
                        ShipmentData pointDetails = new ShipmentData();
                        pointDetails.loadingPointId = object.getInt(
                            "Id");
                        pointDetails.loadingPersonName = object.getString(
                            "LoadingPersonName");
                        pointDetails.mobileNo = object.getString(
                            "MobileNo");
                        pointDetails.areaName = object.getString(
                            "AreaName");
                        pointDetails.weightValue = object.getString(
                            "WeightValue");
                        pointDetails.lrGrNo = object.getString(
                            "LRGRNo");
                        // org.json's getString turns a JSON null into the text "null", and the
                        // value may also be an empty string; both map to 0, the same id as the
                        // spinner placeholder. For example, "AreaId": null gives 0 and "AreaId":
                        // 12 gives 12. A missing key still throws.
                        pointDetails.areaId = (object.getString("AreaId") != null
                            && !object.getString("AreaId")
                            .isEmpty() && !object.getString("AreaId").equals("null")) ? object
                            .getInt("AreaId") : 0;
                        loadingPoints.add(
                            pointDetails);

                        // The view lookup and a fresh adapter over the same shared list are set on
                        // every pass. After the loop, the adapter field points at one that sees
                        // all appended rows; this is the only place adapter is assigned.
                        recyclerView = (RecyclerView) findViewById(
                            R.id.loadboardListView);
                        adapter = new LoadingPointAdapter(
                            SetLoadingPoint.this, loadingPoints);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(
                            new LinearLayoutManager(SetLoadingPoint.this));
                      }
                    } else {
                      noCountText.setVisibility(View.VISIBLE);
                    }
                  } else {
                    // Calls AppUtil.logoutUser and shows the server's message. finishAffinity then
                    // closes this activity and the activities below it in the task that share its
                    // affinity.
                    AppUtil.logoutUser(SetLoadingPoint.this);
                    Toast.makeText(SetLoadingPoint.this,
                        jsonObject.getString("Message"),
                        Toast.LENGTH_SHORT).show();
                    finishAffinity();
                  }
                } else {
                  // When IsValid is false, the server message is shown as a long toast and the
                  // list stays as it was.
                  Toast.makeText(SetLoadingPoint.this,
                      jsonObject.getString("Message"),
                      Toast.LENGTH_LONG).show();
                }
                // Reached only when parsing finished without an exception, whatever the flags
                // were. This is what lets the next onResume load again.
                loadingRequested = false;
              } catch (JSONException e) {
                // On a parse failure the progress dialog is already gone and any rows appended
                // before the failure stay visible. The user sees no other report.
                e.printStackTrace();
              }
            } else {
              // For a non-200 reply, the title joins the HTTP reason phrase and the status code,
              // for example "Internal Server Error - 500". The positive button closes the task,
              // and the negative one, labelled with R.string.cancel, retries the load and
              // dismisses this alert.
              AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(SetLoadingPoint.this,
                  1);
              alertDialogBuilder.setTitle(response.message() + " - " + response.code());
              alertDialogBuilder.setMessage(getString(R.string.error_msg));
              alertDialogBuilder.setPositiveText(getString(R.string.ok));
              alertDialogBuilder.setNegativeText(getString(R.string.cancel));
              alertDialogBuilder.setCancelable(true);
              alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  finishAffinity();
                }
              });

              alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  // The retry reuses loadLoadingPoints as it is. The failed attempt appended
                  // nothing, so the list needs no clearing first.
                  loadLoadingPoints();
                  alertDialogBuilder.dismissAlert();
                }
              });
              alertDialogBuilder.show();
            }
          }

          // Called for transport errors and for exceptions thrown while converting the reply; no
          // HTTP status is available here.
          @Override
          public void onFailure(Call<JsonObject> call, Throwable t) {
            swipeRefresh.setRefreshing(false);
            if (!isFinishing() && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            // The order of these instanceof tests matters: SocketTimeoutException is itself an
            // IOException, so it must be tested before the IOException branch or the timeout
            // dialog would never appear. NoConnectionError is likewise tested ahead of the general IOException
            // case.
            if (t instanceof SocketTimeoutException) {
              // On a timeout, the alert uses the same two buttons as the HTTP error dialog: OK
              // closes the task and the negative button repeats the load.
              AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                  SetLoadingPoint.this, 1);
              alertDialogBuilder.setTitle("Connection Timeout");
              alertDialogBuilder.setMessage(getString(R.string.error_msg));
              alertDialogBuilder.setPositiveText(getString(R.string.ok));
              alertDialogBuilder.setNegativeText(getString(R.string.cancel));
              alertDialogBuilder.setCancelable(true);
              alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  finishAffinity();
                }
              });

              alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  loadLoadingPoints();
                  alertDialogBuilder.dismissAlert();
                }
              });
              alertDialogBuilder.show();
            } else if (t instanceof NoConnectionError) {
              // NoConnectionError is a Volley type that extends Exception rather than IOException.
              // This branch and the IOException branch below therefore catch separate errors, and
              // both show the internet error text.
              AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                  SetLoadingPoint.this, 1);
              alertDialogBuilder.setTitle("Check your internet connection");
              alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
              alertDialogBuilder.setPositiveText(getString(R.string.ok));
              alertDialogBuilder.setNegativeText(getString(R.string.cancel));
              alertDialogBuilder.setCancelable(true);
              alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  finishAffinity();
                }
              });

              alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  loadLoadingPoints();
                  alertDialogBuilder.dismissAlert();
                }
              });
              alertDialogBuilder.show();
            } else if (t instanceof IOException) {
              // Any other IOException, such as an unknown host or a refused connection, gets the
              // same internet-connection dialog as the branch above.
              AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                  SetLoadingPoint.this, 1);
              alertDialogBuilder.setTitle("Check your internet connection");
              alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
              alertDialogBuilder.setPositiveText(getString(R.string.ok));
              alertDialogBuilder.setNegativeText(getString(R.string.cancel));
              alertDialogBuilder.setCancelable(true);
              alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  finishAffinity();
                }
              });

              alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  loadLoadingPoints();
                  alertDialogBuilder.dismissAlert();
                }
              });
              alertDialogBuilder.show();
            } else if (call.isCanceled()) {
              // Reached only when the throwable matched none of the types above. A call that
              // reports itself cancelled is only logged, with no dialog and no retry.
              System.out.println("Call was cancelled forcefully");
            } else {
              // Catch-all for any other throwable. getLocalizedMessage may return null, which
              // string concatenation shows as "Network Error : null".
              System.out.println("Network Error :: " + t.getLocalizedMessage());
              AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                  SetLoadingPoint.this, 1);
              alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
              alertDialogBuilder.setMessage(getString(R.string.error_msg));
              alertDialogBuilder.setPositiveText(getString(R.string.ok));
              alertDialogBuilder.setNegativeText(getString(R.string.cancel));
              alertDialogBuilder.setCancelable(true);
              alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  finishAffinity();
                }
              });

              alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                  loadLoadingPoints();
                  alertDialogBuilder.dismissAlert();
                }
              });
              alertDialogBuilder.show();
            }
          }
        });
  }

  /**
   * Modal form for adding one loading point. Dialog has no getString, isFinishing, startActivity,
   * onRefresh or finishAffinity of its own, so those calls inside resolve to the enclosing
   * SetLoadingPoint, while dismiss and show act on the dialog.
   */
  private class AddLoadingPointDialog extends Dialog {

    Button saveButton, cancelButton;
    MaterialEditText partyNameField, mobileField, weightField, lrGrField;
    SearchableSpinner areaSpinner;
    ImageView addPointButton;
    TextView areaErrorText;
    /**
     * Id of the area picked in the spinner. It is 0 until a real area is chosen, and picking the
     * placeholder again does not reset it.
     */
    int selectedAreaId = 0;
    Context context;
    /**
     * Copies of the ids passed by showAddDialog. They shadow the activity's fields of the same
     * name but hold the same values.
     */
    String truckId, loadPostId;

    public AddLoadingPointDialog(Context context, String truckId, String loadPostId) {
      super(context);
      this.context = context;
      this.truckId = truckId;
      this.loadPostId = loadPostId;
    }

    /**
     * Sends the trimmed field values with the chosen area id and name. validateForm calls it only
     * after every check passes, and its own error dialogs call it again to retry. Unlike the list
     * load it shows no progress dialog, so the form stays usable while the request runs.
     */
    private void submitForm() {
      String loginId = AppUtil.prefs.getLoginId();
      String loginTime = AppUtil.prefs.getLastLoginTime();
      // The creator id sent is the logged-in user's id, the same value as loginId.
      String addedById = AppUtil.prefs.getLoginId();
      // requireNonNull throws NullPointerException if an EditText's getText returns null.
      // Otherwise the text is trimmed, so "  12 " is sent as "12".
      String loadingPersonName = Objects.requireNonNull(partyNameField.getText()).toString().trim();
      String mobileNo = Objects.requireNonNull(mobileField.getText()).toString().trim();
      String weightValue = Objects.requireNonNull(weightField.getText()).toString().trim();
      String lrGrNo = Objects.requireNonNull(lrGrField.getText()).toString().trim();

      // selectedAreaName comes from the activity field set by this dialog's spinner listener,
      // while selectedAreaId is this dialog's own. The request goes to
      // ConfigForAPIURL.addLoadingPoint.
      JsonObject requestBody = new ApiRequestBuilder()
          .buildLoadingPersonRequest(loginId, loginTime, selectedAreaId, loadPostId, truckId,
              loadingPersonName, selectedAreaName, mobileNo, weightValue, lrGrNo, addedById);

      ApiService apiService = ApiClient.getInstance().create(ApiService.class);

      apiService.post(ConfigForAPIURL.addLoadingPoint, requestBody)
          .enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
              JsonObject responseBody = response.body();
              if (response.code() == 200) {
                try {
                  JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                  if (jsonObject.getBoolean("IsValid")) {
                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                      // When IsSaved is true, the dialog closes and the list reloads through the
                      // activity's onRefresh, which clears loadingPoints first so the old rows are
                      // not doubled. When it is false, the message shows and the dialog stays open
                      // with its input.
                      if (jsonObject.getBoolean("IsSaved")) {
                        Toast.makeText(SetLoadingPoint.this,
                            jsonObject.getString("Message"),
                            Toast.LENGTH_SHORT).show();
                        dismiss();
                        onRefresh();
                      } else {
                        Toast.makeText(SetLoadingPoint.this,
                            jsonObject.getString("Message"),
                            Toast.LENGTH_SHORT).show();
                      }
                    } else {
                      AppUtil.logoutUser(SetLoadingPoint.this);
                      Toast.makeText(SetLoadingPoint.this,
                          jsonObject.getString("Message"),
                          Toast.LENGTH_SHORT).show();
                      finishAffinity();
                    }
                  } else {
                    Toast.makeText(SetLoadingPoint.this,
                        jsonObject.getString("Message"),
                        Toast.LENGTH_LONG).show();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              } else {
                // On an HTTP error, the retry calls submitForm again, which rereads the fields.
                // Any edits made while the alert was up are what gets sent.
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this,
                    1);
                alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
              // The failure branches follow the same order and buttons as loadLoadingPoints, but
              // their retries resubmit the form. The dialog is never dismissed on failure, so the
              // typed values survive.
              if (t instanceof SocketTimeoutException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Connection Timeout");
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (t instanceof NoConnectionError) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (t instanceof IOException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
              } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              }
            }
          });
    }

    /**
     * Checks every field, marks each failing one, then either focuses a failing field or submits.
     * The order is LR/GR number, weight, area, mobile, party name, and each failure overwrites
     * focusView, so the last failing field gets focus. With a bad weight and an empty party name,
     * focus lands on the party name.
     */
    private void validateForm() {

      // Errors from a previous attempt or from the focus listeners are cleared first, so only
      // current failures show.
      partyNameField.setError(null);
      mobileField.setError(null);
      areaErrorText.setVisibility(View.GONE);
      weightField.setError(null);
      lrGrField.setError(null);

      boolean cancel = false;
      View focusView = null;

      // An empty value gets the required message. A non-empty value, after trimming, must be 2 to
      // 20 ASCII letters or digits: "A" and "AB-12" fail, while "AB12" passes.
      if (TextUtils.isEmpty(Objects.requireNonNull(lrGrField.getText()).toString().trim())) {
        lrGrField.setError(getString(R.string.please_provide_lr_gr_number));
        focusView = lrGrField;
        cancel = true;
      } else {
        if (!lrGrField.getText().toString().trim().matches("^[0-9a-zA-Z]{2,20}$")) {
          lrGrField.setError(getString(
              R.string.lr_gr_must_have_2_to_20_characters));
          focusView = lrGrField;
          cancel = true;
        }
      }

      if (TextUtils.isEmpty(Objects.requireNonNull(weightField.getText()).toString().trim())) {
        weightField.setError(getString(R.string.please_provide_weight_value));
        focusView = weightField;
        cancel = true;
      } else {
        // The pattern accepts digits only, with at least one non-zero digit. "0" and "000" fail,
        // "050" and "12" pass, and a decimal such as "1.5" fails because the dot is not a digit.
        if (!weightField.getText().toString().trim().matches("^[0-9]*[1-9][0-9]*$")) {
          weightField.setError(getString(R.string.zero_weight_not_accepted));
          focusView = weightField;
          cancel = true;
        }
      }

      // Position 0 is the "Select Area" placeholder, so it counts as no choice; so does -1, the
      // position of a spinner whose area list did not load.
      if (areaSpinner.getSelectedItemPosition() <= 0) {
        areaErrorText.setVisibility(View.VISIBLE);
        areaErrorText.setText(getString(R.string.please_provide_area_name));
        // The error text is coloured red each time it is shown.
        areaErrorText.setTextColor(Color.parseColor("#CC0000"));
        focusView = areaSpinner;
        cancel = true;
      } else {
        areaErrorText.setVisibility(View.GONE);
      }

      if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
        mobileField.setError(getString(R.string.please_provide_mobile_number));
        focusView = mobileField;
        cancel = true;
      } else {
        // Accepts exactly ten digits starting with 6, 7, 8 or 9. matches tests the whole string,
        // so a leading country code, an eleventh digit or a first digit of 5 fails.
        if (!mobileField.getText().toString().trim().matches("^[6-9][0-9]{9}")) {
          mobileField.setError(getString(R.string.mobile_no_must_have_numeric));
          focusView = mobileField;
          cancel = true;
        }
      }

      if (TextUtils.isEmpty(partyNameField.getText().toString().trim())) {
        partyNameField.setError(getString(R.string.please_provide_party_name));
        focusView = partyNameField;
        cancel = true;
      } else {
        // Allows 2 to 50 characters from ASCII letters, digits, spaces, apostrophes, dots and
        // other whitespace. A hyphen, a comma or a single letter fails.
        if (!partyNameField.getText().toString().trim()
            .matches("^[a-zA-Z0-9 \'.\\s]{2,50}$")) {
          partyNameField.setError(getString(
              R.string.party_name_must_have_characters));
          focusView = partyNameField;
          cancel = true;
        }
      }

      // focusView is non-null whenever cancel is true, because every branch that sets cancel also
      // sets focusView.
      if (cancel) {
        focusView.requestFocus();
      } else {
        submitForm();
      }
    }

    /**
     * Fetches all areas into the activity's areaNames and areaIds and binds them to this dialog's
     * spinner. It reuses the activity's shared progress dialog, which stays up until this reply or
     * failure arrives.
     */
    private void loadAreas() {
      if (progressDialog == null) {
          progressDialog = new ProgressDialog(SetLoadingPoint.this);
      }
      progressDialog.setCancelable(false);
      progressDialog.setMessage(getString(R.string.please_wait_colon));

      if (!isFinishing()) {
          progressDialog.show();
      }

      String loginId = AppUtil.prefs.getLoginId();
      String loginTime = AppUtil.prefs.getLastLoginTime();

      // Only the login id and time are sent; the area request does not include the truck or load
      // post.
      JsonObject requestBody = new ApiRequestBuilder()
          .buildProfileRequest(loginId, loginTime);

      ApiService apiService = ApiClient.getInstance().create(ApiService.class);

      apiService.post(ConfigForAPIURL.allAreasLoading, requestBody)
          .enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
              if (!isFinishing() && progressDialog.isShowing()) {
                  progressDialog.dismiss();
              }
              JsonObject responseBody = response.body();
              if (response.code() == 200) {
                try {
                  JSONObject jsonObject = new ApiRequestBuilder()
                      .decryptResponse(responseBody);
                  if (jsonObject.getBoolean("IsValid")) {
                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                      // Fresh lists are built with the placeholder at index 0, ahead of the server
                      // rows, so spinner position i lines up with areaIds.get(i). Rows North with
                      // Id 7 and South with Id 9 give names [Select Area, North, South] and ids
                      // [0, 7, 9], and picking position 2 yields id 9.
                      areaNames = new ArrayList<>();
                      areaIds = new ArrayList<>();
                      areaNames.add("Select Area");
                      areaIds.add(0);

                      // The area rows also arrive under the LoadPost key as a JSON string. If a
                      // row lacks Name or Id, JSONException skips populateAreaSpinner and the
                      // spinner keeps whatever adapter it had.
                      String data = jsonObject.getString("LoadPost");
                      JSONArray jsonArray = new JSONArray(data);
                      for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        areaNames.add(object.getString("Name"));
                        areaIds.add(object.getInt("Id"));
                      }
                      populateAreaSpinner();
                    } else {
                      AppUtil.logoutUser(SetLoadingPoint.this);
                      Toast.makeText(SetLoadingPoint.this,
                          jsonObject.getString("Message"),
                          Toast.LENGTH_SHORT).show();
                      finishAffinity();
                    }
                  } else {
                    Toast.makeText(SetLoadingPoint.this,
                        jsonObject.getString("Message"),
                        Toast.LENGTH_LONG).show();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              } else {
                // For a non-200 reply, the negative button reloads the areas and the positive one
                // closes the task.
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this,
                    1);
                alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });
                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
              // The shared progress dialog is dismissed before the error type is examined, so it
              // never stays up behind an alert.
              if (!isFinishing() && progressDialog.isShowing()) {
                  progressDialog.dismiss();
              }
              if (t instanceof SocketTimeoutException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Connection Timeout");
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });
                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (t instanceof NoConnectionError) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (t instanceof IOException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
              } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });
                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              }
            }
          });
    }

    /**
     * Binds the current areaNames list and uses the custom_spinner layout both for the closed
     * spinner and for dropdown rows. It must run after loadAreas has rebuilt the lists, since the
     * ArrayAdapter keeps the list object it is given.
     */
    private void populateAreaSpinner() {
      ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(SetLoadingPoint.this,
          R.layout.custom_spinner,
          areaNames);
      unitAdapter.setDropDownViewResource(R.layout.custom_spinner);
      areaSpinner.setAdapter(unitAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.add_loading_point);
      partyNameField = (MaterialEditText) findViewById(
          R.id.partyName);
      mobileField = (MaterialEditText) findViewById(
          R.id.mobileNo);
      areaSpinner = (SearchableSpinner) findViewById(R.id.area);
      addPointButton = (ImageView) findViewById(R.id.addNewPoint);
      areaErrorText = (TextView) findViewById(R.id.areaIdError);
      // The add-new-point icon opens AddFvtLoadingUnloading through the activity and closes this
      // dialog, discarding any typed input.
      addPointButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startActivity(new Intent(context, AddFvtLoadingUnloading.class));
          dismiss();
        }
      });
      areaSpinner.setTitle("Select Area");
      areaSpinner.setPositiveButton("Select");
      // The area request starts before the selection listener is attached. Its reply is delivered
      // asynchronously, so the listener is in place before the spinner gets any items.
      loadAreas();
      areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // Position 0, the placeholder, is ignored, so picking it again keeps the previous id and
          // name. validateForm still rejects it because it checks the spinner position.
          if (position > 0) {
            areaErrorText.setVisibility(View.GONE);

            // Looks up by position in the activity's parallel lists. areaNames here is also the
            // activity's field, reached without getOuter.
            selectedAreaId = getOuter().areaIds.get(position);
            selectedAreaName = areaNames.get(position);
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
      });

      weightField = (MaterialEditText) findViewById(
          R.id.weight);
      lrGrField = (MaterialEditText) findViewById(
          R.id.LR_GRNo);
      // When the field loses focus, it gets the same emptiness and pattern checks that
      // validateForm applies. The listener only ever sets an error, never clears one.
      lrGrField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (!hasFocus) {
            if (TextUtils.isEmpty(Objects.requireNonNull(lrGrField.getText()).toString().trim())) {
              lrGrField.setError(AddLoadingPointDialog.this.getOuter().getString(
                  R.string.please_provide_lr_gr_number));
            } else {
              if (!lrGrField.getText().toString().trim().matches("^[0-9a-zA-Z]{2,20}$")) {
                lrGrField.setError(AddLoadingPointDialog.this.getOuter().getString(
                  R.string.lr_gr_must_have_2_to_20_characters));
              }
            }
          }
        }
      });

      // Weight gets the same check on losing focus as in validateForm, so "0" is flagged as soon
      // as the user leaves the field.
      weightField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (!hasFocus) {
            if (TextUtils.isEmpty(Objects.requireNonNull(weightField.getText()).toString().trim())) {
              weightField.setError(getOuter().getString(R.string.please_provide_weight_value));
            } else {
              if (!weightField.getText().toString().trim().matches("^[0-9]*[1-9][0-9]*$")) {
                weightField.setError(getOuter().getString(R.string.zero_weight_not_accepted));
              }
            }
          }
        }
      });

      // The party name check on losing focus uses the same pattern as validateForm. The mobile
      // field has no such check and is only tested on save.
      partyNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (!hasFocus) {
            if (TextUtils.isEmpty(Objects.requireNonNull(partyNameField.getText()).toString().trim())) {
              partyNameField.setError(
                  AddLoadingPointDialog.this.getOuter().getString(
                      R.string.please_provide_party_name));
            } else {
              if (!partyNameField.getText().toString().trim()
                  .matches("^[a-zA-Z0-9 '.\\s]{2,50}$")) {
                partyNameField.setError(getOuter().getString(
                    R.string.party_name_must_have_characters));
              }
            }
          }
        }
      });

      saveButton = (Button) findViewById(R.id.btnSave);
      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Save runs validation, which submits only when every field passes.
          validateForm();
        }
      });
      cancelButton = (Button) findViewById(R.id.cancel);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }

    /**
     * Returns the enclosing activity, used to reach its members from inside this dialog's
     * anonymous listeners.
     */
    final SetLoadingPoint getOuter() {
        return SetLoadingPoint.this;
    }
}

  /**
   * Modal form for changing one existing loading point, prefilled from the tapped row. It follows
   * the add dialog's flow but keeps the area in its own areaId and areaName fields, and it sends
   * the row's loadingPointId with the update.
   */
  private class EditLoadingPointDialog extends Dialog {

    Button saveButton, cancelButton;
    MaterialEditText partyNameField, mobileField, weightField, lrGrField;
    SearchableSpinner areaSpinner;
    ImageView addPointButton;
    TextView areaErrorText;
    Context context;
    /**
     * Values copied from the row at tap time. The spinner listener overwrites areaName when the
     * user picks another area, and submitForm sends these fields.
     */
    String truckId, loadPostId, partyName, mobileNo, areaName, weightValue,
        lrGrNo;
    /**
     * loadingPointId names the record to update and never changes. areaId is 0 when the row's
     * AreaId was null or empty, and the spinner listener replaces it.
     */
    int loadingPointId, areaId;

    public EditLoadingPointDialog(Context context, String truckId, String loadPostId,
        String partyName, String mobileNo, String areaName,
        String weightValue, String lrGrNo, int loadingPointId, int areaId) {
      super(context);
      this.context = context;
      this.truckId = truckId;
      this.loadPostId = loadPostId;
      this.partyName = partyName;
      this.mobileNo = mobileNo;
      this.areaName = areaName;
      this.weightValue = weightValue;
      this.lrGrNo = lrGrNo;
      this.loadingPointId = loadingPointId;
      this.areaId = areaId;
    }

    /**
     * Sends the edited values to ConfigForAPIURL.updateLoadingPoint, with the current login id as
     * both the modifier and the creator id. No progress dialog is shown, and error retries call
     * this method again, rereading the fields.
     */
    private void submitForm() {
      String loginId = AppUtil.prefs.getLoginId();
      String loginTime = AppUtil.prefs.getLastLoginTime();
      String addedById = AppUtil.prefs.getLoginId();
      String modifiedById = AppUtil.prefs.getLoginId();
      String loadingPersonName = Objects.requireNonNull(partyNameField.getText()).toString().trim();
      String mobileNo = Objects.requireNonNull(mobileField.getText()).toString().trim();
      String weightValue = Objects.requireNonNull(weightField.getText()).toString().trim();
      String lrGrNo = Objects.requireNonNull(lrGrField.getText()).toString().trim();

      // The area name and id come from this dialog's fields, so they keep the row's original
      // values until a real area is picked.
      JsonObject requestBody = new ApiRequestBuilder()
          .buildLoadingSaveRequest(loginId, loginTime, loadPostId, truckId, loadingPointId,
              loadingPersonName, areaName, mobileNo, weightValue, areaId, lrGrNo, modifiedById,
              addedById);

      ApiService apiService = ApiClient.getInstance().create(ApiService.class);

      apiService.post(ConfigForAPIURL.updateLoadingPoint, requestBody)
          .enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
              JsonObject responseBody = response.body();
              if (response.code() == 200) {
                try {
                  JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                  if (jsonObject.getBoolean("IsValid")) {
                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                      // Success is signalled here by IsUpdate rather than IsSaved. On success the
                      // dialog closes and the activity reloads the list; otherwise the message
                      // shows and the form stays open.
                      if (jsonObject.getBoolean("IsUpdate")) {
                        Toast.makeText(SetLoadingPoint.this,
                            jsonObject.getString("Message"),
                            Toast.LENGTH_SHORT).show();
                        dismiss();
                        onRefresh();
                      } else {
                        Toast.makeText(SetLoadingPoint.this,
                            jsonObject.getString("Message"),
                            Toast.LENGTH_SHORT).show();
                      }
                    } else {
                      AppUtil.logoutUser(SetLoadingPoint.this);
                      Toast.makeText(SetLoadingPoint.this,
                          jsonObject.getString("Message"),
                          Toast.LENGTH_SHORT).show();
                      finishAffinity();
                    }
                  } else {
                    Toast.makeText(SetLoadingPoint.this,
                        jsonObject.getString("Message"),
                        Toast.LENGTH_LONG).show();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              } else {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this,
                    1);
                alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
              // As in the add dialog, a failure leaves this dialog open with the user's input, and
              // every retry calls submitForm again.
              if (t instanceof SocketTimeoutException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Connection Timeout");
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (t instanceof NoConnectionError) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (t instanceof IOException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
              } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    submitForm();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              }
            }
          });
    }

    /**
     * Same flow as the add dialog's validateForm with looser rules: the LR/GR number is only
     * required, with no pattern check, and the mobile number and party name are matched without
     * trimming.
     */
    private void validateForm() {

      partyNameField.setError(null);
      mobileField.setError(null);
      areaErrorText.setVisibility(View.GONE);
      weightField.setError(null);
      lrGrField.setError(null);

      boolean cancel = false;
      View focusView = null;

      // Only emptiness of the untrimmed text is checked, so any non-empty value passes; submitForm
      // trims it before sending.
      if (TextUtils.isEmpty(lrGrField.getText().toString())) {
        lrGrField.setError(getString(R.string.please_provide_lr_gr_number));
        focusView = lrGrField;
        cancel = true;
      }

      if (TextUtils.isEmpty(Objects.requireNonNull(weightField.getText()).toString().trim())) {
        weightField.setError(getString(R.string.please_provide_weight_value));
        focusView = weightField;
        cancel = true;
      } else {
        if (!weightField.getText().toString().trim().matches("^[0-9]*[1-9][0-9]*$")) {
          weightField.setError(getString(R.string.zero_weight_not_accepted));
          focusView = weightField;
          cancel = true;
        }
      }

      // Position 0 is the "Select Area" placeholder, so a row without an area must have one picked
      // before saving. -1, a spinner whose area list did not load, counts as no pick too.
      if (areaSpinner.getSelectedItemPosition() <= 0) {
        areaErrorText.setVisibility(View.VISIBLE);
        areaErrorText.setText(getText(R.string.please_provide_area_name));
        areaErrorText.setTextColor(Color.parseColor("#CC0000"));
        focusView = areaSpinner;
        cancel = true;
      } else {
        areaErrorText.setVisibility(View.GONE);
      }

      // The text is not trimmed here, so a ten-digit number with a trailing space fails this check
      // even though submitForm would trim it.
      if (TextUtils.isEmpty(mobileField.getText().toString())) {
        mobileField.setError(getString(R.string.please_provide_mobile_number));
        focusView = mobileField;
        cancel = true;
      } else {
        if (!mobileField.getText().toString().matches("^[6-9][0-9]{9}")) {
          mobileField.setError(getString(R.string.mobile_no_must_have_numeric));
          focusView = mobileField;
          cancel = true;
        }
      }

      if (TextUtils.isEmpty(partyNameField.getText().toString())) {
        partyNameField.setError(getString(R.string.please_provide_party_name));
        focusView = partyNameField;
        cancel = true;
      } else {
        // Same character set and length as in the add dialog, but applied to the untrimmed text,
        // so leading spaces count toward the 50-character limit.
        if (!partyNameField.getText().toString().matches("^[a-zA-Z0-9 '.\\s]{2,50}$")) {
          partyNameField.setError(getString(R.string.party_name_must_have_characters));
          focusView = partyNameField;
          cancel = true;
        }
      }

      if (cancel) {
        focusView.requestFocus();
      } else {
        submitForm();
      }
    }

    /**
     * Same area request as the add dialog's loadAreas. It rewrites the activity's shared lists,
     * then calls this dialog's populateAreaSpinner, which also preselects the row's area.
     */
    private void loadAreas() {
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(SetLoadingPoint.this);
      }
      progressDialog.setCancelable(false);
      progressDialog.setMessage(getString(R.string.please_wait_colon));

      if (!isFinishing()) {
        progressDialog.show();
      }

      String loginId = AppUtil.prefs.getLoginId();
      String loginTime = AppUtil.prefs.getLastLoginTime();

      JsonObject requestBody = new ApiRequestBuilder()
          .buildProfileRequest(loginId, loginTime);

      ApiService apiService = ApiClient.getInstance().create(ApiService.class);
      apiService.post(ConfigForAPIURL.allAreasLoading, requestBody)
          .enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
              if (!isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
              }
              JsonObject responseBody = response.body();
              if (response.code() == 200) {
                try {
                  JSONObject jsonObject = new ApiRequestBuilder()
                      .decryptResponse(responseBody);
                  if (jsonObject.getBoolean("IsValid")) {
                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                      // The lists are rebuilt with the placeholder at index 0, which keeps the
                      // indexOf lookup in populateAreaSpinner aligned with spinner positions.
                      areaNames = new ArrayList<>();
                      areaIds = new ArrayList<>();
                      areaNames.add("Select Area");
                      areaIds.add(0);

                      String data = jsonObject.getString("LoadPost");
                      JSONArray jsonArray = new JSONArray(data);
                      for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        areaNames.add(object.getString("Name"));
                        areaIds.add(object.getInt("Id"));
                      }
                      populateAreaSpinner();
                    } else {
                      AppUtil.logoutUser(SetLoadingPoint.this);
                      Toast.makeText(SetLoadingPoint.this,
                          jsonObject.getString("Message"),
                          Toast.LENGTH_SHORT).show();
                      finishAffinity();
                    }
                  } else {
                    Toast.makeText(SetLoadingPoint.this,
                        jsonObject.getString("Message"),
                        Toast.LENGTH_LONG).show();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              } else {
                // For a non-200 reply, the negative button reloads the areas and, through
                // populateAreaSpinner, repeats the preselection.
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this,
                    1);
                alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });
                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
              if (!isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
              }
              if (t instanceof SocketTimeoutException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Connection Timeout");
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });
                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (t instanceof NoConnectionError) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (t instanceof IOException) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Check your internet connection");
                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });

                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              } else if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
              } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                    SetLoadingPoint.this, 1);
                alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    finishAffinity();
                  }
                });
                alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                  @Override
                  public void onClick(AlertDialogBuilder dialog) {
                    loadAreas();
                    alertDialogBuilder.dismissAlert();
                  }
                });
                alertDialogBuilder.show();
              }
            }
          });
    }

    /**
     * After binding, a non-zero areaId is looked up in areaIds to preselect the row's area: with
     * ids [0, 7, 9] and areaId 9, the spinner shows position 2. An id missing from the list gives
     * indexOf -1. An areaId of 0 leaves the placeholder, so the user must pick an area before
     * saving.
     */
    private void populateAreaSpinner() {
      ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(SetLoadingPoint.this,
          R.layout.custom_spinner,
          areaNames);
      unitAdapter.setDropDownViewResource(R.layout.custom_spinner);
      areaSpinner.setAdapter(unitAdapter);

      if (areaId != 0) {
        areaSpinner.setSelection(areaIds.indexOf(areaId));
      }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // Builds the form when it is first shown and fills the fields from the row values passed to
      // the constructor. Unlike the add dialog, it sets no focus-change checks, so errors appear
      // only on save.
      super.onCreate(savedInstanceState);

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.edit_loading_point);

      areaErrorText = (TextView) findViewById(R.id.areaIdError);
      addPointButton = (ImageView) findViewById(R.id.addNewPoint);
      addPointButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startActivity(new Intent(context, AddFvtLoadingUnloading.class));
          dismiss();
        }
      });

      partyNameField = (MaterialEditText) findViewById(
          R.id.partyName);
      partyNameField.setText(partyName);

      mobileField = (MaterialEditText) findViewById(
          R.id.mobileNo);
      mobileField.setText(mobileNo);

      areaSpinner = (SearchableSpinner) findViewById(R.id.area);
      areaSpinner.setTitle("Select Area");
      areaSpinner.setPositiveButton("Select");
      // The preselection happens in populateAreaSpinner once this asynchronous request returns,
      // which is after the listener below is attached.
      loadAreas();
      areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // Placeholder picks are ignored, so the row's original area id and name stay until a
          // real area is chosen.
          if (position > 0) {
            areaErrorText.setVisibility(View.GONE);

            areaId = getOuter().areaIds.get(position);
            areaName = getOuter().areaNames.get(position);
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
      });

      weightField = (MaterialEditText) findViewById(
          R.id.weight);
      // Weight and LR/GR number are prefilled exactly as the strings the server sent.
      weightField.setText(weightValue);

      lrGrField = (MaterialEditText) findViewById(
          R.id.LR_GRNo);
      lrGrField.setText(lrGrNo);

      saveButton = (Button) findViewById(R.id.btnSave);
      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          validateForm();
        }
      });
      cancelButton = (Button) findViewById(R.id.cancel);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }

    final SetLoadingPoint getOuter() {
        return SetLoadingPoint.this;
    }
}

  /**
   * Sets up views and listeners only; the first load is started by onResume, which always follows
   * onCreate.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called before setContentView, so whatever it changes is already in place when the layout is
    // inflated.
    AppUtil.setLocale(this);
    setContentView(R.layout.set_loading_point);

    // AppUtil.prefs is static state read by every request here. It is created here if no earlier
    // screen has set it, before onResume triggers the first request that reads it.
    if (AppUtil.prefs == null) {
      AppUtil.prefs = new PrefsManager(this);
    }

    // The parse loop looks this view up again. The adapter is set only once rows arrive.
    recyclerView = (RecyclerView) findViewById(R.id.loadboardListView);
    backButton = (ImageButton) findViewById(R.id.btnImage);
    // The back icon only finishes this activity, whereas the error dialogs call finishAffinity.
    backButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              finish();
          }
    });

    // getStringExtra returns null for a missing key or a value that is not a String.
    truckId = getIntent().getStringExtra("TruckId");
    loadPostId = getIntent().getStringExtra("LoadPostId");

    noCountText = (TextView) findViewById(R.id.noCount);
    addButton = (FloatingActionButton) findViewById(R.id.fab_add);
    // The floating add button opens a new add dialog for the same truck and load post.
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAddDialog(truckId, loadPostId);
      }
    });

    swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipes_refresh_layout);
    swipeRefresh.setOnRefreshListener(this);
    // Once the layout is ready, hide the refresh indicator and clear the list
    swipeRefresh.post(new Runnable() {
      @Override
      public void run() {
        swipeRefresh.setRefreshing(false);
        loadingPoints.clear();
      }
    });
  }

  @Override
  public void onResume() {
    // Loads the list on each resume unless an earlier load is pending or did not finish parsing.
    // Existing rows and recycled views are cleared first, because loadLoadingPoints only appends.
    if (!loadingRequested) {
        loadingRequested = true;

        // The size check keeps adapter from being used before the parse loop has ever assigned it.
        if (loadingPoints.size() != 0) {
            loadingPoints.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadLoadingPoints();
    }
    super.onResume();
  }

  /**
   * Called by the pull gesture and after a successful add, edit or delete. loadingRequested does
   * not guard it, so it always starts a new request. Clearing first matters: with three rows on
   * screen, a reload without it would show six.
   */
  @Override
  public void onRefresh() {

    if (loadingPoints.size() != 0) {
      loadingPoints.clear();
      // Pooled views are discarded, so no holder from the old rows is reused before the new rows
      // bind.
      recyclerView.getRecycledViewPool().clear();
      adapter.notifyDataSetChanged();

    }
    loadLoadingPoints();
  }

  /**
   * Binds each ShipmentData to an expandable_loading_point_detail row and wires its edit and
   * delete buttons. items is the activity's loadingPoints list itself, so changes to that list
   * show up after notifyDataSetChanged.
   */
  private class LoadingPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<ShipmentData> items;
    private final Context context;

    public LoadingPointAdapter(Context context, List<ShipmentData> items) {

      this.context = context;
      LayoutInflater.from(context);
      this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflates with attachToRoot false, leaving the RecyclerView to attach the row itself.
      View view = LayoutInflater.from(context)
          .inflate(R.layout.expandable_loading_point_detail, parent, false);
      return new LoadingPointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      // Fills the five text fields from the row at this position and replaces both click
      // listeners, so a reused holder never keeps the listeners of its previous row.
      LoadingPointViewHolder viewHolder = (LoadingPointViewHolder) holder;
      viewHolder.nameText.setText(items.get(position).loadingPersonName);
      viewHolder.mobileText.setText(items.get(position).mobileNo);
      viewHolder.areaText.setText(items.get(position).areaName);
      viewHolder.weightText.setText(items.get(position).weightValue);
      viewHolder.lrGrText.setText(items.get(position).lrGrNo);

      viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Edit opens a new dialog prefilled with this row's values; the editDialog field holds
          // the most recent one.
          editDialog = new EditLoadingPointDialog(context, truckId, loadPostId,
              items.get(
                  position).loadingPersonName, items.get(position).mobileNo,
              items.get(position).areaName,
              items.get(position).weightValue,
              items.get(position).lrGrNo,
              items.get(position).loadingPointId,
              items.get(position).areaId);

          editDialog.setTitle("Forgot Password");
          editDialog.show();

          // The current window attributes are copied and only width and height change. The dialog
          // then spans the screen width and grows to fit its content while keeping its other
          // settings.
          WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
          Window window = editDialog.getWindow();
          lp.copyFrom(window.getAttributes());
          lp.width = WindowManager.LayoutParams.MATCH_PARENT;
          lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
          window.setAttributes(lp);

        }
      });

      viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Delete sends the request at once, with no confirmation step.
          deleteItem();
        }

        // Posts this row's loadingPointId to ConfigForAPIURL.loadingDelete. It is a method of the
        // anonymous listener so that the retry buttons in its own error dialogs can call it again.
        private void deleteItem() {
          String loginId = AppUtil.prefs.getLoginId();
          String loginTime = AppUtil.prefs.getLastLoginTime();
          // The id is read from items when the request is built, using the position captured when
          // the row was bound.
          int loadingPointId = items.get(position).loadingPointId;

          JsonObject requestBody = new ApiRequestBuilder()
              .buildLoadingDetailRequest(loginId, loginTime, loadingPointId);

          ApiService apiService = ApiClient.getInstance().create(ApiService.class);

          apiService.post(ConfigForAPIURL.loadingDelete, requestBody)
              .enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                  JsonObject responseBody = response.body();
                  if (response.code() == 200) {
                    try {
                      JSONObject jsonObject = new ApiRequestBuilder()
                          .decryptResponse(responseBody);
                      // Success needs only IsValid and IsAuthorisedUser; there is no separate
                      // deleted flag. The list is then reloaded through onRefresh.
                      if (jsonObject.getBoolean("IsValid")) {
                        if (jsonObject.getBoolean("IsAuthorisedUser")) {
                          Toast.makeText(context, jsonObject.getString("Message"),
                              Toast.LENGTH_SHORT).show();
                          onRefresh();
                        } else {
                          AppUtil.logoutUser(SetLoadingPoint.this);
                          Toast.makeText(SetLoadingPoint.this,
                              jsonObject.getString("Message"),
                              Toast.LENGTH_SHORT).show();
                          finishAffinity();
                        }
                      } else {
                        Toast.makeText(SetLoadingPoint.this,
                            jsonObject.getString("Message"),
                            Toast.LENGTH_LONG).show();
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  } else {
                    // On an HTTP error, the retry sends the same delete again and reads the row id
                    // afresh.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                        SetLoadingPoint.this,
                        1);
                    alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        finishAffinity();
                      }
                    });

                    alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        deleteItem();
                        alertDialogBuilder.dismissAlert();
                      }
                    });
                    alertDialogBuilder.show();
                  }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                  // Failure handling follows the order used in loadLoadingPoints, and each retry
                  // button calls deleteItem again.
                  if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                        SetLoadingPoint.this, 1);
                    alertDialogBuilder.setTitle("Connection Timeout");
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        finishAffinity();
                      }
                    });
                    alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        deleteItem();
                        alertDialogBuilder.dismissAlert();
                      }
                    });
                    alertDialogBuilder.show();
                  } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                        SetLoadingPoint.this, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        finishAffinity();
                      }
                    });

                    alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        deleteItem();
                        alertDialogBuilder.dismissAlert();
                      }
                    });
                    alertDialogBuilder.show();
                  } else if (t instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                        SetLoadingPoint.this, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        finishAffinity();
                      }
                    });

                    alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        deleteItem();
                        alertDialogBuilder.dismissAlert();
                      }
                    });
                    alertDialogBuilder.show();
                  } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                  } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                        SetLoadingPoint.this, 1);
                    alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        finishAffinity();
                      }
                    });

                    alertDialogBuilder.setNegativeListener(new DialogButtonListener() {
                      @Override
                      public void onClick(AlertDialogBuilder dialog) {
                        deleteItem();
                        alertDialogBuilder.dismissAlert();
                      }
                    });
                    alertDialogBuilder.show();
                  }
                }
              });
        }
      });
    }

    @Override
    public int getItemCount() {
      // The count is read live from the shared list, so clearing loadingPoints empties the view
      // once notifyDataSetChanged runs.
      return items.size();
    }

    /**
     * Holds one row's views, looked up once when the row is inflated rather than on every bind.
     */
    class LoadingPointViewHolder extends RecyclerView.ViewHolder {
      TextView nameText, mobileText, areaText, weightText, lrGrText;
      Button editButton, deleteButton;
      RelativeLayout cardView;

      public LoadingPointViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.name);
        mobileText = (TextView) itemView.findViewById(R.id.mobileNo);
        areaText = (TextView) itemView.findViewById(R.id.areaName);
        weightText = (TextView) itemView.findViewById(R.id.weightValue);
        lrGrText = (TextView) itemView.findViewById(R.id.lr_gr_no);
        editButton = (Button) itemView.findViewById(R.id.btnEdit);
        deleteButton = (Button) itemView.findViewById(R.id.btnDelete);
        cardView = (RelativeLayout) itemView.findViewById(R.id.card);

      }
    }

  /**
   * Returns the enclosing activity from inside the adapter.
   */
  final SetLoadingPoint getOuter() {
      return SetLoadingPoint.this;
  }
}

  /**
   * Creates a new add dialog on every call, keeps it in addDialog and shows it, then widens its
   * window the same way the edit button does.
   */
  private void showAddDialog(String truckId, String loadPostId){
        addDialog = new AddLoadingPointDialog(this, truckId, loadPostId);
        addDialog.setTitle("Forgot Password");
        addDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = addDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
  }
}
