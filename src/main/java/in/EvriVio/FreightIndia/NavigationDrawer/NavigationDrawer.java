package in.EvriVio.FreightIndia.NavigationDrawer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.auth.ui.EWayBillDashboardFragment;
import app.broker.BookingAgentFragment;
import app.broker.BrokerFragment;
import app.broker.ContactUsFragment;
import app.broker.CustomerProfileFragment;
import app.broker.DashboardFragment;
import app.broker.CustomerDashboardFragment;
import app.broker.InviteFriendsFragment;
import app.broker.LiveLocationTabsFragment;
import app.broker.ManageAddressFragment;
import app.broker.ManagePackageRequestFragment;
import app.broker.ManagePlantFragment;
import app.broker.SettingsFragment;
import app.broker.TransporterAssignFragment;
import app.broker.TransporterProfileFragment;
import app.broker.VendorProfileFragment;
import app.session.PrefsManager;

import in.EvriVio.FreightIndia.Activity.AcceptQuotationNotification;
import in.EvriVio.FreightIndia.Activity.AddLoadPostNotification;
import in.EvriVio.FreightIndia.Activity.ManageCreditBasedPackages;
import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.ManageWallet.ManageRechargeRequest;
import in.EvriVio.FreightIndia.ManageWallet.ManageWalletTransactions;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.BookingHistory;
import in.EvriVio.FreightIndia.fragments.ChangePassword;
import in.EvriVio.FreightIndia.fragments.ManageFreight;
import in.EvriVio.FreightIndia.fragments.ManageTruck;
import in.EvriVio.FreightIndia.fragments.ManageTruckDocuments;
import in.EvriVio.FreightIndia.fragments.MyVendorPurchaseOrder;

/**
 * The main screen, opened by LoginActivity (extra ID, the mobile number typed) and Splash (extras
 * LoadPostId and NotificationFor from a push notification). It shows the dashboard of the user's
 * role in content_frame under the toolbar tool_bar, and its menu opens the screens that nothing
 * else starts, the e-mail update and the E-Way Bill company registration, and logout.
 */
