/*
 * Shows a screen with one switch whose value is kept in prefs as IsShowPref and sends every change
 * to the server. onCreateView seeds the switch from prefs and wires it to saveSetting, which shows
 * a blocking progress dialog and enqueues a request answered by SettingsSaveCallback. That
 * callback dismisses the dialog, and its retry listeners call saveSetting again.
 */
package app.broker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;

public class SettingsFragment extends Fragment {

    /**
     * Set in onCreateView; SettingsSaveCallback and its listeners use it for dialogs, toasts and
     * finishAffinity.
     */
    Activity activity = null;
    View rootView;
    Context context;
    Switch prefSwitch;
    /**
     * Created by the first saveSetting and reused afterwards; SettingsSaveCallback dismisses it.
     */
    ProgressDialog progressDialog;

    public SettingsFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.app_setting, container, false);

        activity = getActivity();
        // When setLocale returns false the switch is left unbound, so toggling it saves nothing.
        if (AppUtil.setLocale(requireActivity())) {
            activity.setTitle(getString(R.string.settings));
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            prefSwitch = rootView.findViewById(R.id.prefSwitch);
            boolean isShow = AppUtil.prefs.getIsShowPref();
            // Checked before the listener is attached, so restoring the saved value sends no
            // request.
            prefSwitch.setChecked(isShow);
            prefSwitch.setOnCheckedChangeListener((compoundButton, b) -> onSwitchChanged(compoundButton, b));
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    private void onSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        saveSetting(isChecked);
    }

    static {
        System.loadLibrary("native-lib");
    }

    final void saveSetting(boolean isChecked) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        // Not cancellable: it stays until SettingsSaveCallback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // requireActivity throws IllegalStateException if the fragment is detached; a finishing
        // activity skips showing the dialog.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String emailId = AppUtil.prefs.getLoginId();
        String apiKey = AppUtil.prefs.getLastLoginTime();
        JsonObject postObj = new ApiRequestBuilder().buildPreferredTransporterRequest(emailId, apiKey, isChecked);

        Call<JsonObject> call = ApiClient.getInstance()
                .createService(ApiService.class)
                .post(ConfigForAPIURL.addPrefTransporterShowData, postObj);
        call.enqueue(new SettingsSaveCallback(this, isChecked));
    }
}
