package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import toast.ToastHelper;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the booking screen. The name lists and id lists below are filled by the lookups in
 * SearchFilterDialog and are read by position.
 */
public class MyBooking extends Fragment implements SwipeRefreshLayout.j_2 {
   Context context;
   Activity activity = null;
   Toolbar toolbar;
   LinearLayout container;

   int pageIndex;

   int pageSize;

   int endIndex;
   int pageIndex2;
   View rootView;

   List<ShipmentData> bookings = new ArrayList<>();
   int secondIndex = 0;

   FloatingActionButton addBookingButton;

   int selectedTruckTypeIndex = 0;
   int fourthIndex = 0;

   String bookingIdRaw = null;
   /**
    * Material ids, kept index-aligned with materialNames. Index 0 is always the placeholder id "0"
    * that loadMaterials adds.
    */
   ArrayList<String> filterOptions;
   Spinner sourceCitySpinner;
   MaterialAutoCompleteTextView destinationCityInput;
   ArrayList<String> materialNames;
   /**
    * Truck type names; truckTypeIds holds the id for the same position.
    */
   ArrayList<String> truckTypeNames;
   ArrayList<String> truckTypeIds;
   /**
    * Weight names; weightIds holds the id for the same position.
    */
   ArrayList<String> weightNames;
   ArrayList<String> weightIds;
   /**
    * Unlike the lists above, this one is created with the fragment. The others must be assigned
    * before a lookup response arrives, or the add calls throw NullPointerException.
    */
   ArrayList<Integer> cityIds = new ArrayList<>();


   /**
    * Filter dialog. Each load method fetches one lookup list and appends a placeholder plus the
    * server rows to a name list and an id list, then binds a spinner.
    */
   private class SearchFilterDialog extends Dialog {


      MaterialEditText bookingIdInput, codeInput;
      Button confirmButton;
      Context dialogContext;


