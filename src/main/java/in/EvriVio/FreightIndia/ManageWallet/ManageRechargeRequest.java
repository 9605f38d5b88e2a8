/*
 * Shows the user's wallet recharge requests in four tabs, each backed by its own fragment placed
 * in frameLayout. Selecting a tab creates a new fragment for that position and replaces the
 * current one. The tab layout is kept in a static field so that setTabLabel, which is static, can
 * change a tab's text from elsewhere once onCreate has run.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import in.EvriVio.FreightIndia.R;

public class ManageRechargeRequest extends AppCompatActivity {
    ImageButton backButton;
    Fragment currentFragment = null;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    FrameLayout fragmentContainer;
    /**
     * Static, so it points at the layout of the most recently created instance; setTabLabel needs
     * onCreate to have run first.
     */
    private static TabLayout tabLayout;
    /**
     * Indexed by tab position 0 to 3, in the same order as the fragments chosen in onTabSelected.
     */
    private static final int[] tabIcons = {
            R.drawable.submitted,
            R.drawable.approve,
            R.drawable.rejected,
            R.drawable.rechargedone
    };
    /**
     * Assumes the layout defines at least four tabs; a missing tab makes getTabAt return null and
     * the call throw.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_wallet_recharge_request);
        backButton = (ImageButton) findViewById(R.id.btnBackImage);
        backButton.setOnClickListener((ManageRechargeRequest.this::onBackClicked));
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        fragmentContainer = (FrameLayout) findViewById(R.id.frameLayout);
        setupTabIcons();
        // The first tab's fragment is shown directly, because the listener is attached afterwards
        // and does not fire for the tab that starts out selected.
        currentFragment = new WalletRechargeRequestSubmited();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, currentFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new fragment instance is created on every selection, so each tab reloads its
                // content; reselecting a tab does nothing.
                switch (tab.getPosition()) {
                    case 0:
                        currentFragment = new WalletRechargeRequestSubmited();
                        break;
                    case 1:
                        currentFragment = new WalletRechargeRequestApproved();
                        break;
                    case 2:
                        currentFragment = new WalletRechargeRequestRejected();
                        break;
                    case 3:
                        currentFragment = new WalletRechargeRequestRechargeDone();
                        break;
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, currentFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
    private void onBackClicked(View view) {
        finish();
    }
    /**
     * Reapplies the icon together with the label; tabIndex must be 0 to 3 because it also indexes
     * tabIcons.
     */
    public static void setTabLabel(int tabIndex, String label) {
        tabLayout.getTabAt(tabIndex).setIcon(tabIcons[tabIndex]).setText(label);
    }
}
