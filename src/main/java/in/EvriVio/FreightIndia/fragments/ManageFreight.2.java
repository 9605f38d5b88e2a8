package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.Activity.AddFreight;
import in.EvriVio.FreightIndia.Activity.EditFreight;
import in.EvriVio.FreightIndia.Activity.ViewDetails;
import in.EvriVio.FreightIndia.Activity.ViewPreferredTransporter;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import toast.ToastHelper;
import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

/**
 * Fragment that lists freights in a RecyclerView and reloads them on swipe-to-refresh. Loading
 * happens on the first resume and on every refresh; deleting a row ends in a full reload rather
 * than removing that item.
 */
public class ManageFreight extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    static EditText searchEditText;
    static String searchText;
    ProgressDialog progressDialog;
    Context context;
    LinearLayout linearLayout;
    private RecyclerView recyclerView;
    private FreightAdapter adapter;
    View rootView;
    SwipeRefreshLayout swipeRefreshLayout;
    Button button;
    FloatingActionButton floatingActionButton;
    CustomDialog customDialog;
    List<ShipmentData> freights = new ArrayList<>();
    ArrayList<Integer> idList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    int startIndex = 0;
    int endIndex = 0;
    String fromDate = null;
    String toDate = null;
    int fromCityId = 0;
    int toCityId = 0;
    int truckTypeId = 0;
    int weightId = 0;
    int materialId = 0;
    ArrayList<String> selectedItems = new ArrayList<>();
    boolean hasLoadedOnce = false;
    Activity activity = null;

    @Override
    public void onDetach() {
        super.onDetach();
        // Code that reads context after detach sees null.
        context = null;
    }
    @Override
    public void onResume() {
        // Only the first resume loads. Later resumes, such as returning from the edit or details
        // screens, keep the current list until the user refreshes.
        if(!hasLoadedOnce) {

            hasLoadedOnce = true;
            // Clearing and notifying before the reload keeps the RecyclerView from binding
            // positions that no longer exist. Clearing the pool drops recycled holders still bound
            // to the old rows.
            if(freights.size() != 0){
                freights.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            freightsDetails();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {

        // Same reset as the first load in onResume. Every change to the list goes through clear
        // plus notifyDataSetChanged, which keeps the positions captured by the click listeners
        // valid.
        if(freights.size() != 0){
            freights.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        freightsDetails();
    }

    /**
     * Binds ShipmentData rows to the manage-freight card layout. Positions index straight into the
     * list passed to the constructor.
     */
    private class FreightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private final Context context;
        List<ShipmentData> freights;

        public FreightAdapter(Context context, List<ShipmentData> freights){
            this.context = context;
            this.freights = freights;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_manage_freight, parent, false);
            return new FreightViewHolder(view);
        }

        private void openViewDetails(int position, View view){
            // The receiving screen matches these extra keys exactly, including case. Renaming one
            // needs the same change where it is read.
            Intent intent = new Intent(activity, ViewDetails.class);
            intent.putExtra("Id", freights.get(position).id);
            intent.putExtra("ContractNo", freights.get(position).contractNo);
            intent.putExtra("FromCity", freights.get(position).fromCity);
            intent.putExtra("ToCity", freights.get(position).toCity);
            intent.putExtra("ApplicableFromDate", freights.get(position).applicableFromDate);
            intent.putExtra("ApplicableToDate", freights.get(position).applicableToDate);
            intent.putExtra("TruckTypeName", freights.get(position).truckTypeName);
            intent.putExtra("WeightName", freights.get(position).weightName);
            intent.putExtra("MaterialName", freights.get(position).materialName);
            intent.putExtra("Remark", freights.get(position).remark);
            intent.putExtra("transporterNames", freights.get(position).transporterNames);
            intent.putExtra("transporterIds", freights.get(position).transporterIds);
            intent.putExtra("IsActive", freights.get(position).isActive);
            startActivity(intent);
        }

        private void openPreferredTransporter(int position, View view){
            Intent intent = new Intent(activity, ViewPreferredTransporter.class);
            intent.putExtra("Id", freights.get(position).id);
            startActivity(intent);
        }

        class FreightViewHolder extends RecyclerView.ViewHolder{
            TextView contractNoView, sourceView, destinationView, applicableFromView, applicableToView, statusView, remarkView, addedDtView;
            Button viewDetailsButton, viewPrefTransButton, editButton, deleteButton;
            RelativeLayout cardLayout;

            public FreightViewHolder(View itemView) {
                super(itemView);
                contractNoView = itemView.findViewById(R.id.contractNo);
                sourceView = itemView.findViewById(R.id.source);
                destinationView = itemView.findViewById(R.id.destination);
                applicableFromView = itemView.findViewById(R.id.applicableFrom);
                applicableToView = itemView.findViewById(R.id.applicableTo);
                statusView = itemView.findViewById(R.id.status);
                remarkView = itemView.findViewById(R.id.remark);
                addedDtView = itemView.findViewById(R.id.addedDt);
                viewDetailsButton = itemView.findViewById(R.id.viewDetails);
                viewPrefTransButton = itemView.findViewById(R.id.viewPrefTrans);
                editButton = itemView.findViewById(R.id.btnEdit);
                deleteButton = itemView.findViewById(R.id.btnDelete);
                cardLayout = itemView.findViewById(R.id.card);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            FreightViewHolder viewHolder = (FreightViewHolder)holder;

            // contractNo must not be null, because equals is called on it. An empty value shows
            // "NA".
            if(!freights.get(position).contractNo.equals("") && !freights.get(position).contractNo.isEmpty() && freights.get(position).contractNo.length() != 0) {
                viewHolder.contractNoView.setText(freights.get(position).contractNo);
            }else{
                viewHolder.contractNoView.setText("NA");
            }
            viewHolder.sourceView.setText(freights.get(position).fromCity);
            viewHolder.destinationView.setText(freights.get(position).toCity);
            // applicableFromDate must contain a "T", or lastIndexOf returns -1 and substring(0,
            // -1) throws. For a value shaped like "yyyy-MM-ddTHH:mm:ss", the T is at index 10, so
            // the first 10 characters are shown.
            viewHolder.applicableFromView.setText( freights.get(position).applicableFromDate.substring(0, freights.get(position).applicableFromDate.lastIndexOf("T")));

            // The end date may lack a time part, so it is checked for "T" first and shows "NA"
            // without one. It still must not be null.
            if(freights.get(position).applicableToDate.contains("T")) {
                viewHolder.applicableToView.setText(freights.get(position).applicableToDate.substring(0, freights.get(position).applicableToDate.lastIndexOf("T")));
            }else{
                viewHolder.applicableToView.setText("NA");
            }
            // remark follows the contractNo rule: it must not be null, and empty shows "NA".
            if(!freights.get(position).remark.equals("") && !freights.get(position).remark.isEmpty() && freights.get(position).remark.length() != 0) {
                viewHolder.remarkView.setText(freights.get(position).remark);
            }else{
                viewHolder.remarkView.setText("NA");
            }
            // addedDate has the same rule as applicableFromDate: it needs a "T" or the substring
            // throws.
            viewHolder.addedDtView.setText(freights.get(position).addedDate.substring(0, freights.get(position).addedDate.lastIndexOf("T")));
            if(freights.get(position).isActive) {
                viewHolder.statusView.setText("Active");
            } else {
                viewHolder.statusView.setText("In-Active");
            }

            // These lambdas capture the position at bind time, not at click time. They stay
            // correct only while the list is rebound after every change.
            viewHolder.viewDetailsButton.setOnClickListener(v -> openViewDetails(position, v));
            viewHolder.viewPrefTransButton.setOnClickListener(v -> openPreferredTransporter(position, v));
            viewHolder.editButton.setOnClickListener(v -> openEditFreight(position, v));
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView header = dialog.findViewById(R.id.header);
                    header.setText(getString(R.string.delete_freight));
                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    dialogInfo.setText(getString(R.string.are_you_sure_delete_this_freight));
                    Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                    // OK sends the delete and closes the dialog at once. The request is
                    // asynchronous, so its result shows later as a toast or an error dialog.
                    dialogOk.setOnClickListener(v12 -> confirmDelete(dialog, v12));
                    Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(v1 -> cancelDelete(dialog, v1));
                    dialog.show();
                }

                private static void cancelDelete(Dialog dialog, View v1) {
                    dialog.cancel();
                }

                private void confirmDelete(Dialog dialog, View v12) {
                    deleteFreight();
                    dialog.cancel();
                }

                private void deleteFreight() {
                    String _token = AppUtil.prefs.getLoginId();
                    String _loginId = AppUtil.prefs.getLoginId();
                    // The id is read from the list on every call, including each retry from the
                    // error dialogs.
                    String _Id = freights.get(position).id;
                    JsonObject request = new ApiRequestBuilder().buildTruckTypeFreightRequest(_token, _loginId, _Id);
                    ApiCall<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.removeTruckTypeFreight, request);
                    call.enqueue(new ApiCallback<JsonObject>() {
                        @Override
                        public void onFailure(ApiCall<JsonObject> call, Throwable throwable) {
                            // SocketTimeoutException is a subclass of IOException, so it must be
                            // tested before the IOException branch. Otherwise a timeout would get
                            // the internet-connection message.
                            if (throwable instanceof SocketTimeoutException) {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Connection Timeout");
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                // In every error dialog, the positive button closes all activities
                                // in the task through finishAffinity. The negative button sends
                                // the delete again.
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            } else if (throwable instanceof com.android.volley.NoConnectionError) {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Check your internet connection");
                                dialog.setMessage(getString(R.string.internet_error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            } else if (throwable instanceof IOException) {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Check your internet connection");
                                dialog.setMessage(getString(R.string.internet_error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Network Error : " + throwable.getLocalizedMessage());
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            }
                        }

                        @Override
                        public void onResponse(ApiCall<JsonObject> call , ApiResponse<JsonObject> response) {

                            JsonObject body = response.body();
                            // Only status 200 is decoded. Any other code shows a dialog titled
                            // with the message and code, for example "Not Found - 404".
                            if (response.code() == 200) {
                                try {
                                    JSONObject object = new ApiRequestBuilder().decryptResponse(body);
                                    // The flags are checked in nesting order: IsValid, then
                                    // IsAuthorisedUser, then IsSaved. Each level shows the
                                    // server's Message when it fails.
                                    if (object.getBoolean("IsValid")) {

                                        boolean isAuthorisedUser = object.getBoolean("IsAuthorisedUser");

                                        if (isAuthorisedUser) {

                                            if (object.getBoolean("IsSaved")) {
                                                ToastHelper.makeToast(activity, object.getString("Message"), 1).show();
                                                // A successful delete reloads the whole list through
                                                // onRefresh. This removes the row and rebinds every
                                                // position.
                                                ManageFreight.this.onRefresh();
                                            } else {
                                                ToastHelper.makeToast(activity, object.getString("Message"), 1).show();
                                            }
                                        } else {

                                            // The user is logged out before the toast and
                                            // finishAffinity, so the stored session is cleared
                                            // even though every screen in the task closes.
                                            AppUtil.logoutUser(activity);
                                            ToastHelper.makeToast(activity, object.getString("Message"), 0).show();
                                            activity.finishAffinity();
                                        }
                                    } else {
                                        ToastHelper.makeToast(activity, object.getString("Message"), 1).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle(response.message() + " - " + response.code());
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            }
                        }
                    });
                }
            });
        }

        private void openEditFreight(int position, View v){

            Intent intent = new Intent(activity, EditFreight.class);
            // This passes more than the details screen gets: the city ids plus FreightFor and
            // Freight. The same exact-key rule applies.
            intent.putExtra("Id", freights.get(position).id);
            intent.putExtra("ContractNo", freights.get(position).contractNo);
            intent.putExtra("FromCity", freights.get(position).fromCity);
            intent.putExtra("FromCityId", freights.get(position).fromCityId);
            intent.putExtra("ToCity", freights.get(position).toCity);
            intent.putExtra("ToCityId", freights.get(position).toCityId);
            intent.putExtra("ApplicableFromDate", freights.get(position).applicableFromDate);
            intent.putExtra("ApplicableToDate", freights.get(position).applicableToDate);
            intent.putExtra("TruckTypeName", freights.get(position).truckTypeName);
            intent.putExtra("WeightName", freights.get(position).weightName);
            intent.putExtra("MaterialName", freights.get(position).materialName);
            intent.putExtra("Remark", freights.get(position).remark);
            intent.putExtra("transporterNames", freights.get(position).transporterNames);
            intent.putExtra("transporterIds", freights.get(position).transporterIds);
            intent.putExtra("IsActive", freights.get(position).isActive);
            intent.putExtra("FreightFor", freights.get(position).freightFor);
            intent.putExtra("Freight", freights.get(position).freight);
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return freights.size();
        }
    }

    private void openAddFreight(View view) {
        Intent intent = new Intent(activity, AddFreight.class);
        startActivity(intent);
    }

}