      /**
       * Fetches materials into materialNames and filterOptions. The lists are appended to and
       * never cleared here, so every successful call adds another placeholder and another full
       * copy of the rows.
       */
      private void loadMaterials() {
         String id = AppUtil.prefs.getLoginId();
         String au = AppUtil.prefs.getLastLoginTime();
         boolean IslongText = false;
         JsonObject jsonObject = new ApiRequestBuilder().buildLoadTypeRequest(id, au, IslongText);

         // The call is asynchronous, so both callbacks run later. They use the fragment's activity
         // field for alerts and toasts, and it must be non-null by then.
         ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.materials, jsonObject)
                 .enqueue(new ApiCallback<JsonObject>() {

                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                       // Order matters: SocketTimeoutException is an IOException, so it has to be
                       // tested before the IOException branch, or a timeout would get the generic
                       // connection message.
                       if (t instanceof SocketTimeoutException) {
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                          alert.setTitleText("Connection Timeout");
                          alert.setContentText(getString(R.string.error_msg));
                          alert.setConfirmText(getString(R.string.ok));
                          alert.setCancelText(getString(R.string.cancel));
                          alert.showCancelButton(true);
                          alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                // finishAffinity closes every activity in this task, not just this
                                // screen. Cancelling any lookup error ends the app flow.
                                activity.finishAffinity();
                             }
                          });
                          alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                // Retry sends a fresh request. If that one fails as well, a new
                                // alert is shown, so the user can retry any number of times.
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       } else if (t instanceof com.android.volley.NoConnectionError) {
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                          alert.setTitleText("Check your internet connection");
                          alert.setContentText(getString(R.string.internet_error_msg));
                          alert.setConfirmText(getString(R.string.ok));
                          alert.setCancelText(getString(R.string.cancel));
                          alert.showCancelButton(true);
                          alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                             }
                          });
                          alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       } else if (t instanceof IOException) {
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                          alert.setTitleText("Check your internet connection");
                          alert.setContentText(getString(R.string.internet_error_msg));
                          alert.setConfirmText(getString(R.string.ok));
                          alert.setCancelText(getString(R.string.cancel));
                          alert.showCancelButton(true);
                          alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                             }
                          });
                          alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       } else if (call.isCanceled()) {
                          System.out.println("Call was cancelled forcefully");
                       } else {
                          // getLocalizedMessage may return null, in which case the text reads
                          // "Network Error :: null".
                          System.out.println("Network Error :: " + t.getLocalizedMessage());
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                          alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                          alert.setContentText(getString(R.string.error_msg));
                          alert.setConfirmText(getString(R.string.ok));
                          alert.setCancelText(getString(R.string.cancel));
                          alert.showCancelButton(true);
                          alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                             }
                          });
                          alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       }
                    }

                    @Override
                    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                       // The body is used only under a 200 code. On other codes it may be null and
                       // is not touched.
                       JsonObject jsonObject_res = response.body();

                       if (response.code() == 200) {
                          try {
                             // Any missing key or malformed payload from here on throws
                             // JSONException. The catch below swallows it, so the spinner is never
                             // bound and no retry is offered.
                             JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject_res);
                             // IsValid is checked before IsAuthorisedUser. An invalid response
                             // only shows its message and leaves the session alone, while an
                             // unauthorised one logs the user out.
                             boolean isValid = jsonObject.getBoolean("IsValid");
                             if (isValid) {
                                boolean isauthUser = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isauthUser) {
                                   // The field is read as text and then parsed, so it is accepted
                                   // whether the server sends a nested array or a string holding
                                   // one.
                                   JSONArray arr = new JSONArray(jsonObject.getString("Materials"));

                                   // Extracting data
                                   materialNames.add(getString(R.string.select_material));
                                   // Placeholder at position 0 with id "0", added in step with the
                                   // prompt text so names and ids stay aligned. Spinner position n
                                   // maps to filterOptions.get(n).
                                   filterOptions.add("0");
                                   // Each row appends one name and one id together. Skipping
                                   // either add would shift every later id against its name.
                                   for (int i = 0; i < arr.length(); i++) {
                                      JSONObject obj = arr.getJSONObject(i);
                                      // Only the first letter is upper-cased, the rest is kept:
                                      // "open body" becomes "Open body". An empty Name throws
                                      // StringIndexOutOfBoundsException, which the JSONException
                                      // catch does not handle.
                                      materialNames.add(obj.getString("Name").substring(0, 1).toUpperCase() + obj.getString("Name").substring(1));
                                      filterOptions.add(obj.getString("Id"));
                                   }

                                   // Successfully downloaded
                                   setupMaterialTypeSpinner();

                                } else {
                                   // Logging out user from the application.
                                   AppUtil.logoutUser(activity);
                                   // The toast is created from the activity before finishAffinity,
                                   // so the server's message is still queued while the task
                                   // closes.
                                   ToastHelper.makeText(activity, jsonObject.getString("Message"), 0).show();
                                   activity.finishAffinity();
                                }
                             } else {
                                // Normal Negative Case
                                ToastHelper.makeText(activity, jsonObject.getString("Message"), 1).show();
                             }

                          } catch (JSONException e) {
                             // Parse errors are only printed. The user sees no alert, and the
                             // lists may hold the placeholder plus part of the rows.
                             e.printStackTrace();
                          }
                       } else {
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                          // Title combines the HTTP reason and code, for example "Not Found -
                          // 404". A 2xx code other than 200 also lands here.
                          alert.setTitleText(response.message() + " - " + response.code());
                          alert.setContentText(getString(R.string.error_msg));
                          alert.setConfirmText(getString(R.string.ok));
                          alert.setCancelText(getString(R.string.cancel));
                          alert.showCancelButton(true);
                          alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                             }
                          });
                          alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                             @Override
                             public void onClick(AlertDialogBuilder dialog) {
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       }
                    }
                 });
      }

      /**
       * Fetches truck types into truckTypeNames and truckTypeIds, with the same placeholder-first
       * layout and retry rules as loadMaterials.
       */
      private void loadTruckTypes() {
         String sessionId = AppUtil.prefs.getLoginId();
         String applicationUser = AppUtil.prefs.getLastLoginTime();
         ApiClient serviceFactory = ApiClient.getClient();
         JsonObject requestBody = new ApiRequestBuilder().buildBasicInfoRequestById(sessionId, applicationUser);

         // Retry alerts below call loadTruckTypes again, not the other lookups, so each list
         // recovers on its own.
         serviceFactory.create(ApiService.class).post(ConfigForAPIURL.truckTypes, requestBody).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable t) {
               // Timeout must stay ahead of the IOException test, for the same subtype reason as
               // in loadMaterials.
               if (t instanceof SocketTimeoutException) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Connection Timeout");
                  alert.setContentText(getString(R.string.error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        // Cancelling closes every activity in the task.
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (t instanceof com.android.volley.NoConnectionError) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Check your internet connection");
                  alert.setContentText(getString(R.string.internet_error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (t instanceof IOException) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Check your internet connection");
                  alert.setContentText(getString(R.string.internet_error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (call.isCanceled()) {
                  System.out.println("Call was cancelled forcefully");
               } else {
                  System.out.println("Network Error :: " + t.getLocalizedMessage());
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                  alert.setContentText(getString(R.string.error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               }
            }

            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
               JsonObject jsonObject_res = response.body();

               if (response.code() == 200) {
                  try {
                     // A JSONException anywhere after this point leaves the truck type spinner
                     // unbound.
                     JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject_res);
                     boolean isValid = jsonObject.getBoolean("IsValid");
                     if (isValid) {
                        boolean isauthUser = jsonObject.getBoolean("IsAuthorisedUser");
                        if (isauthUser) {
                           // The TruckTypes field is read as text and parsed, so either a nested
                           // array or a string holding one is accepted.
                           JSONArray arr = new JSONArray(jsonObject.getString("TruckTypes"));

                           // Extracting data
                           truckTypeNames.add(getString(R.string.select_truck_type));
                           // Id "0" pairs with the prompt at position 0. Real truck type ids start
                           // at position 1.
                           truckTypeIds.add("0");
                           for (int i = 0; i < arr.length(); i++) {
                              JSONObject obj = arr.getJSONObject(i);
                              // An empty Name throws StringIndexOutOfBoundsException, which
                              // escapes the JSONException catch.
                              truckTypeNames.add(obj.getString("Name").substring(0, 1).toUpperCase() + obj.getString("Name").substring(1));
                              truckTypeIds.add(obj.getString("Id"));
                           }

                           // Successfully downloaded
                           setupTruckTypeSpinner();

                        } else {
                           // Logging out user from the application.
                           AppUtil.logoutUser(activity);
                           ToastHelper.makeText(activity, jsonObject.getString("Message"), 0).show();
                           // Closes the task after logout so no screen stays open for the
                           // unauthorised session.
                           activity.finishAffinity();
                        }
                     } else {
                        // Normal Negative Case
                        ToastHelper.makeText(activity, jsonObject.getString("Message"), 1).show();
                     }

                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
               } else {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  // Shows the status reason and code, for example "Internal Server Error - 500".
                  alert.setTitleText(response.message() + " - " + response.code());
                  alert.setContentText(getString(R.string.error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               }
            }
         });
      }

      /**
       * Fetches weights into weightNames and weightIds, with the same placeholder-first layout and
       * retry rules as the other lookups. The third request argument is always false here.
       */
      private void loadWeights() {
         String sessionId = AppUtil.prefs.getLoginId();
         String applicationUser = AppUtil.prefs.getLastLoginTime();
         JsonObject requestBody = new ApiRequestBuilder().buildLoadTypeUpdateRequest(sessionId, applicationUser, false);

         // Callbacks run asynchronously and rely on activity being set.
         ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.weights, requestBody).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable t) {
               // Timeout is tested before the IOException branch because it is a subtype.
               if (t instanceof SocketTimeoutException) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Connection Timeout");
                  alert.setContentText(getString(R.string.error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        // Retries only the weight lookup. The other lists are unaffected.
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (t instanceof com.android.volley.NoConnectionError) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Check your internet connection");
                  alert.setContentText(getString(R.string.internet_error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (t instanceof IOException) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Check your internet connection");
                  alert.setContentText(getString(R.string.internet_error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (call.isCanceled()) {
                  // No alert and no retry for a cancelled call that reaches this branch.
                  System.out.println("Call was cancelled forcefully");
               } else {
                  System.out.println("Network Error :: " + t.getLocalizedMessage());
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                  alert.setContentText(getString(R.string.error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               }
            }

            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
               JsonObject jsonObject_res = response.body();

               if (response.code() == 200) {
                  try {
                     // Missing IsValid, IsAuthorisedUser or Weights keys throw JSONException. The
                     // catch below swallows it, so the weight lists are never bound.
                     JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject_res);
                     boolean isValid = jsonObject.getBoolean("IsValid");
                     if (isValid) {
                        boolean isauthUser = jsonObject.getBoolean("IsAuthorisedUser");
                        if (isauthUser) {
                           // The Weights field is read as text and parsed, so either a nested
                           // array or a string holding one is accepted.
                           JSONArray arr = new JSONArray(jsonObject.getString("Weights"));

                           // Extracting data
                           weightNames.add(getString(R.string.select_weight));
                           // Id "0" stays paired with the prompt at position 0 so weight names and
                           // ids share indexes.
                           weightIds.add("0");
                           for (int i = 0; i < arr.length(); i++) {
                              JSONObject obj = arr.getJSONObject(i);
                              // Capitalises only the first character: "ten ton" becomes "Ten ton".
                              // An empty Name throws outside the JSONException catch.
                              weightNames.add(obj.getString("Name").substring(0, 1).toUpperCase() + obj.getString("Name").substring(1));
                              weightIds.add(obj.getString("Id"));
                           }

                           // Successfully downloaded
                           bindStatusSpinner();

                        } else {
                           // Logging out user from the application.
                           AppUtil.logoutUser(activity);
                           ToastHelper.makeText(activity, jsonObject.getString("Message"), 0).show();
                           // The session is logged out before the task is closed.
                           activity.finishAffinity();
                        }
                     } else {
                        // Normal Negative Case
                        ToastHelper.makeText(activity, jsonObject.getString("Message"), 1).show();
                     }

                  } catch (JSONException e) {
                     // Parse failures are printed only. The user gets no alert and no retry.
                     e.printStackTrace();
                  }
               } else {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  // Title shows the HTTP reason and code, for example "Bad Gateway - 502".
                  alert.setTitleText(response.message() + " - " + response.code());
                  alert.setContentText(getString(R.string.error_msg));
                  alert.setConfirmText(getString(R.string.ok));
                  alert.setCancelText(getString(R.string.cancel));
                  alert.showCancelButton(true);
                  alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                     }
                  });
                  alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                     @Override
                     public void onClick(AlertDialogBuilder dialog) {
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               }
            }
         });
      }
   }
}
