package in.EvriVio.FreightIndia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;


import in.EvriVio.FreightIndia.ManageWallet.EasebuzzOnlinePaymentActivity;
import in.EvriVio.FreightIndia.ManageWallet.ManageWalletTransactions;
import in.EvriVio.FreightIndia.ManageWallet.WalletScreens;
import in.EvriVio.FreightIndia.R;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Buying packages: the wallet balance pays what it covers, the rest goes to the online checkout. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
    private Application app;

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        app = RuntimeEnvironment.getApplication();
    }

    /** The package rows once listed, laid out. */
    static RecyclerView packages(Activity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(R.id.manage_plant_page_listView);
        TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return WalletScreens.laidOut(list);
    }

    /** Pay on the row: the balance is fetched, then the payment dialog opens. */
    private static Dialog pay(View row) throws Exception {
        row.findViewById(R.id.btnPayNow).performClick();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtavailableBalance) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void subscriptionCoveredByTheWalletIsBought() throws Exception {
        Store.creditWallet(TestSession.TRANSPORTER, 1200);
        ManageSubscriptionPackages screen = WalletScreens.fromMenu(R.id.nav_subscription_packages, ManageSubscriptionPackages.class);
        View monthly = packages(screen, 2).getChildAt(0);
        assertEquals("E-Way Bill Monthly", ((TextView) monthly.findViewById(R.id.packageName)).getText().toString());
        assertEquals("\u20B9-200.00", ((TextView) monthly.findViewById(R.id.discount)).getText().toString());

        Dialog dialog = pay(monthly);
        assertEquals("Available Balance \u20B9 1200", text(dialog, R.id.txtavailableBalance));
        assertEquals("Pay \u20B9 1000", text(dialog, R.id.btnPayNow));
        dialog.findViewById(R.id.availableBalance).performClick();
        assertEquals("Buy Now", text(dialog, R.id.btnPayNow));
        dialog.findViewById(R.id.btnPayNow).performClick();
        TestSession.idleUntil(screen::isFinishing);
        assertEquals("E-Way Bill Monthly purchased successfully", ShadowToast.getTextOfLatestToast());
        JSONArray plans = Store.table("ewayPackages");
        assertEquals(LocalDate.parse("2099-12-31").plusDays(30).toString(), plans.getJSONObject(plans.length() - 1).getString("ExpiryDate"));
        double balance = 0;
        for (int i = 0; i < Store.table("walletTransactions").length(); i++) {
            balance += Store.table("walletTransactions").getJSONObject(i).getDouble("Amount");
        }
        assertEquals(200, balance, 0.001);
    }

    @Test
    public void creditPackageRemainderGoesOnlineAndItsResultOnToTheWallet() throws Exception {
        Store.creditWallet(TestSession.TRANSPORTER, 300);
        ManageWalletTransactions wallet = WalletScreens.fromMenu(R.id.nav_wallet, ManageWalletTransactions.class);
        wallet.findViewById(R.id.fabAddRecharge).performClick();
        Intent packagesIntent = shadowOf(wallet).getNextStartedActivityForResult().intent;
        ManageCreditBasedPackages screen = WalletScreens.start(ManageCreditBasedPackages.class, packagesIntent);
        Dialog dialog = pay(packages(screen, 2).getChildAt(0));
        dialog.findViewById(R.id.availableBalanceRL).performClick();
        assertEquals("Pay \u20B9 200", text(dialog, R.id.btnPayNow));
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.btnPayNow).performClick();

        Intent online = shadowOf(app).getNextStartedActivity();
        assertEquals(EasebuzzOnlinePaymentActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("200", online.getStringExtra("TotalAmount"));
        assertEquals("21", online.getStringExtra("PackageId"));
        // this screen closes; the payment's result goes on to the wallet that opened it
        assertTrue((online.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(screen.isFinishing());
        assertEquals(0, Store.table("creditPurchases").length());
    }
}