public class NavigationDrawer extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /** Shared by the drawer's requests and their callbacks (this folder's listeners). */
    ProgressDialog progressDialog;
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    /**
     * The dashboard of a role (MemberRoleId; vendors are role 2 with IsVendor). Role 4 (customer)
     * gets app/broker/CustomerDashboardFragment, role 2 app/auth/ui/EWayBillDashboardFragment, a vendor
     * app/broker/DashboardFragment and any other role app/broker/BookingAgentFragment.
     */
    Fragment dashboardFor(int roleId, boolean isVendor) {
        switch (roleId) {
            case 4:
                return new CustomerDashboardFragment();
            case 2:
                return isVendor ? new DashboardFragment() : new EWayBillDashboardFragment();
            default:
                return new BookingAgentFragment();
        }
    }

    /**
     * The menu: item -> screen. Add one case (and one item in menu/navigation_drawer_menu.xml, in
     * the group of the roles that see it) for each screen as it comes into the build.
     */
    void openScreen(int itemId) {
        switch (itemId) {
            case R.id.nav_home:
                showDashboard();
                break;
            case R.id.nav_wallet:
                startActivity(new Intent(this, ManageWalletTransactions.class));
                break;
            case R.id.nav_recharge_requests:
                startActivity(new Intent(this, ManageRechargeRequest.class));
                break;
            case R.id.nav_credit_packages:
                startActivity(new Intent(this, ManageCreditBasedPackages.class));
                break;
            case R.id.nav_subscription_packages:
                startActivity(new Intent(this, ManageSubscriptionPackages.class));
                break;
            case R.id.nav_package_requests:
                showFragment(new ManagePackageRequestFragment());
                break;
            case R.id.nav_invite_friends:
                showFragment(new InviteFriendsFragment());
                break;
            case R.id.nav_settings:
                showFragment(new SettingsFragment());
                break;
            case R.id.nav_contact_us:
                showFragment(new ContactUsFragment());
                break;
            case R.id.nav_customer_profile:
                showFragment(new CustomerProfileFragment());
                break;
            case R.id.nav_assign_transporter:
                showFragment(new TransporterAssignFragment());
                break;
            case R.id.nav_manage_freight:
                showFragment(new ManageFreight());
                break;
            case R.id.nav_booking_history:
                showFragment(new BookingHistory());
                break;
            case R.id.nav_transporter_profile:
                showFragment(new TransporterProfileFragment());
                break;
            case R.id.nav_manage_address:
                showFragment(new ManageAddressFragment());
                break;
            case R.id.nav_broker:
                showFragment(new BrokerFragment());
                break;
            case R.id.nav_manage_truck:
                showFragment(new ManageTruck());
                break;
            case R.id.nav_truck_documents:
                showFragment(new ManageTruckDocuments());
                break;
            case R.id.nav_live_location:
                showFragment(new LiveLocationTabsFragment());
                break;
            case R.id.nav_vendor_profile:
                showFragment(new VendorProfileFragment());
                break;
            case R.id.nav_manage_plant:
                showFragment(new ManagePlantFragment());
                break;
            case R.id.nav_purchase_orders:
                showFragment(new MyVendorPurchaseOrder());
                break;
            case R.id.nav_kyc_documents:
                AppUtil.openKycDocuments(this);
                break;
            case R.id.nav_update_email:
                showUpdateEmailDialog();
                break;
            case R.id.nav_change_password:
                startActivity(new Intent(this, ChangePassword.class));
                break;
            case R.id.nav_eway_company:
                showEwayCompanyDialog();
                break;
            case R.id.nav_logout:
                AppUtil.logoutUser(this);
                finishAffinity();
                break;
        }
    }

    /**
     * The screen a push notification asks for (NotificationFor, with LoadPostId); 0 is none. The
     * two screens that read a notification's load post: 1, a new load, Activity/AddLoadPostNotification
     * (it reads the id NotificationHelper stored, prefs.getNotificationLoadPostId); 2, an accepted
     * quotation, Activity/AcceptQuotationNotification (extra LoadPostId).
     */
    void openNotification(int notificationFor, int loadPostId) {
        switch (notificationFor) {
            case 1:
                startActivity(new Intent(this, AddLoadPostNotification.class));
                break;
            case 2:
                startActivity(new Intent(this, AcceptQuotationNotification.class).putExtra("LoadPostId", loadPostId));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.navigation_drawer);
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_menu, R.string.close_menu);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        int roleId = AppUtil.prefs.getRollId();
        navigationView.getMenu().setGroupVisible(R.id.group_customer, roleId == 4);
        navigationView.getMenu().setGroupVisible(R.id.group_transporter, roleId != 4); // transporters, vendors, agents
        navigationView.getMenu().setGroupVisible(R.id.group_vendor, AppUtil.prefs.getIsVendor());
        navigationView.getMenu().findItem(R.id.nav_transporter_profile).setVisible(roleId != 4 && !AppUtil.prefs.getIsVendor()); // a vendor's is nav_vendor_profile
        View header = navigationView.getHeaderView(0);
        String mobile = getIntent().getStringExtra("ID");
        ((TextView) header.findViewById(R.id.headerName)).setText(AppUtil.prefs.getFullName());
        ((TextView) header.findViewById(R.id.headerMobile)).setText(mobile != null ? mobile : AppUtil.prefs.getMobileNo());
        ((TextView) header.findViewById(R.id.headerEmail)).setText(AppUtil.prefs.getEmail());

        if (savedInstanceState == null) {
            showDashboard();
            openNotification(getIntent().getIntExtra("NotificationFor", 0), getIntent().getIntExtra("LoadPostId", 0));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        openScreen(item.getItemId());
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    void showDashboard() {
        setTitle(R.string.app_name);
        showFragment(dashboardFor(AppUtil.prefs.getRollId(), AppUtil.prefs.getIsVendor()));
    }

    void showFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Sends the new address; UpdateCallback stores it and recreates the screen, or shows the
     * server's refusal on the field. Its retry buttons call this again.
     */
    void requestEmailVerification(String email, MaterialEditText emailField) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();
        JsonObject request = new ApiRequestBuilder().buildEmailCheckRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime(), email);
        ApiService service = ApiClient.getInstance().createService(ApiService.class);
        service.post(ConfigForAPIURL.updateEmail, request).enqueue(new UpdateCallback(this, email, emailField));
    }

    private void showUpdateEmailDialog() {
        Dialog dialog = newDialog(R.layout.update_email_dialog);
        MaterialEditText emailField = dialog.findViewById(R.id.emailIdEdit);
        emailField.setText(AppUtil.prefs.getEmail());
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            String email = emailField.getText().toString().trim();
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError(getString(R.string.please_provide_valid_email_address));
            } else {
                requestEmailVerification(email, emailField);
            }
        });
        dialog.show();
    }

    /**
     * A user with an E-Way Bill user id adds a company to it (EwayRegisterClickListener, with the
     * terms to accept); one without registers the E-Way Bill login (EwayCompanyClickListener).
     */
    private void showEwayCompanyDialog() {
        String eWayBillUserId = AppUtil.prefs.getEWayBillUserId();
        boolean addCompany = eWayBillUserId != null && !eWayBillUserId.isEmpty() && !eWayBillUserId.equals("null");
        Dialog dialog = newDialog(addCompany ? R.layout.dialog_eway_add_company : R.layout.dialog_rigister_company);
        MaterialEditText userName = dialog.findViewById(R.id.userName);
        MaterialEditText password = dialog.findViewById(R.id.password);
        MaterialEditText gstNumber = dialog.findViewById(R.id.gstNumber);
        Button register = dialog.findViewById(R.id.btnRegister);
        if (addCompany) {
            register.setOnClickListener(new EwayRegisterClickListener(this, userName, password, gstNumber,
                    dialog.findViewById(R.id.termsError), (CheckBox) dialog.findViewById(R.id.termsCheckBox), dialog));
        } else {
            register.setOnClickListener(new EwayCompanyClickListener(this, userName, password, gstNumber, dialog));
        }
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private Dialog newDialog(int layoutId) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
