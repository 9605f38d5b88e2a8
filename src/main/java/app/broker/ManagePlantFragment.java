package app.broker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagePlantFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Host context, held only between onAttach and onDetach; the network callbacks below use the
     * activity field instead, which is not cleared on detach.
     */
    Context context;
    /**
     * Assigned only inside loadPlants when a reply holds at least one plant, so it is null until
     * then; onResume, onRefresh and the filter buttons touch it only after checking that plants is
     * non-empty.
     */
    private RecyclerView plantsRecycler;
    /**
     * Created together with plantsRecycler in loadPlants and wrapping the fragment's own plants
     * list, so notifyDataSetChanged after clearing plants shows an empty list.
     */
    private PlantAdapter plantAdapter;
    /**
     * Inflated layout; loadPlants looks the recycler up through it on each reply rather than in
     * onCreateView.
     */
    View rootView;
    Button addPlantButton;
    AddPlantDialog addPlantDialog;
    /**
     * One progress dialog shared by every loader and submit in the three dialogs; it is created on
     * first use and reused, so when requests overlap the first reply to arrive hides it for all of
     * them.
     */
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;
    FloatingActionButton filterButton;
    FilterPlantDialog filterDialog;
    LinearLayout emptyLayout;
    /**
     * Text shown by loadPlants when the reply's plant array is empty and hidden when it has
     * entries.
     */
    TextView noCountText;
    EditPlantDialog editPlantDialog;
    /**
     * Backing list for PlantAdapter, which keeps this same list object; only loadPlants adds to
     * it, and the refresh paths clear it before reloading because loadPlants appends rather than
     * replaces.
     */
    List<ShipmentData> plants = new ArrayList<>();
    /**
     * Location lists come in parallel pairs: index 0 is a placeholder with id "0" and index i+1 is
     * the i-th server entry, so a spinner position is also the index of its id. Each loader
     * replaces both lists with new objects, and all three dialogs read and write these same
     * fields.
     */
    ArrayList<String> stateIds = new ArrayList<>();
    ArrayList<String> stateNames = new ArrayList<>();
    /**
     * District pair, filled by whichever dialog's district loader replied last; the filter, add
     * and edit dialogs all write here.
     */
    ArrayList<String> districtIds = new ArrayList<>();
    ArrayList<String> districtNames = new ArrayList<>();
    /**
     * City pair, used only by the add and edit dialogs; cityIds.get(position) turns the city
     * spinner's choice into an id.
     */
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Area pair; the area id picked from it is the only location value that the add and edit
     * requests send.
     */
    ArrayList<String> areaIds = new ArrayList<>();
    ArrayList<String> areaNames = new ArrayList<>();
    /**
     * Position of the filter dialog's status spinner, sent as a number in the filter request; 0 is
     * the starting value and what Clear restores.
     */
    int filterStatus = 0;
    /**
     * Text filters sent with every list request; empty strings are the starting values and what
     * Clear restores. They change only when the filter dialog's Search or Clear is pressed.
     */
    String filterMobile="",filterPlantName="",filterPersonName="",filterEmail="";
    /**
     * variable declarations for Dialog
     */
    public static String selectedStateId="0";
    /**
     * Static, so these ids are shared by every instance and persist between dialogs;
     * EditPlantDialog fills them from prefs, the add and edit spinners overwrite them, and "0"
     * marks a level with nothing chosen.
     */
    public static String selectedDistrictId="0";
    public static String selectedCityId="0";
    public static String selectedAreaId="0";
    /**
     * Location filters for the list; "0" means no filter. filterStateId also decides whether the
     * filter dialog asks for one state's districts or for all of them.
     */
    String filterStateId="0",filterDistrictId="0";

    /**
     * Set by onResume just before it starts a load and cleared once a 200 reply has been handled
     * without a JSON error, so resuming while a load is pending does not start a second one.
     * Failures, other status codes and JSON errors leave it set, and later resumes then skip
     * loading while swipe and the dialogs still reload.
     */
    boolean needsRefresh=false;
    /**
     * Host activity captured in onCreateView and never cleared, so callbacks that arrive after the
     * fragment has left still have an object for toasts, dialogs and strings.
     */
    Activity activity=null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.manage_plant_page_layout, container, false);
        activity = getActivity();
        // Views are looked up and wired only when setLocale returns true; otherwise the bare
        // layout is returned without title, view fields or listeners.
        if (AppUtil.setLocale(requireActivity())) {
            // requireNonNull throws NullPointerException at once if there is no host activity,
            // instead of failing later inside a callback.
            Objects.requireNonNull(activity).setTitle(getString(R.string.manage_plant_page));
            // AppUtil.prefs is a static shared across screens; it is created here only if still
            // missing, because every request in this class reads the login id and last login time
            // from it.
            if(AppUtil.prefs==null)
            {
                AppUtil.prefs = new PrefsManager(activity);
            }
            emptyLayout=rootView.findViewById(R.id.anLL);
            noCountText=rootView.findViewById(R.id.noCountTxtVw);
            addPlantButton=rootView.findViewById(R.id.add_manufacturing_plant);
            // Each press builds a new AddPlantDialog, so its inputs start empty every time.
            addPlantButton.setOnClickListener((View view) -> { showAddPlantDialog(view); });
            swipeRefresh = rootView.findViewById(R.id.swipes_refresh_layout);
            // The fragment itself is the refresh listener, so a swipe calls onRefresh.
            swipeRefresh.setOnRefreshListener(this);
            // post runs startRefresh on the UI thread once the layout is attached, showing the
            // refresh spinner and emptying plants; the fetch itself is started by onResume, not
            // here.
            swipeRefresh.post(() -> startRefresh());
            filterButton=rootView.findViewById(R.id.manage_plant_filter);
            // The floating button opens the filter dialog, built anew on each press and refilled
            // from the saved filter fields.
            filterButton.setOnClickListener((View view) -> { showFilterDialog(view); });
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the context reference when the fragment leaves its host; activity stays set.
        context = null;
    }

    /**
     * Binds each ShipmentData to a card with nine text fields and edit and delete buttons. It
     * keeps the list reference it is given, which loadPlants passes as the fragment's plants, so
     * the fragment's clears and appends are exactly what it shows.
     */
    class PlantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Context used only to inflate card layouts; loadPlants passes the activity.
         */
        private final Context adapterContext;
        List<ShipmentData> plants;
        public PlantAdapter(Context adapterContext, List<ShipmentData> plants) {
            this.adapterContext = adapterContext;
            this.plants = plants;
        }
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,@SuppressLint("RecyclerView") int position) {
            PlantViewHolder plantHolder=(PlantViewHolder) holder;
            if(plants.get(position).plantName!=null&&!plants.get(position).plantName.isEmpty()&&!plants.get(position).plantName.equals("null")) plantHolder.nameText.setText(plants.get(position).plantName);
            else plantHolder.nameText.setText("NA");
            if(plants.get(position).plantPersonName!=null&&!plants.get(position).plantPersonName.isEmpty()&&!plants.get(position).plantPersonName.equals("null")) plantHolder.personNameText.setText(plants.get(position).plantPersonName);
            else plantHolder.personNameText.setText("NA");
            if(plants.get(position).mobileNo!=null&&!plants.get(position).mobileNo.isEmpty()&&!plants.get(position).mobileNo.equals("null")) plantHolder.mobileText.setText(plants.get(position).mobileNo);
            else plantHolder.mobileText.setText("NA");
            if(plants.get(position).state!=null&&!plants.get(position).state.isEmpty()&&!plants.get(position).state.equals("null")) plantHolder.stateText.setText(plants.get(position).state);
            else plantHolder.stateText.setText("NA");
            if(plants.get(position).district!=null&&!plants.get(position).district.isEmpty()&&!plants.get(position).district.equals("null")) plantHolder.districtText.setText(plants.get(position).district);
            else plantHolder.districtText.setText("NA");
            if(plants.get(position).city!=null&&!plants.get(position).city.isEmpty()&&!plants.get(position).city.equals("null")) plantHolder.cityText.setText(plants.get(position).city);
            else plantHolder.cityText.setText("NA");
            if(plants.get(position).area!=null&&!plants.get(position).area.isEmpty()&&!plants.get(position).area.equals("null")) plantHolder.areaText.setText(plants.get(position).area);
            else plantHolder.areaText.setText("NA");

            // Status is a boolean, so the card shows one of two fixed labels and never NA.
            if(plants.get(position).isActive)
            {
                plantHolder.statusText.setText("Active");
            }
            else
            {
                plantHolder.statusText.setText("InActive");
            }
            // Description follows the same NA rule as the other text fields.
            if(plants.get(position).description!=null&&!plants.get(position).description.isEmpty()&&!plants.get(position).description.equals("null")) plantHolder.descriptionText.setText(plants.get(position).description);
            else plantHolder.descriptionText.setText("NA");
            // A long press shows a hint toast; onEditLongClick returns false, so the press counts
            // as unhandled and the normal click still fires when the finger lifts.
            plantHolder.editButton.setOnLongClickListener((this::onEditLongClick));
            // A click copies this row into prefs and opens the edit dialog.
            plantHolder.editButton.setOnClickListener(v -> openEditPlant(position,v));
            // Same hint behaviour for delete: the toast appears and the click that follows still
            // opens the confirmation.
            plantHolder.deleteButton.setOnLongClickListener((this::onDeleteLongClick));
            // A click opens the delete confirmation for the row at the captured position.
            plantHolder.deleteButton.setOnClickListener(v -> confirmDelete(position, v));
        }

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cards are inflated against parent without attaching, so the RecyclerView supplies
            // their layout parameters; the inflater context comes from the adapter.
            View v= LayoutInflater.from(adapterContext).inflate(R.layout.expandable_manage_plant_page,parent,false);
            // There is one view type, so every holder is a PlantViewHolder, which onBindViewHolder
            // relies on when it casts.
            return new PlantViewHolder(v);
        }

        /**
         * Holds the card's views, looked up once per holder so binding only sets text and
         * listeners.
         */
        @SuppressLint("SetTextI18n")
        class PlantViewHolder extends RecyclerView.ViewHolder
        {
            TextView nameText, personNameText, mobileText, stateText, districtText, areaText, cityText,statusText, descriptionText;
            Button editButton,deleteButton;
            RelativeLayout card;

            public PlantViewHolder(View parent)
            {
                super(parent);
                nameText = parent.findViewById(R.id.mfg_unit_name_text);
                personNameText=parent.findViewById(R.id.mfg_unit_person_name_text);
                mobileText=parent.findViewById(R.id.mobile_number_text);
                stateText=parent.findViewById(R.id.state_text);
                districtText=parent.findViewById(R.id.district_text);
                areaText=parent.findViewById(R.id.area_text);
                cityText=parent.findViewById(R.id.city_text);
                statusText=parent.findViewById(R.id.status_text);
                descriptionText=parent.findViewById(R.id.description_text);
                editButton=parent.findViewById(R.id.edit_manufacturing_plant);
                deleteButton=parent.findViewById(R.id.delete_manufacturing_plant);
                card=parent.findViewById(R.id.card);
            }
        }
        /**
         * Stores every field of the chosen plant in AppUtil.prefs and then shows EditPlantDialog,
         * whose onCreate reads them back; the stores must come first, or the dialog would open
         * with an earlier plant's values. countValue022 is the server id that the edit submit
         * sends back.
         */
        private void openEditPlant(int position,View v)
        {
            AppUtil.prefs.setPlantName(plants.get(position).plantName);
            AppUtil.prefs.setPlantPersonName(plants.get(position).plantPersonName);
            AppUtil.prefs.setMobileNumber(plants.get(position).mobileNo);
            AppUtil.prefs.setEmailId(plants.get(position).email);
            AppUtil.prefs.setAddressLine1(plants.get(position).addressLine1);
            AppUtil.prefs.setAddressLine2(plants.get(position).addressLine2);
            AppUtil.prefs.setDescription(plants.get(position).description);
            AppUtil.prefs.setAreaId(plants.get(position).areaId);
            AppUtil.prefs.setStateId(plants.get(position).stateId);
            AppUtil.prefs.setCityIdOther(plants.get(position).cityId);
            AppUtil.prefs.setDistrictId(plants.get(position).districtId);
            // The plant id travels through prefs like the other fields; EditPlantDialog keeps it
            // as text and parses it back on submit.
            AppUtil.prefs.setPlantId(plants.get(position).countValue022);
            // The active flag is stored too, so the dialog can open its status spinner at position
            // 0 for active or 1 for inactive.
            AppUtil.prefs.setStatus(plants.get(position).isActive);
            // A new dialog on every edit, so its onCreate runs again on show and reads the values
            // just stored.
            editPlantDialog = new EditPlantDialog(activity);
            editPlantDialog.setTitle("Forgot Password");
            editPlantDialog.show();

            // The window is widened after show() by copying its current attributes and setting
            // width to the full screen while height wraps the content; the add and filter dialogs
            // do the same.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = editPlantDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        /**
         * Builds a title-less confirmation naming the plant; OK hands the position and this dialog
         * to DeleteClickListener, which closes it only after the server reports the delete saved,
         * and Cancel closes it at once.
         */
        private void confirmDelete(@SuppressLint("RecyclerView") int position, View v){
            Dialog dialog = new Dialog(activity);
            // requestWindowFeature has to be called before setContentView, which is why it comes
            // first here and in each dialog's onCreate.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_plant_popup);
            TextView title=dialog.findViewById(com.karumi.dexter.R.id.title);
            title.setText(getString(R.string.delete_plant));
            TextView info=dialog.findViewById(R.id.dialog_info);
            // The prompt is the localised question, a space, the plant name and a question mark,
            // for example the question text followed by " Unit 4?".
            info.setText(getText(R.string.are_you_sure_delete)+" "+plants.get(position).plantName+"?");
            Button okButton=dialog.findViewById(R.id.dialog_ok);
            // The listener keeps this dialog so it can cancel it once the delete succeeds; on
            // failure the dialog stays open behind the error alert.
            okButton.setOnClickListener(new DeleteClickListener(this,position,dialog));
            Button cancelButton=dialog.findViewById(R.id.dialog_cancel);
            // Cancel only closes the dialog; nothing is sent.
            cancelButton.setOnClickListener((View view) -> dismissDialog(dialog, view));
            dialog.show();
        }
        /**
         * cancel() closes the dialog; the method is static because it uses nothing from the
         * adapter.
         */
        private static void dismissDialog(Dialog dialog,View view){ dialog.cancel();}

        /**
         * OK of the delete confirmation: removes the plant at position on the server. When the
         * reply says IsSaved the dialog closes and the list reloads; a failure offers exit or retry
         * like the loaders here.
         */
        class DeleteClickListener implements View.OnClickListener {
            /**
             * Adapter whose plants list supplies the plant id, plus the row and dialog fixed when
             * confirmDelete created this listener.
             */
            final PlantAdapter adapter;
            final int position;
            final Dialog dialog;

            DeleteClickListener(PlantAdapter adapter, int position, Dialog dialog) {
                this.adapter = adapter;
                this.position = position;
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                // The request carries the session's login id and last login time plus the plant's
                // server id; it is rebuilt on every click and retry from the current session
                // values.
                JsonObject request = new ApiRequestBuilder().buildPlantDetailRequest(AppUtil.prefs.getLoginId(),
                        AppUtil.prefs.getLastLoginTime(), adapter.plants.get(position).countValue022);
                // The call is queued asynchronously; the confirmation stays open until a callback
                // decides what to do with it.
                ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.removeVendorPlantByPlantId, request)
                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                // Any status other than 200 goes to the retry alert, titled with
                                // the HTTP message and code, without reading the body.
                                if (response.code() != 200) {
                                    showError(response.message() + " - " + response.code());
                                    return;
                                }
                                try {
                                    // The body is decrypted into an org.json object before any
                                    // flag is read; a missing flag throws JSONException, which is
                                    // only printed, leaving the confirmation open.
                                    JSONObject res = new ApiRequestBuilder().decryptResponse(response.body());
                                    // A valid reply from an unauthorised session logs the user
                                    // out, shows the server message and closes the task, without
                                    // looking at IsSaved.
                                    if (res.getBoolean("IsValid") && !res.getBoolean("IsAuthorisedUser")) {
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, res.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                        return;
                                    }
                                    // Every other reply shows its message; since && stops at a
                                    // false IsValid, an invalid reply need not carry IsSaved.
                                    Toast.makeText(activity, res.getString("Message"), Toast.LENGTH_LONG).show();
                                    if (res.getBoolean("IsValid") && res.getBoolean("IsSaved")) {
                                        // Only a saved delete closes the confirmation and reloads;
                                        // onRefresh resolves to the fragment's method through the
                                        // enclosing instances and refetches the whole list rather
                                        // than removing one row.
                                        dialog.cancel();
                                        onRefresh();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                // SocketTimeoutException is tested before IOException because it
                                // is an IOException subtype; in the other order timeouts would be
                                // reported as connection problems. Any other throwable shows its
                                // localized message.
                                showError(t instanceof SocketTimeoutException ? "Connection Timeout"
                                        : t instanceof IOException ? "Check your internet connection"
                                        : "Network Error : " + t.getLocalizedMessage());
                            }
                        });
            }

            /**
             * Offers to close the task (negative) or to resend (positive). The retry calls onClick
             * with null, which works because onClick never reads its view, and sends the same
             * plant id again.
             */
            private void showError(String title) {
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                builder.setTitle(title);
                builder.setMessage(getString(R.string.error_msg));
                builder.setPositiveText(getString(R.string.ok));
                builder.setNegativeText(getString(R.string.cancel));
                builder.setShowCancel(true);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity.
                builder.setNegativeListener(alert -> activity.finishAffinity());
                // The alert is dismissed right after the new request is queued; the reply arrives
                // later through the same callbacks.
                builder.setPositiveListener(alert -> {
                    onClick(null);
                    builder.dismissAlert();
                });
                builder.show();
            }
        }
        /**
         * Hint for a long press on edit; returning false leaves the long press unconsumed, so the
         * framework still performs the click on release.
         */
        private boolean onEditLongClick(View v){
            Toast.makeText(activity, getString(R.string.edit_broker_details), Toast.LENGTH_SHORT).show();
            return false;
        }
        /**
         * Same for delete: the toast is shown and the confirmation still opens after release.
         */
        private boolean onDeleteLongClick(View v){
            Toast.makeText(activity, getString(R.string.delete_this_Plant), Toast.LENGTH_SHORT).show();
            return false;
        }

        @Override
        public int getItemCount() {
                // Counts the shared list, so it reads 0 as soon as the fragment clears plants.
                return plants.size();
        }
    }

    /**
     * used to refresh the list of plants
     */
    private void startRefresh(){
        // Only shows the spinner and empties plants; it sends nothing, and the next loadPlants
        // turns the spinner off as soon as its request is queued.
        swipeRefresh.setRefreshing(true);
        plants.clear();
    }

    @Override
    public void onResume() {
        // Reloads on each resume unless a load started by an earlier resume is still pending; see
        // needsRefresh.
        if(!needsRefresh) {
            needsRefresh = true;
            // The size check also keeps plantsRecycler and plantAdapter, which are null until a
            // first non-empty reply, from being touched.
            if (plants.size() != 0) {
                plants.clear();
                // Clearing the recycled view pool drops holders still bound to old rows before the
                // adapter reports that all data changed.
                plantsRecycler.getRecycledViewPool().clear();
                plantAdapter.notifyDataSetChanged();
            }
            // The request is only queued here; the list fills when the reply arrives.
            loadPlants();
        }
            super.onResume();
    }
    /**
     * clears the list and reloads the plants on swipe refresh
     */
    @Override
    public void onRefresh() {
        // Called by the swipe gesture and after a saved add, edit or delete; unlike onResume it
        // ignores needsRefresh and always loads.
        if (plants.size() != 0) {
            plants.clear();
            plantsRecycler.getRecycledViewPool().clear();
            plantAdapter.notifyDataSetChanged();
        }
        // loadPlants appends to plants, so the clear above is what keeps old rows from staying
        // next to the new ones.
        loadPlants();
    }
    /**
     * used to load all existing plants of the given vendor filtered by the inputs if any
     */
    private void loadPlants(){
        // The refresh spinner is switched off as soon as the request is queued; both callbacks
        // switch it off again.
        swipeRefresh.setRefreshing(false);
        // Session values come from the shared prefs on each call, so a retry sends whatever the
        // session holds at that moment.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // The login id is sent twice, once as the caller's login and once as the requester id.
        String requesterLoginId = AppUtil.prefs.getLoginId();
        ApiRequestBuilder request=new ApiRequestBuilder();
        // Every list request carries all filter fields; the empty strings, status 0 and "0" ids
        // that a fresh fragment starts with are what Clear returns to. For example, a Search for
        // plant name "North" with nothing else set sends "North", three empty strings, then 0, "0"
        // and "0".
        JsonObject jsonObject=request.buildPlantFilterRequest(loginId,lastLoginTime,requesterLoginId,filterPlantName,filterMobile,filterPersonName,filterEmail,filterStatus,filterStateId,filterDistrictId);
        // vendorPlantDataByLoginId is the list endpoint; the Retrofit service is created from the
        // shared client on every call.
        Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.vendorPlantDataByLoginId,jsonObject);
        // Callbacks can arrive after the user has left the screen, so strings are read through
        // activity: getString on the detached fragment would throw IllegalStateException.
        call.enqueue(new Callback<JsonObject>() {
            // Network failures: spinner off, then one alert chosen by failure type, each offering
            // retry or exit.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The checks run in order: timeout, Volley NoConnectionError, other IOException,
                // cancelled call, anything else; SocketTimeoutException must come first because it
                // is also an IOException.
                swipeRefresh.setRefreshing(false);
                if (t instanceof SocketTimeoutException) {
                    // Each alert offers retry (positive), which calls loadPlants again and then
                    // dismisses the alert, or cancel (negative), which closes the activity and
                    // those below it with the same affinity.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveText(activity.getString(R.string.ok));
                    builder.setNegativeText(activity.getString(R.string.cancel));
                    builder.setShowCancel(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    // Retry reissues the list request with the filter fields as they are at that
                    // moment.
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPlants();
                            builder.dismissAlert();
                        }
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveText(activity.getString(R.string.ok));
                    builder.setNegativeText(activity.getString(R.string.cancel));
                    builder.setShowCancel(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPlants();
                            builder.dismissAlert();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveText(activity.getString(R.string.ok));
                    builder.setNegativeText(activity.getString(R.string.cancel));
                    builder.setShowCancel(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPlants();
                            builder.dismissAlert();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Anything else shows the throwable's localized message in the alert title,
                    // after the text "Network Error : ".
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveText(activity.getString(R.string.ok));
                    builder.setNegativeText(activity.getString(R.string.cancel));
                    builder.setShowCancel(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPlants();
                            builder.dismissAlert();
                        }
                    });
                    builder.show();
                }
            }

            // Replies of any status: 200 replies are decrypted and parsed, others get a blocking
            // retry dialog.
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner is switched off for every response, whatever its status.
                swipeRefresh.setRefreshing(false);
                // The body is read before the status check but used only for a 200 reply.
                JsonObject jsonObject=response.body();
                JSONObject res;
                if(response.code()==200) {
                    try {
                        // decryptResponse turns the body into a plain JSON object; the flags are
                        // then checked from outer to inner: IsValid, IsAuthorisedOwner,
                        // IsAuthorisedUser.
                        res = new ApiRequestBuilder().decryptResponse(jsonObject);
                        if(res.getBoolean("IsValid")) {
                            // A valid reply with IsAuthorisedOwner false is handled in the else
                            // branch below by logging out and closing the task.
                            if(res.getBoolean("IsAuthorisedOwner")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // VendorPlant is read with getString and parsed again, which
                                    // accepts the field both as a nested array and as a string
                                    // holding one.
                                    JSONArray jsonArray=new JSONArray(res.getString("VendorPlant"));
                                    // The no-plants text follows the array length alone; rows
                                    // already in plants are not touched here.
                                    if (jsonArray.length()!=0) {
                                        noCountText.setVisibility(View.GONE);
                                    } else {
                                        noCountText.setVisibility(View.VISIBLE);
                                    }
                                    // Each entry becomes one ShipmentData appended to plants.
                                    // getInt and getBoolean throw JSONException on a missing or
                                    // non-numeric field, which abandons the rest of the array,
                                    // keeps the rows read so far and skips resetting needsRefresh.
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        ShipmentData tempData =new ShipmentData();
                                        // countValue022 holds the plant's server Id, which
                                        // openEditPlant stores for editing and the delete request
                                        // sends.
                                        tempData.countValue022=temp.getInt("Id");
                                        tempData.mobileNo=temp.getString("MobileNo");
                                        // IsActive decides the Active or InActive label on the
                                        // card and the status preselected in the edit dialog.
                                        tempData.isActive=temp.getBoolean("IsActive");
                                        tempData.plantName=temp.getString("PlantName");
                                        tempData.plantPersonName=temp.getString("PlantPersonName");
                                        tempData.state=temp.getString("State");
                                        // Location ids are kept next to their names so the edit
                                        // dialog can preselect each spinner; the names are only
                                        // for display.
                                        tempData.stateId=temp.getInt("StateId");
                                        tempData.city=temp.getString("City");
                                        tempData.cityId=temp.getInt("CityId");
                                        tempData.district=temp.getString("District");
                                        tempData.districtId=temp.getInt("DistrictId");
                                        tempData.area=temp.getString("Area");
                                        tempData.areaId=temp.getInt("AreaId");
                                        tempData.description=temp.getString("Description");
                                        // Address lines and email are not shown on the card; they
                                        // are read so openEditPlant can prefill the edit dialog.
                                        tempData.addressLine1=temp.getString("AddressLine1");
                                        tempData.addressLine2=temp.getString("AddressLine2");
                                        tempData.email=temp.getString("Email");
                                        plants.add(tempData);
                                        // The recycler, a new adapter and a new layout manager are
                                        // set inside the loop, so they exist only after a reply
                                        // with at least one plant; each pass replaces them with
                                        // another adapter over the same plants list.
                                        plantsRecycler = rootView.findViewById(R.id.manage_plant_page_listView);
                                        plantAdapter = new PlantAdapter(activity, plants);
                                        plantsRecycler.setAdapter(plantAdapter);
                                        plantsRecycler.setLayoutManager(new LinearLayoutManager(activity));
                                    }
                                }
                                else{
                                    // A valid reply for an authorised owner whose user is not
                                    // authorised only shows the message; the session is kept.
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                // Owner not authorised: log out, show the server message, then
                                // close the activity and those below it with the same affinity.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        }
                        else{
                            // An invalid reply shows the server message for longer and changes
                            // nothing else.
                            Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                        }
                        // Reached for every 200 reply that parsed without a JSON error, whichever
                        // branch ran, so the next onResume reloads.
                        needsRefresh=false;
                    } catch (JSONException e) {
                        // On a JSONException the reply is dropped after printing and needsRefresh
                        // stays set.
                        e.printStackTrace();
                    }
                }
                else{
                    // Other status codes get a blocking dialog titled with the HTTP message and
                    // code, for example "Not Found - 404" when the server sends that reason
                    // phrase; the user must retry or exit.
                    Dialog dialog=new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView info=dialog.findViewById(R.id.dialog_info);
                    TextView header=dialog.findViewById(R.id.header);
                    header.setText(response.message()+" - "+response.code());
                    info.setText(activity.getString(R.string.error_msg));
                    Button ok=dialog.findViewById(R.id.dialog_ok);
                    // OK retries the list through onRetry.
                    ok.setOnClickListener((View v) -> {
                        onRetry(dialog,v);
                    });
                    Button cancel=dialog.findViewById(R.id.dialog_cancel);
                    // Cancel leaves the task through onExit.
                    cancel.setOnClickListener((View v)->{
                        onExit(v);
                    });
                    // Both flags are cleared, so back and outside touches cannot close the dialog
                    // and only its two buttons can.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
            // A new load is queued before this dialog is dismissed; because the request is
            // asynchronous, the dismiss follows at once.
            private void onRetry(Dialog dialog,View v)
            {
                loadPlants();
                dialog.dismiss();
            }
            // Closes this activity and those below it in the task that share its affinity; the
            // view argument is not read.
            private void onExit(View v)
            {
                activity.finishAffinity();
            }
        });
    }

    /**
     * Shows the dialog to filter the plants using the given inputs
     */
    private void showFilterDialog(View view) {
        filterDialog = new FilterPlantDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Shows the dialog to add new plant
     */
    private void showAddPlantDialog(View view) {
        addPlantDialog = new AddPlantDialog(activity);
        addPlantDialog.setTitle("Forgot Password");
        addPlantDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = addPlantDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Dialog class for filtering the plants
     */
    @SuppressLint("SetTextI18n")
    private class FilterPlantDialog extends Dialog{
        /**
         * The filter dialog keeps no filter values of its own: every choice is written to the
         * fragment's filter fields, so a newly built dialog can refill its inputs and the values
         * outlast the dialog.
         */
        Button searchButton;
        Button clearButton;
        Context context;
        Spinner stateSpinner,districtSpinner,statusSpinner;
        MaterialEditText plantNameEdit,personNameEdit,mobileEdit,emailEdit;
        public FilterPlantDialog(@NonNull Context context){
            super(context);
            this.context=context;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Inputs are refilled from the fragment's filter fields so a reopened dialog shows the
            // filter in force.
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.manage_plant_page_filter);
            plantNameEdit=findViewById(R.id.plant_name_edit);
            plantNameEdit.setText(filterPlantName);
            personNameEdit=findViewById(R.id.plant_person_name_edit);
            personNameEdit.setText(filterPersonName);
            mobileEdit=findViewById(R.id.mobile_no_edit);
            mobileEdit.setText(filterMobile);
            emailEdit=findViewById(R.id.email_id_edit);
            emailEdit.setText(filterEmail);
            statusSpinner=findViewById(R.id.status_spinner);
            // The status spinner is restored by position, the same number that is sent in the
            // request.
            statusSpinner.setSelection(filterStatus);
            districtSpinner=findViewById(R.id.district_spinner);
            stateSpinner=findViewById(R.id.state_spinner);
            // Stores the position as soon as a choice is made, so closing the dialog without
            // Search still keeps the new status for the next load.
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filterStatus=statusSpinner.getSelectedItemPosition();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The state request is queued here, before the state listener is attached below;
            // populateStateSpinner, which may select a saved state, runs only when the reply
            // arrives.
            loadStates();
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder and clears the state filter without touching
                    // districts; a real state stores its id, empties the district spinner and
                    // fetches that state's districts.
                    if(position >0 ){
                        // For example, with stateIds ["0","12","15"], picking position 2 sets
                        // filterStateId to "15".
                        filterStateId=stateIds.get(position);
                        // The district spinner is emptied before the new list arrives, so
                        // districts of the previous state cannot be chosen meanwhile.
                        districtSpinner.setAdapter(null);
                        loadDistricts();
                    }
                    else if(position ==0)
                    {
                        // Only the state filter is reset; filterDistrictId and the district
                        // spinner keep their values.
                        filterStateId="0";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A real district stores its id at once, like the status spinner; position 0
                    // clears the district filter.
                    if(position>0){
                        filterDistrictId=districtIds.get(position);
                    }
                    else if(position ==0)
                    {
                        filterDistrictId="0";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            searchButton=findViewById(R.id.buttonSearch);
            // Search copies the text fields into the filter and reloads.
            searchButton.setOnClickListener((view -> onSearchClick(view)));

            clearButton=findViewById(R.id.buttonClear);
            // Clear resets every filter and reloads the full list.
            clearButton.setOnClickListener((view -> onClearClick(view)));
        }

        /**
         * onclick of clear button, all of the inputs are reset
         */
        private void onClearClick(View view) {
            // Resets every filter field to the fragment's starting values, including those set by
            // the spinners, then reloads the full list and closes; the spinners are not moved
            // because the dialog is dismissed.
            filterPlantName="";
            filterPersonName="";
            filterMobile="";
            filterEmail="";
            filterStateId="0";
            filterDistrictId="0";
            filterStatus=0;
            plantNameEdit.setText("");
            personNameEdit.setText("");
            mobileEdit.setText("");
            emailEdit.setText("");
            // The guard skips plantsRecycler and plantAdapter while no plant has been loaded, as
            // they are still null then.
            if (plants.size() != 0) {
                plants.clear();
                plantsRecycler.getRecycledViewPool().clear();
                plantAdapter.notifyDataSetChanged();
            }
            // The reload is queued before dismiss; the list updates when the reply arrives.
            loadPlants();
            dismiss();
        }

        /**
         * on search click the list is loaded with current selections
         */
        private void onSearchClick(View view) {
            // Text filters are trimmed and copied only here; state, district and status were
            // already stored when chosen.
            filterPlantName=plantNameEdit.getText().toString().trim();
            filterPersonName=personNameEdit.getText().toString().trim();
            filterMobile=mobileEdit.getText().toString().trim();
            filterEmail=emailEdit.getText().toString().trim();
            // Same clear-and-reload step as Clear, now with the new filters.
            if (plants.size() != 0) {
                plants.clear();
                plantsRecycler.getRecycledViewPool().clear();
                plantAdapter.notifyDataSetChanged();
            }
            loadPlants();
            // Closing does not wait for the reply.
            dismiss();
        }

        /**
         * loads the list of states
         */
        private void loadStates(){
            // Creates the shared progress dialog on first use; it is made non-cancelable so back
            // cannot hide it while a list loads.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            // Uses the fragment's getString, which needs the fragment to be attached when this
            // runs.
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // requireActivity throws IllegalStateException if the fragment is detached; the
            // isFinishing check keeps the dialog from being shown on an activity that is closing.
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // The states request carries only the login id and last login time.
            JsonObject jsonObject=request.buildBalanceRequest(loginId,lastLoginTime);
            // The states endpoint gets no id, so the reply lists every state.
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.states,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the filter's state load; every alert retries loadStates or
                // closes the task.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The shared progress dialog is hidden first, so any other request still
                    // running also loses its indicator.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same failure order as loadPlants: timeout, Volley NoConnectionError, other
                    // IOException, cancelled call, anything else.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry asks for the states again, then dismisses the alert.
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message in
                        // the alert title.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the filter's state load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The progress dialog is hidden for every response, before the status is
                    // checked.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted; any other status gets the blocking retry
                    // dialog below.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            // Outer flag IsValid, inner IsAuthorisedUser; there is no owner check
                            // here, unlike the plant list.
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // The state lists are rebuilt from scratch: placeholder first
                                    // with id "0", then each server state in reply order, so
                                    // spinner position and list index agree.
                                    stateNames = new ArrayList<>();
                                    stateIds = new ArrayList<>();
                                    // Both lists were just replaced by empty ones, so a
                                    // JSONException here leaves them empty rather than restoring
                                    // the earlier states.
                                    JSONArray jsonArray=new JSONArray(res.getString("States"));
                                    stateNames.add(getString(R.string.select_state_field));
                                    stateIds.add("0");
                                    // For a reply with states "A" (Id 12) and "B" (Id 15),
                                    // stateNames becomes the placeholder, "A", "B" and stateIds
                                    // becomes "0", "12", "15".
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        stateNames.add(temp.getString("Name"));
                                        stateIds.add(temp.getString("Id"));
                                    }
                                    // Filling the spinner also reselects a saved state filter.
                                    populateStateSpinner();
                                    // Districts are fetched straight after the states; with no
                                    // state filter that asks for every district, so the district
                                    // spinner is usable before a state is chosen.
                                    loadDistricts();
                                }
                                else{
                                    // An unauthorised session is logged out, shown the message and
                                    // the task is closed.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // An invalid reply shows its message and leaves the state spinner
                                // unfilled.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed; the progress dialog is already
                            // hidden.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: the same blocking retry dialog as loadPlants, with loadStates
                        // as the retry.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Retries the states request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadStates();
                    dialog.dismiss();
                }
                // Exit closes the task as in loadPlants.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * loads the list of districts
         */
        private void loadDistricts(){
            // Same progress handling as loadStates; the shared dialog may already be showing.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            JsonObject jsonObject;
            Call<JsonObject> call;
            ApiService service=ApiClient.getInstance().create(ApiService.class);
            // With a state filter the districts of that state are requested; with "0" the unscoped
            // districts endpoint is used, through a different request builder that sends only the
            // session fields.
            if(!filterStateId.equals("0")) {
                jsonObject = request.buildStateRequest(loginId, lastLoginTime,filterStateId);
                call = service.post(ConfigForAPIURL.districtsByStateId,jsonObject);
            }
            else {
                jsonObject = request.buildCheckRequest(loginId, lastLoginTime);
                call = service.post(ConfigForAPIURL.districts,jsonObject);
            }
            // Retries below rerun this whole method, so they pick the endpoint again from
            // filterStateId as it is then.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The progress dialog is hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same failure order as loadPlants; every retry rebuilds the request from the
                    // current filterStateId.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry reruns loadDistricts and closes the alert.
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the filter's district load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            // IsValid, then IsAuthorisedUser, as in the state load.
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // Replaces the district lists with placeholder plus server
                                    // entries; an adapter built earlier keeps its own list object.
                                    // Both lists are already empty replacements if parsing the
                                    // array below fails.
                                    districtNames = new ArrayList<>();
                                    districtIds = new ArrayList<>();
                                    // Districts is read as text and parsed, like the other lists.
                                    JSONArray jsonArray=new JSONArray(res.getString("Districts"));
                                    districtNames.add(getString(R.string.select_district_field));
                                    districtIds.add("0");
                                    // Each server district adds its Name and Id at the same index,
                                    // so the third district in the reply lands at index 3.
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        districtNames.add(temp.getString("Name"));
                                        districtIds.add(temp.getString("Id"));
                                    }
                                    // Fills the spinner and restores a saved district filter.
                                    populateDistrictSpinner();
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: message only, spinner left empty.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, retrying loadDistricts.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Retries the district request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadDistricts();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateDistrictSpinner() {
            // Rebuilds the adapter and, when a district filter is set, selects it by its index in
            // districtIds; indexOf gives -1 when that id is missing from the new list. For
            // example, with districtIds ["0","31","40"] and filterDistrictId "40", the spinner
            // shows index 2.
            ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, districtNames);
            districtSpinner.setAdapter(districtAdapter);
            if(!filterDistrictId.equals("0")){
                districtSpinner.setSelection(districtIds.indexOf(filterDistrictId));
            }
        }

        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateStateSpinner() {
            // Same for states: the saved filterStateId is looked up in stateIds and selected; with
            // "0" the placeholder stays.
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, stateNames);
            stateSpinner.setAdapter(stateAdapter);
            if(!filterStateId.equals("0")){
                stateSpinner.setSelection(stateIds.indexOf(filterStateId));
            }
        }
    }

    /**
     * class used to add new plant to system
     */
    @SuppressLint("SetTextI18n")
    private class AddPlantDialog extends Dialog {
        /**
         * The add dialog keeps its own views and isActive, but writes the chosen location ids into
         * the fragment's static selected ids and fills the fragment's shared name and id lists.
         */
        Button submitButton, cancelButton;
        /**
         * Error labels for the location levels; validateAndSubmit shows them for an empty level
         * and hides them on a valid recheck, and the state, city and area listeners hide theirs
         * when a real entry is chosen.
         */
        TextView stateError, districtError, cityError, areaError, statusError;
        Spinner stateSpinner, districtSpinner, citySpinner, areaSpinner, statusSpinner;
        MaterialEditText plantNameEdit,personNameEdit,mobileEdit,descriptionEdit,emailEdit,addressLine1Edit,addressLine2Edit;
        /**
         * Set only by the status spinner: position 0 means active, 1 inactive; it starts false
         * until the spinner reports a selection.
         */
        boolean isActive=false;
        Context context;

        public AddPlantDialog(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_manufacturing_plant);
            stateSpinner=findViewById(R.id.state_spinner);
            stateError=findViewById(R.id.state_error);
            districtSpinner=findViewById(R.id.district_spinner);
            districtError=findViewById(R.id.districtError);
            citySpinner=findViewById(R.id.city_spinner);
            cityError=findViewById(R.id.cityError);
            areaSpinner=findViewById(R.id.area_spinner);
            areaError=findViewById(R.id.areaError);
            statusSpinner=findViewById(R.id.status_spinner);
            statusError=findViewById(R.id.statusError);
            plantNameEdit=findViewById(R.id.plant_name_edit);
            personNameEdit=findViewById(R.id.plant_person_name_edit);
            mobileEdit=findViewById(R.id.mobile_no_edit);
            descriptionEdit=findViewById(R.id.description_edit);
            emailEdit=findViewById(R.id.email_id_edit);
            addressLine1Edit=findViewById(R.id.address_line1_edit);
            addressLine2Edit=findViewById(R.id.address_line2_edit);

            // Address, mobile and email are checked when they lose focus; these checks only show
            // errors, and validateAndSubmit checks the same fields again on submit.
            addressLine1Edit.setOnFocusChangeListener((view, hasFocus) -> onAddressFocusChange(view, hasFocus));

            mobileEdit.setOnFocusChangeListener((view, hasFocus) -> onMobileFocusChange(view, hasFocus));

            emailEdit.setOnFocusChangeListener((view, hasFocus) -> onEmailFocusChange(view, hasFocus));

            // The state request is queued before the listeners below are attached; the spinner
            // gets its entries only when the reply arrives.
            loadStates();
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder; real ids start at 1 in stateIds. A real state
                    // empties the lower spinners first, so a district list that fails to load
                    // leaves no district, city or area of an earlier state to be submitted.
                    if(position >0 ){
                        selectedStateId=stateIds.get(position);
                        stateError.setVisibility(View.GONE);
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        loadDistricts();
                    }
                    else if(position ==0)
                    {
                        // Placeholder: forgets the district and city ids and empties those two
                        // spinners; the area spinner and selectedAreaId are left unchanged, and
                        // the area check in validateAndSubmit still reads its own spinner.
                        selectedDistrictId="0";
                        selectedCityId="0";
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A real district stores its id, empties city and area, then fetches that
                    // district's cities; position 0 forgets the city id and empties only the city
                    // spinner.
                    if (position > 0) {
                        // For example, with districtIds ["0","31","40"], position 1 stores "31"
                        // and loadCities asks for district 31's cities.
                        selectedDistrictId = districtIds.get(position);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        loadCities();
                    } else if (position == 0) {
                        selectedCityId="0";
                        citySpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A real city hides its error, stores its id, empties the area spinner and
                    // fetches its areas; position 0 forgets the area id and empties the area
                    // spinner.
                    if (position > 0) {
                        cityError.setVisibility(View.GONE);
                        selectedCityId = cityIds.get(position);
                        areaSpinner.setAdapter(null);
                        loadAreas();
                    } else if (position == 0){
                        selectedAreaId="0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a real area is stored; validateAndSubmit rejects a placeholder area, so
                    // the area id sent is always one the user picked on this spinner.
                    if(position >0 ){
                        areaError.setVisibility(View.GONE);
                        selectedAreaId=areaIds.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

                // Position 0 is active and 1 inactive, the same mapping the edit dialog uses when
                // it restores a stored status.
                statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            isActive=true;
                        } else if (position == 1) {
                            isActive=false;
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            submitButton = findViewById(R.id.buttonSubmit);
            cancelButton = findViewById(R.id.buttonCancel);
            // Cancel just dismisses; submit validates first and sends only a valid form.
            cancelButton.setOnClickListener((view) -> onCancelClick(view));
            submitButton.setOnClickListener((view) -> onSubmitClick(view));
        }

        /**
         * the dialog gets closed
         */
        private void onCancelClick(View view) {
            // Closes without sending; the static selected ids keep whatever the spinners last
            // stored until a later dialog overwrites them.
            dismiss();
        }

        /**
         * the inputs are validated
         */
        private void onSubmitClick(View view) {
            // All checks and the sending live in validateAndSubmit.
            validateAndSubmit();
        }

        /**
         * loads the list of areas
         */
        private void loadAreas(){
            // Fetches the areas of selectedCityId, which the city listener sets just before
            // calling; a retry uses the id as it is when retry is pressed.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            // Non-cancelable, so back cannot hide it while areas load.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // requireActivity throws IllegalStateException once the fragment is detached; the
            // finishing check avoids showing a window on a closing activity.
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // buildCityRequest wraps the city id; the reply's list is read under the key Areas.
            JsonObject jsonObject=request.buildCityRequest(loginId,lastLoginTime,selectedCityId);
            // areasByCityId scopes the areas to the one city sent.
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.areasByCityId,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the area load; every alert retries loadAreas or closes the task.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The shared progress dialog is hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same failure order as loadPlants, with loadAreas as the retry.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry asks for the areas of the currently selected city and
                                // closes the alert.
                                loadAreas();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadAreas();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadAreas();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadAreas();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the area load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted; the flags are IsValid, then IsAuthorisedUser.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // Fresh area lists: placeholder "0" at index 0, then each area
                                    // in reply order; the area spinner's position is the index
                                    // into areaIds.
                                    areaNames = new ArrayList<>();
                                    areaIds = new ArrayList<>();
                                    // Areas is read as text and parsed; the lists above are
                                    // already empty replacements if this throws.
                                    JSONArray jsonArray=new JSONArray(res.getString("Areas"));
                                    areaNames.add(getString(R.string.select_area_field));
                                    areaIds.add("0");
                                    // A reply with two areas gives three entries per list, for
                                    // example ids "0", "101", "102", where position 2 selects
                                    // "102".
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        areaNames.add(temp.getString("Name"));
                                        areaIds.add(temp.getString("Id"));
                                    }
                                    // Setting the adapter shows the placeholder; the add dialog
                                    // never preselects an area, so the user has to pick one.
                                    populateAreaSpinner();
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: message only, area spinner left empty.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: the blocking retry dialog used throughout, retrying loadAreas.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Retries the area request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadAreas();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * loads the list of cities
         */
        private void loadCities(){
            // Fetches the cities of selectedDistrictId, which the district listener sets just
            // before the call.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // buildDistrictRequest wraps the district id for the citiesByDistrictId endpoint; the
            // reply's list is under Cities.
            JsonObject jsonObject=request.buildDistrictRequest(loginId,lastLoginTime,selectedDistrictId);
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.citiesByDistrictId,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the city load; every alert retries loadCities or closes the
                // task.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Progress hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Timeout first, since it is also an IOException.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry asks again for the selected district's cities.
                                loadCities();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadCities();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadCities();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadCities();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the city load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            if(res.getBoolean("IsValid")) {
                                // Outer IsValid, inner IsAuthorisedUser.
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // Fresh city lists with the placeholder first;
                                    // cityIds.get(position) in the city listener depends on this
                                    // alignment.
                                    cityNames = new ArrayList<>();
                                    cityIds = new ArrayList<>();
                                    // Cities is read as text and parsed; a failure leaves the new,
                                    // empty lists assigned.
                                    JSONArray jsonArray=new JSONArray(res.getString("Cities"));
                                    cityNames.add(getString(R.string.select_city_field));
                                    cityIds.add("0");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        cityNames.add(temp.getString("Name"));
                                        cityIds.add(temp.getString("Id"));
                                    }
                                    // The add dialog shows the placeholder city; picking a real
                                    // one triggers the area load.
                                    populateCitySpinner();
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: message only.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, retrying loadCities.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }

                // Retries the city request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadCities();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * loads the list of districts
         */
        private void loadDistricts(){
            // Unlike the filter dialog, the add dialog always asks for one state's districts,
            // using selectedStateId set by the state listener.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // buildStateRequest wraps the state id for districtsByStateId; the reply's list is
            // under Districts.
            JsonObject jsonObject=request.buildStateRequest(loginId,lastLoginTime,selectedStateId);
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.districtsByStateId,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the add dialog's district load.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Progress hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same four-way classification as the other loaders.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry asks again for the selected state's districts.
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the add dialog's district load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // Fresh district lists; they also replace what the filter
                                    // dialog last loaded, since all dialogs share these fields.
                                    districtNames = new ArrayList<>();
                                    districtIds = new ArrayList<>();
                                    // Districts is read as text and parsed.
                                    JSONArray jsonArray=new JSONArray(res.getString("Districts"));
                                    districtNames.add(getString(R.string.select_district_field));
                                    districtIds.add("0");
                                    // Each district's Name and Id go to the same index after the
                                    // placeholder.
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        districtNames.add(temp.getString("Name"));
                                        districtIds.add(temp.getString("Id"));
                                    }
                                    // No preselection here; the district spinner opens at the
                                    // placeholder.
                                    populateDistrictSpinner();
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: message only.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, retrying loadDistricts.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Retries the district request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadDistricts();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * loads the list of states
         */
        private void loadStates(){
            // Called once from onCreate; the reply fills the state spinner and, unlike the filter
            // dialog, does not go on to load districts, which wait for a state choice.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // buildBalanceRequest supplies just the session fields, which is all the states
            // endpoint receives.
            JsonObject jsonObject=request.buildBalanceRequest(loginId,lastLoginTime);
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.states,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the add dialog's state load.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Progress hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same four-way classification, retrying loadStates.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry asks for the states again and closes the alert.
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the add dialog's state load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // State lists rebuilt with the placeholder first, shared with
                                    // the other dialogs.
                                    stateNames = new ArrayList<>();
                                    stateIds = new ArrayList<>();
                                    // States is read as text and parsed; a failure leaves empty
                                    // lists.
                                    JSONArray jsonArray=new JSONArray(res.getString("States"));
                                    stateNames.add(getString(R.string.select_state_field));
                                    stateIds.add("0");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        stateNames.add(temp.getString("Name"));
                                        stateIds.add(temp.getString("Id"));
                                    }
                                    // Fills the spinner without selecting any state.
                                    populateStateSpinner();
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: message only, no states to choose.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, retrying loadStates.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Retries the state request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadStates();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateStateSpinner() {
            // No preselection: the add dialog always opens at the placeholder, so the user must
            // pick a state before any district list is fetched.
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, stateNames);
            stateSpinner.setAdapter(stateAdapter);
        }

        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateDistrictSpinner() {
            // Shows the chosen state's districts starting at the placeholder.
            ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, districtNames);
            districtSpinner.setAdapter(districtAdapter);
        }

        /**
         * validates the inputs
         */
        private void validateAndSubmit() {
            // Text errors are reset first so a field corrected since the last attempt loses its
            // old error; email and mobile are not reset here.
            addressLine1Edit.setError(null);
            plantNameEdit.setError(null);
            personNameEdit.setError(null);
            // Every check runs even after one fails, so all errors show together. focusView ends
            // up as the last failing field in check order. cancel is set to true only in branches
            // that also set focusView, so requestFocus never sees null. Position 0 is the
            // placeholder and -1 a spinner whose list was removed and did not load again; both
            // mean nothing is chosen at that level.
            boolean cancel = false;
            View focusView = null;
            // A placeholder or missing state shows the error text at size 12 and marks the form as
            // not ready; a real state hides it.
            if (stateSpinner.getSelectedItemPosition() <= 0) {
                stateError.setVisibility(View.VISIBLE);
                stateError.setText(R.string.select_state);
                stateError.setTextSize(12);
                cancel = true;
                focusView=stateSpinner;
            } else if (stateSpinner.getSelectedItemPosition() >0) {
                stateError.setVisibility(View.GONE);
            }
            // District, city and area follow the same rule, so a spinner emptied by a failed load
            // also blocks the submit.
            if (districtSpinner.getSelectedItemPosition() <= 0) {
                districtError.setVisibility(View.VISIBLE);
                districtError.setText(R.string.select_district);
                districtError.setTextSize(12);
                cancel = true;
                focusView=districtSpinner;
            } else if (districtSpinner.getSelectedItemPosition() >0) {
                districtError.setVisibility(View.GONE);
            }
            if (citySpinner.getSelectedItemPosition() <= 0) {
                cityError.setVisibility(View.VISIBLE);
                cityError.setText(R.string.select_city);
                cityError.setTextSize(12);
                cancel = true;
                focusView=citySpinner;
            } else if (citySpinner.getSelectedItemPosition() >0) {
                cityError.setVisibility(View.GONE);
            }
            if (areaSpinner.getSelectedItemPosition() <= 0) {
                areaError.setVisibility(View.VISIBLE);
                areaError.setText(R.string.select_area);
                areaError.setTextSize(12);
                cancel = true;
                focusView=areaSpinner;
            } else if (areaSpinner.getSelectedItemPosition() >0) {
                areaError.setVisibility(View.GONE);
            }
            // Emptiness is tested on trimmed text; the pattern below is matched against the
            // untrimmed text.
            if (TextUtils.isEmpty(plantNameEdit.getText().toString().trim())) {
                plantNameEdit.setError(getText(R.string.provide_plant_name));
                plantNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = plantNameEdit;
                cancel = true;
            } else if (!plantNameEdit.getText().toString().matches("^[A-Za-z0-9? ,_-]+${5,100}")) {
                plantNameEdit.setError(getString(R.string.valid_plant_name));
                plantNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = plantNameEdit;
                cancel = true;
            }
            // The contact person's name follows the same two steps: required, then the same
            // character rule.
            if (TextUtils.isEmpty(personNameEdit.getText().toString().trim())) {
                personNameEdit.setError(getText(R.string.provide_plant_person_name));
                personNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = personNameEdit;
                cancel = true;
            } else if (!personNameEdit.getText().toString().matches("^[A-Za-z0-9? ,_-]+${2,30}")) {
                personNameEdit.setError(getString(R.string.valid_plant_person_name));
                personNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = personNameEdit;
                cancel = true;
            }
            if (TextUtils.isEmpty(addressLine1Edit.getText().toString().trim())) {
                addressLine1Edit.setError(getText(R.string.provide_address));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = addressLine1Edit;
                cancel = true;
            }else if (addressLine1Edit.getText().toString().trim().length() < 2) {
                addressLine1Edit.setError(getText(R.string.address_line_alphabet));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = addressLine1Edit;
                cancel = true;
            }
            // Email is optional, so an empty field passes. A field holding only spaces is not
            // empty, yet its trimmed form "" does not match, so it is flagged.
            if ((!emailEdit.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-z]+.[a-z]+"))&&!TextUtils.isEmpty(emailEdit.getText().toString())) {
                emailEdit.setError(getString(R.string.invalid_email));
                emailEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = emailEdit;
                cancel = true;
            }
            // Mobile must be ten digits starting with 6 to 9, matched on the untrimmed text:
            // "9876543210" passes, "5876543210" fails on its first digit, and " 9876543210" fails
            // on the leading space although the empty check trims.
            if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                mobileEdit.setError(getString(R.string.provide_mobile_no));
                focusView = mobileEdit;
                cancel = true;
            } else if (!mobileEdit.getText().toString().matches("^[6-9][0-9]{9}")) {
                mobileEdit.setError(getString(R.string.mobile_no_characters));
                focusView = mobileEdit;
                cancel = true;
            }
            // Focus moves to the last failing field; only a form with no errors is sent.
            if (cancel) {
                focusView.requestFocus();
            } else {
                submitPlant();
            }
        }

        /**
         * submits the entered inputs to the server
         */
        private void submitPlant() {
            // Sends a new plant with id 0 to addVendorPlant, the same endpoint and request shape
            // the edit dialog uses with the stored plant id.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            String plantName=plantNameEdit.getText().toString().trim();
            String personName=personNameEdit.getText().toString().trim();
            String email=emailEdit.getText().toString().trim();
            String mobileNo=mobileEdit.getText().toString().trim();
            String description=descriptionEdit.getText().toString().trim();
            String addressLine1=addressLine1Edit.getText().toString().trim();
            String addressLine2=addressLine2Edit.getText().toString().trim();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // selectedAreaId is the only location sent; the state, district and city ids only
            // drive the spinners. isActive comes from the status spinner.
            JsonObject jsonObject=request.buildPlantRequest(loginId, lastLoginTime, 0, plantName, personName, email, mobileNo, isActive, description,addressLine1, addressLine2, selectedAreaId);
            // Each call, retries included, rebuilds the request from the dialog's current inputs.
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.addVendorPlant,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the add submit; every alert resubmits or closes the task.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Progress hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same four-way classification as the loaders.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry resends with the inputs as they are now, without
                                // validating them again.
                                submitPlant();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPlant();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPlant();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPlant();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the add submit.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            // IsValid, then IsAuthorisedUser, then IsSaved decide the outcome.
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // On IsSaved the list reloads and the dialog closes; otherwise
                                    // the message shows and the dialog stays open with its inputs
                                    // for another try.
                                    if (res.getBoolean("IsSaved")){
                                        Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                        // onRefresh is the fragment's method, reached through the
                                        // enclosing instance, not a member of the dialog.
                                        onRefresh();
                                        dismiss();
                                    }
                                    else{
                                        Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: the message shows and the dialog stays open.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed; the dialog stays open.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, resubmitting the current inputs.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Resubmits, then dismisses the error dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    submitPlant();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * focus listener for address line
         */
        private void onAddressFocusChange(View view, boolean hasFocus) {
            // Runs only when the field loses focus and applies the same two rules as the submit
            // check, without blocking submission.
            if (!hasFocus) {
                if (TextUtils.isEmpty(addressLine1Edit.getText().toString().trim())) {
                    addressLine1Edit.setError(getString(R.string.provide_address));
                    addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (addressLine1Edit.getText().toString().trim().length() < 2) {
                    addressLine1Edit.setError(getString(R.string.address_line_alphabet));
                    addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * focus listener for mobile number
         */
        private void onMobileFocusChange(View view, boolean hasFocus) {
            // Same pattern as the submit check, still on untrimmed text, but this uses the
            // invalid_mobile_no message where submit uses mobile_no_characters.
            if (!hasFocus) {
                if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                    mobileEdit.setError(getString(R.string.provide_mobile_no));
                    mobileEdit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!mobileEdit.getText().toString().matches("^[6-9][0-9]{9}")) {
                    mobileEdit.setError(getString(R.string.invalid_mobile_no));
                    mobileEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * focus listener for email field
         */
        private void onEmailFocusChange(View view, boolean hasFocus) {
            // Same optional-email rule as validateAndSubmit, shown as soon as the field loses
            // focus.
            if (!hasFocus) {
                if ((!emailEdit.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-z]+.[a-z]+"))&&!TextUtils.isEmpty(emailEdit.getText().toString())) {
                    emailEdit.setError(getString(R.string.invalid_email));
                    emailEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }
        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateAreaSpinner() {
            // Filled from a fresh area reply and left at the placeholder.
            ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, areaNames);
            areaSpinner.setAdapter(areaAdapter);
        }

        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateCitySpinner() {
            // Filled from a fresh city reply and left at the placeholder.
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
            citySpinner.setAdapter(cityAdapter);
        }
    }

    /**
     * dialog class to edit plant values
     */
    @SuppressLint("SetTextI18n")
    private class EditPlantDialog extends Dialog {
        /**
         * Reads the plant chosen in openEditPlant from AppUtil.prefs, prefills every input and
         * walks the location cascade down to the stored area; only its submit button is wired.
         */
        Button submitButton;
        TextView stateError, districtError, cityError, areaError, statusError;
        Spinner stateSpinner, districtSpinner, citySpinner, areaSpinner, statusSpinner;
        MaterialEditText plantNameEdit,personNameEdit,mobileEdit,descriptionEdit,emailEdit,addressLine1Edit,addressLine2Edit;
        /**
         * Server id of the plant, kept as text from prefs and parsed back to a number in
         * submitPlant.
         */
        String plantId;
        /**
         * Set only by the status spinner listener, from the position onCreate selects before
         * attaching it.
         */
        boolean isActive=false;
        Context context;

        public EditPlantDialog(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_manufacturing_plant);
            // These reads depend on openEditPlant having stored this plant's values just before
            // show().
            String currentPlantName=AppUtil.prefs.getPlantName();
            String currentPersonName = AppUtil.prefs.getPlantPersonName();
            String currentMobile = AppUtil.prefs.getMobileNumber();
            String currentEmail = AppUtil.prefs.getEmailId();
            String currentAddressLine1 = AppUtil.prefs.getAddressLine1();
            String currentAddressLine2 = AppUtil.prefs.getAddressLine2();
            String currentDescription=AppUtil.prefs.getDescription();
            // The static selected ids are overwritten with the stored plant's location; the
            // populate methods use them to preselect each spinner as its list arrives.
            selectedAreaId = String.valueOf(AppUtil.prefs.getAreaId());
            selectedDistrictId = String.valueOf(AppUtil.prefs.getDistrictId());
            selectedCityId = String.valueOf(AppUtil.prefs.getCityId());
            selectedStateId = String.valueOf(AppUtil.prefs.getStateId());
            plantId = String.valueOf(AppUtil.prefs.getPlantId());
            boolean status = AppUtil.prefs.getStatus();
            stateSpinner=findViewById(R.id.state_spinner);
            stateError=findViewById(R.id.state_error);
            districtSpinner=findViewById(R.id.district_spinner);
            districtError=findViewById(R.id.districtError);
            citySpinner=findViewById(R.id.city_spinner);
            cityError=findViewById(R.id.cityError);
            areaSpinner=findViewById(R.id.area_spinner);
            areaError=findViewById(R.id.areaError);
            statusSpinner=findViewById(R.id.status_spinner);
            statusError=findViewById(R.id.statusError);
            plantNameEdit=findViewById(R.id.plant_name_edit);
            personNameEdit=findViewById(R.id.plant_person_name_edit);
            mobileEdit=findViewById(R.id.mobile_no_edit);
            descriptionEdit=findViewById(R.id.description_edit);
            emailEdit=findViewById(R.id.email_id_edit);
            addressLine1Edit=findViewById(R.id.address_line1_edit);
            addressLine2Edit=findViewById(R.id.address_line2_edit);

            // Each prefilled field puts its cursor at the end of its text.
            plantNameEdit.setText(currentPlantName);
            plantNameEdit.setSelection(plantNameEdit.getText().length());
            personNameEdit.setText(currentPersonName);
            personNameEdit.setSelection(personNameEdit.getText().length());
            mobileEdit.setText(currentMobile);
            mobileEdit.setSelection(mobileEdit.getText().length());
            emailEdit.setText(currentEmail);
            emailEdit.setSelection(emailEdit.getText().length());
            descriptionEdit.setText(currentDescription);
            descriptionEdit.setSelection(descriptionEdit.getText().length());
            addressLine1Edit.setText(currentAddressLine1);
            addressLine1Edit.setSelection(addressLine1Edit.getText().length());
            if(currentAddressLine2!=null&&!currentAddressLine2.isEmpty()&&!currentAddressLine2.equals("null")) {
                addressLine2Edit.setText(currentAddressLine2);
                addressLine2Edit.setSelection(addressLine2Edit.getText().length());
            }
            else{
                addressLine2Edit.setText("");
            }

            // Focus checks only show errors; of these fields only the two address lines can also
            // block the submit.
            addressLine1Edit.setOnFocusChangeListener((view, hasFocus) -> onAddressFocusChange(view, hasFocus));

            addressLine2Edit.setOnFocusChangeListener((view, hasFocus) -> onAddress2FocusChange(view, hasFocus));

            mobileEdit.setOnFocusChangeListener((view, hasFocus) -> onMobileFocusChange(view, hasFocus));

            emailEdit.setOnFocusChangeListener((view, hasFocus) -> onEmailFocusChange(view, hasFocus));

            // Starts the cascade: states arrive, populateStateSpinner selects the stored state,
            // its listener loads districts, and so on down to the area; each step waits for the
            // previous reply.
            loadStates();
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position >0 ){
                        // When the prefilled state is selected, this writes back the same id it
                        // already held, so the cascade keeps the stored lower-level ids while it
                        // walks down. The lower spinners are emptied first, so a district list that
                        // fails to load leaves no district, city or area of another state to be
                        // submitted.
                        selectedStateId=stateIds.get(position);
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        loadDistricts();
                    }
                    else if(position ==0)
                    {
                        // Placeholder state: forgets district and city ids and empties those
                        // spinners; the area is left as it was, and validation still requires a
                        // real area.
                        selectedDistrictId="0";
                        selectedCityId="0";
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // When populateDistrictSpinner selects the stored district this writes back
                    // the same id and loadCities preselects the stored city; a district picked by
                    // hand starts a fresh city list.
                    if (position > 0) {
                        selectedDistrictId = districtIds.get(position);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        loadCities();
                    } else if (position == 0) {
                        // Placeholder district forgets the city id and empties only the city
                        // spinner.
                        selectedCityId="0";
                        citySpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The preselected stored city likewise writes back its own id and leads
                    // loadAreas to preselect the stored area.
                    if (position > 0) {
                        cityError.setVisibility(View.GONE);
                        selectedCityId = cityIds.get(position);
                        areaSpinner.setAdapter(null);
                        loadAreas();
                    } else if (position == 0){
                        // Placeholder city forgets the area id and empties the area spinner.
                        selectedAreaId="0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a real area is stored; the preselected stored area writes back the same
                    // id.
                    if(position >0 ){
                        areaError.setVisibility(View.GONE);
                        selectedAreaId=areaIds.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Status is restored by position before the listener is attached: 0 for active, 1 for
            // inactive, matching the listener below; a stored inactive plant opens at position 1.
            if(status)
            {
                statusSpinner.setSelection(0);
            }
            else{
                statusSpinner.setSelection(1);
            }

            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        isActive=true;
                    } else if (position == 1) {
                        isActive=false;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            submitButton = findViewById(R.id.buttonSubmit);
            // Submit is the only button wired in this dialog.
            submitButton.setOnClickListener((view) -> { onSubmitClick(view); });
        }

        /**
         * onclick of submit button
         */
        private void onSubmitClick(View view) {
            // All checks and the sending live in validateAndSubmit.
            validateAndSubmit();
        }

        /**
         * load the list of areas
         */
        private void loadAreas(){
            // Fetches the areas of selectedCityId; during the cascade that is the stored city,
            // later the one the user picks.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // buildCityRequest wraps the city id for areasByCityId.
            JsonObject jsonObject=request.buildCityRequest(loginId,lastLoginTime,selectedCityId);
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.areasByCityId,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the edit dialog's area load.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Progress hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same four-way classification, retrying loadAreas.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry asks again for the selected city's areas.
                                loadAreas();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadAreas();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadAreas();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadAreas();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the edit dialog's area load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // Fresh area lists with the placeholder first, so the stored
                                    // area id can be found by indexOf.
                                    areaNames = new ArrayList<>();
                                    areaIds = new ArrayList<>();
                                    // Areas is read as text and parsed; a failure leaves empty
                                    // lists.
                                    JSONArray jsonArray=new JSONArray(res.getString("Areas"));
                                    areaNames.add(getString(R.string.select_area_field));
                                    areaIds.add("0");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        areaNames.add(temp.getString("Name"));
                                        areaIds.add(temp.getString("Id"));
                                    }
                                    // Fills the spinner and preselects the stored or last chosen
                                    // area.
                                    populateAreaSpinner();
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: message only.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, retrying loadAreas.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Retries the area request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadAreas();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * load the list of cities
         */
        private void loadCities(){
            // Fetches the cities of selectedDistrictId, the stored district during the cascade.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // buildDistrictRequest wraps the district id for citiesByDistrictId.
            JsonObject jsonObject=request.buildDistrictRequest(loginId,lastLoginTime,selectedDistrictId);
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.citiesByDistrictId,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the edit dialog's city load.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Progress hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same four-way classification, retrying loadCities.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry asks again for the selected district's cities.
                                loadCities();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadCities();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadCities();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadCities();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the edit dialog's city load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // Fresh city lists with the placeholder first.
                                    cityNames = new ArrayList<>();
                                    cityIds = new ArrayList<>();
                                    // Cities is read as text and parsed; a failure leaves empty
                                    // lists.
                                    JSONArray jsonArray=new JSONArray(res.getString("Cities"));
                                    cityNames.add(getString(R.string.select_city_field));
                                    cityIds.add("0");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        cityNames.add(temp.getString("Name"));
                                        cityIds.add(temp.getString("Id"));
                                    }
                                    // Fills the spinner and preselects the stored city, which
                                    // continues the cascade to the areas.
                                    populateCitySpinner();
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: message only; the cascade stops here.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, retrying loadCities.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }

                // Retries the city request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadCities();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * load the list of districts
         */
        private void loadDistricts(){
            // Always one state's districts, using selectedStateId; at first that is the stored
            // state written by onCreate.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // buildStateRequest wraps the state id for districtsByStateId.
            JsonObject jsonObject=request.buildStateRequest(loginId,lastLoginTime,selectedStateId);
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.districtsByStateId,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the edit dialog's district load.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Progress hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same four-way classification, retrying loadDistricts.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry asks again for the selected state's districts.
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDistricts();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the edit dialog's district load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // Fresh district lists with the placeholder first.
                                    districtNames = new ArrayList<>();
                                    districtIds = new ArrayList<>();
                                    // Districts is read as text and parsed; a failure leaves empty
                                    // lists.
                                    JSONArray jsonArray=new JSONArray(res.getString("Districts"));
                                    districtNames.add(getString(R.string.select_district_field));
                                    districtIds.add("0");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        districtNames.add(temp.getString("Name"));
                                        districtIds.add(temp.getString("Id"));
                                    }
                                    // Fills the spinner and preselects the stored district,
                                    // continuing the cascade.
                                    populateDistrictSpinner();
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: message only; the cascade stops here.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, retrying loadDistricts.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Retries the district request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadDistricts();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * load the list of states
         */
        private void loadStates(){
            // Called once from onCreate to start the cascade; the reply fills and preselects the
            // state spinner.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // Only the session fields are sent for the state list.
            JsonObject jsonObject=request.buildBalanceRequest(loginId,lastLoginTime);
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.states,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the edit dialog's state load.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Progress hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same four-way classification, retrying loadStates.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry asks for the states again and closes the alert.
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadStates();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the edit dialog's state load.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // State lists rebuilt with the placeholder first, shared with
                                    // the other dialogs.
                                    stateNames = new ArrayList<>();
                                    stateIds = new ArrayList<>();
                                    // States is read as text and parsed; a failure leaves empty
                                    // lists.
                                    JSONArray jsonArray=new JSONArray(res.getString("States"));
                                    stateNames.add(getString(R.string.select_state_field));
                                    stateIds.add("0");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject temp=jsonArray.getJSONObject(i);
                                        stateNames.add(temp.getString("Name"));
                                        stateIds.add(temp.getString("Id"));
                                    }
                                    // Fills the spinner and preselects the stored state, which
                                    // starts the district load.
                                    populateStateSpinner();
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: message only; no cascade follows.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, retrying loadStates.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Retries the state request, then dismisses the dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    loadStates();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateStateSpinner() {
            // Unlike the add dialog, this preselects selectedStateId when it is set; a null or "0"
            // id leaves the placeholder, and indexOf returns -1 when the stored id is not among
            // the loaded states. With stateIds ["0","12","15"] and a stored "12", the spinner
            // opens at index 1.
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, stateNames);
            stateSpinner.setAdapter(stateAdapter);
            if(selectedStateId!=null&&!selectedStateId.equals("0")){
                stateSpinner.setSelection(stateIds.indexOf(selectedStateId));
            }
        }

        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateDistrictSpinner() {
            // Preselects the stored district the same way; that selection reaches the district
            // listener, which loads the district's cities.
            ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, districtNames);
            districtSpinner.setAdapter(districtAdapter);
            if(selectedDistrictId!=null&&!selectedDistrictId.equals("0")){
                districtSpinner.setSelection(districtIds.indexOf(selectedDistrictId));
            }
        }

        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateCitySpinner() {
            // Preselects the stored city, whose listener then loads its areas.
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
            citySpinner.setAdapter(cityAdapter);
            if(selectedCityId!=null&&!selectedCityId.equals("0")){
                citySpinner.setSelection(cityIds.indexOf(selectedCityId));
            }
        }

        /**
         * if the list already exists simply populate the list to spinner
         */
        private void populateAreaSpinner() {
            // Last step of the cascade: selects the stored area, whose listener writes back the
            // same id.
            ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, areaNames);
            areaSpinner.setAdapter(areaAdapter);
            if(selectedAreaId!=null&&!selectedAreaId.equals("0")){
                areaSpinner.setSelection(areaIds.indexOf(selectedAreaId));
            }
        }

        /**
         * validation of the inputs
         */
        private void validateAndSubmit() {
            // Only the location spinners and the address lines can block this submission. Name,
            // mobile and email are checked only by the focus listeners, which show errors without
            // stopping submitPlant. A location spinner at position 0 (placeholder) or -1 (its list
            // was removed and did not load again) counts as not chosen.
            addressLine1Edit.setError(null);
            boolean cancel = false;
            View focusView = null;
            // State, district, city and area each need a real entry: position 0 or -1 shows the
            // level's error at size 12 and blocks the submit.
            if (stateSpinner.getSelectedItemPosition() <= 0) {
                stateError.setVisibility(View.VISIBLE);
                stateError.setText(R.string.select_state);
                stateError.setTextSize(12);
                cancel = true;
                focusView=stateSpinner;
            } else if (stateSpinner.getSelectedItemPosition() >0){
                stateError.setVisibility(View.GONE);
            }
            if (districtSpinner.getSelectedItemPosition() <= 0) {
                districtError.setVisibility(View.VISIBLE);
                districtError.setText(R.string.select_district);
                districtError.setTextSize(12);
                cancel = true;
                focusView=districtSpinner;
            } else if (districtSpinner.getSelectedItemPosition() >0){
                districtError.setVisibility(View.GONE);
            }
            if (citySpinner.getSelectedItemPosition() <= 0) {
                cityError.setVisibility(View.VISIBLE);
                cityError.setText(R.string.select_city);
                cityError.setTextSize(12);
                cancel = true;
                focusView=citySpinner;
            } else if (citySpinner.getSelectedItemPosition() >0){
                cityError.setVisibility(View.GONE);
            }
            if (areaSpinner.getSelectedItemPosition() <= 0) {
                areaError.setVisibility(View.VISIBLE);
                areaError.setText(R.string.select_area);
                areaError.setTextSize(12);
                cancel = true;
                focusView=areaSpinner;
            } else if (areaSpinner.getSelectedItemPosition() >0){
                areaError.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(addressLine1Edit.getText().toString().trim())) {
                addressLine1Edit.setError(getText(R.string.provide_address));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = addressLine1Edit;
                cancel = true;
            }else if (addressLine1Edit.getText().toString().trim().length() < 2) {
                addressLine1Edit.setError(getText(R.string.address_line_alphabet));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = addressLine1Edit;
                cancel = true;
            }
            if (!TextUtils.isEmpty(addressLine2Edit.getText().toString().trim())&& addressLine2Edit.getText().toString().trim().length() < 2) {
                addressLine2Edit.setError(getText(R.string.address_line_alphabet));
                addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = addressLine2Edit;
                cancel = true;
            }
            // Focus goes to the last failing field in check order; otherwise the edit is sent.
            if (cancel) {
                focusView.requestFocus();
            } else {
                submitPlant();
            }
        }

        /**
         * submit the inputs to the server
         */
        private void submitPlant() {
            // Sends the edited plant under its stored id to addVendorPlant, the endpoint the add
            // dialog uses with id 0.
            if(progressDialog==null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()){
                progressDialog.show();
            }
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            // Name, person, mobile and email are sent trimmed, without the pattern checks the add
            // dialog applies on submit.
            String plantName=plantNameEdit.getText().toString().trim();
            String personName=personNameEdit.getText().toString().trim();
            String mobileNo=mobileEdit.getText().toString().trim();
            String email=emailEdit.getText().toString().trim();
            String description=descriptionEdit.getText().toString().trim();
            String addressLine1=addressLine1Edit.getText().toString().trim();
            String addressLine2=addressLine2Edit.getText().toString().trim();
            ApiRequestBuilder request=new ApiRequestBuilder();
            // Integer.parseInt turns the stored id text back into a number and throws
            // NumberFormatException if that text is not a whole number.
            JsonObject jsonObject=request.buildPlantRequest(loginId, lastLoginTime, Integer.parseInt(plantId), plantName, personName, email, mobileNo, isActive, description, addressLine1, addressLine2, selectedAreaId);
            Call<JsonObject> call=ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.addVendorPlant,jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                // Failure path of the edit submit; every alert resubmits or closes the task.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Progress hidden before the failure is classified.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same four-way classification as the loaders.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retry resends with the current inputs, without validating them
                                // again.
                                submitPlant();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPlant();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPlant();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Unknown failures are printed and shown with their localized message.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveText(activity.getString(R.string.ok));
                        builder.setNegativeText(activity.getString(R.string.cancel));
                        builder.setShowCancel(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPlant();
                                builder.dismissAlert();
                            }
                        });
                        builder.show();
                    }
                }

                // Reply path of the edit submit.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress hidden first for every status.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObject=response.body();
                    JSONObject res;
                    // Only a 200 reply is decrypted.
                    if(response.code()==200) {
                        try {
                            res = new ApiRequestBuilder().decryptResponse(jsonObject);
                            // IsValid, then IsAuthorisedUser, then IsSaved decide the outcome.
                            if(res.getBoolean("IsValid")) {
                                if(res.getBoolean("IsAuthorisedUser")) {
                                    // On IsSaved the fragment list reloads and the dialog closes;
                                    // otherwise it stays open with the message shown.
                                    if (res.getBoolean("IsSaved")){
                                        Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                        // onRefresh is the fragment's method; it clears plants and
                                        // refetches the whole list.
                                        onRefresh();
                                        dismiss();
                                    }
                                    else{
                                        Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else{
                                    // Unauthorised session: log out, show the message, close the
                                    // task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                            else{
                                // Invalid reply: the message shows and the dialog stays open.
                                Toast.makeText(activity,res.getString("Message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed; the dialog stays open.
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Non-200: blocking retry dialog, resubmitting the current inputs.
                        Dialog dialog=new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView info=dialog.findViewById(R.id.dialog_info);
                        TextView header=dialog.findViewById(R.id.header);
                        header.setText(response.message()+" - "+response.code());
                        info.setText(activity.getString(R.string.error_msg));
                        Button ok=dialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener((View v) -> {
                            onRetry(dialog,v);
                        });
                        Button cancel=dialog.findViewById(R.id.dialog_cancel);
                        cancel.setOnClickListener((View v)->{
                            onExit(v);
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // Resubmits, then dismisses the error dialog.
                private void onRetry(Dialog dialog,View v)
                {
                    submitPlant();
                    dialog.dismiss();
                }
                // Exit closes the task.
                private void onExit(View v)
                {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * focus listener for address line
         */
        private void onAddressFocusChange(View view, boolean hasFocus) {
            // Same two rules as the submit check, shown as soon as the field loses focus.
            if (!hasFocus) {
                if (TextUtils.isEmpty(addressLine1Edit.getText().toString().trim())) {
                    addressLine1Edit.setError(getString(R.string.provide_address));
                    addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (addressLine1Edit.getText().toString().trim().length() < 2) {
                    addressLine1Edit.setError(getString(R.string.address_line_alphabet));
                    addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * focus listener for second address
         */
        private void onAddress2FocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (!TextUtils.isEmpty(addressLine2Edit.getText().toString().trim())&&addressLine2Edit.getText().toString().trim().length() < 2) {
                    addressLine2Edit.setError(getString(R.string.address_alphabet));
                    addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * focus listener for mobile number
         */
        private void onMobileFocusChange(View view, boolean hasFocus) {
            // Unlike the add dialog, this trims before matching, so " 9876543210" passes here; the
            // result is only shown and never blocks the submit.
            if (!hasFocus) {
                if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                    mobileEdit.setError(getString(R.string.provide_mobile_no));
                    mobileEdit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!mobileEdit.getText().toString().trim().matches("^[6-9][0-9]{9}")) {
                    mobileEdit.setError(getString(R.string.invalid_mobile_no));
                    mobileEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * focus listener for email field
         */
        private void onEmailFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                if ((!emailEdit.getText().toString().matches("[a-zA-Z0-9._-]+@[a-z]+.[a-z]+")&&(!TextUtils.isEmpty(emailEdit.getText().toString())))) {
                    emailEdit.setError(getString(R.string.invalid_email));
                    emailEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }
    }
}
