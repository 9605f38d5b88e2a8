package in.EvriVio.FreightIndia.ManageWallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.google.android.material.tabs.TabLayout;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** The wallet, opened from the main screen's menu: transactions, recharge requests, a new recharge. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String tab(ManageRechargeRequest screen, int index) {
        return String.valueOf(((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(index).getText());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void balanceAndTransactionsPageByTen() throws Exception {
        for (int i = 1; i <= 12; i++) {
            Store.creditWallet(TestSession.TRANSPORTER, 100 * i);
        }
        ManageWalletTransactions wallet = WalletScreens.fromMenu(R.id.nav_wallet, ManageWalletTransactions.class);
        RecyclerView list = wallet.findViewById(R.id.loadboardListView);
        TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("\u20B97800.00", text(wallet, R.id.txtWalletBalance));

        WalletScreens.laidOut(list);
        TestSession.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(10, Store.lastRequest("transactionDetailsByLoginId").getInt("SkipSize"));
        WalletScreens.laidOut(list);
        View oldest = list.getLayoutManager().findViewByPosition(11);
        assertEquals("\u20B9100.00", text(oldest, R.id.addRewards));
        assertEquals(View.GONE, oldest.findViewById(R.id.removeRewards).getVisibility());
        assertTrue(text(oldest, R.id.addedDate).length() > 0);
        // the short second page was the last: scrolling asks for no further page
        TestSession.settle();
        assertEquals(10, Store.lastRequest("transactionDetailsByLoginId").getInt("SkipSize"));
    }

    @Test
    public void requestsByStatusWithCountsFilterProofAndCancel() throws Exception {
        ManageRechargeRequest requests = WalletScreens.fromMenu(R.id.nav_recharge_requests, ManageRechargeRequest.class);
        TestSession.idleUntil(() -> tab(requests, 0).equals("Submitted (1)"));
        ((TabLayout) requests.findViewById(R.id.tabs)).getTabAt(2).select();
        TestSession.idleUntil(() -> tab(requests, 2).equals("Rejected (1)"));
        ((TabLayout) requests.findViewById(R.id.tabs)).getTabAt(1).select();
        TestSession.idleUntil(() -> tab(requests, 1).equals("Approved (1)"));
        ((TabLayout) requests.findViewById(R.id.tabs)).getTabAt(3).select();
        TestSession.idleUntil(() -> tab(requests, 3).equals("Recharge Done (0)"));

        ((TabLayout) requests.findViewById(R.id.tabs)).getTabAt(0).select();
        TestSession.idleUntil(() -> Store.lastRequest("allWalletRechargeRequest").optInt("Status", -1) == 0);
        TestSession.settle(); // the other tabs' answers are in before the Submitted list is read
        RecyclerView list = requests.findViewById(R.id.loadboardListView);
        TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        WalletScreens.laidOut(list);
        View row = list.getChildAt(0);
        TestSession.settle(); // its one request was all: scrolling asks for no further page
        assertEquals(0, Store.lastRequest("allWalletRechargeRequest").getInt("SkipSize"));
        assertEquals("LS0001", text(row, R.id.rechargeId));
        assertEquals("NEFT", text(row, R.id.payment_type));

        row.findViewById(R.id.btnViewImage).performClick();
        Dialog proof = ShadowDialog.getLatestDialog();
        ImageView image = proof.findViewById(R.id.img);
        TestSession.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        proof.findViewById(R.id.close).performClick();

        // the filter: a payment type with no submitted request empties the list
        TestSession.settle(); // no earlier list answer may land after the filtered one
        requests.findViewById(R.id.fab_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.paymentType)).setSelection(3);
        TestSession.idleUntil(() -> true);
        filter.findViewById(R.id.btnSearch).performClick();
        TestSession.idleUntil(() -> tab(requests, 0).equals("Submitted (0)"));
        assertEquals(3, Store.lastRequest("allWalletRechargeRequest").getInt("PaymentType"));
        ShadowDialog.getLatestDialog();
        requests.findViewById(R.id.fab_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClear).performClick();
        TestSession.idleUntil(() -> tab(requests, 0).equals("Submitted (1)"));

        WalletScreens.laidOut(list);
        list.getChildAt(0).findViewById(R.id.btnCancel).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        cancel.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(((TextView) cancel.findViewById(R.id.remark)).getError());
        assertNull(Store.lastRequest("rechargeStatusUpdate"));
        ((TextView) cancel.findViewById(R.id.remark)).setText("Sent twice");
        cancel.findViewById(R.id.btnSubmit).performClick();
        TestSession.idleUntil(() -> tab(requests, 0).equals("Submitted (0)"));
        assertEquals("Recharge request cancelled", toast());
        assertEquals(4, Store.find("walletRechargeRequests", "Id", 1).getInt("Status"));
    }

    /** The Submitted tab's + button: the balance, then the recharge form in a dialog. */
    private static Dialog rechargeForm(ManageRechargeRequest requests) throws Exception {
        TestSession.idleUntil(() -> tab(requests, 0).equals("Submitted (1)"));
        requests.findViewById(R.id.fabAddRecharge).performClick();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.availableBalance) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog form, String remark, String amount, int paymentType) {
        ((TextView) form.findViewById(R.id.remark)).setText(remark);
        ((TextView) form.findViewById(R.id.amount)).setText(amount);
        ((Spinner) form.findViewById(R.id.paymentType)).setSelection(paymentType);
    }

    @Test
    public void offlineRechargeNeedsAmountRemarkAndProof() throws Exception {
        Store.creditWallet(TestSession.TRANSPORTER, 250);
        ManageRechargeRequest requests = WalletScreens.fromMenu(R.id.nav_recharge_requests, ManageRechargeRequest.class);
        Dialog form = rechargeForm(requests);
        assertEquals("Available Balance \u20b9 250", text(form.findViewById(android.R.id.content), R.id.availableBalance));
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please provide remark.", String.valueOf(((TextView) form.findViewById(R.id.remark)).getError()));
        assertEquals("Please provide recharge amount.", String.valueOf(((TextView) form.findViewById(R.id.amount)).getError()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.paymentError).getVisibility());
        fill(form, "x".repeat(60), "99", 2);
        assertEquals(50, ((TextView) form.findViewById(R.id.remark)).getText().length());
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Amount should be greater than 100.", String.valueOf(((TextView) form.findViewById(R.id.amount)).getError()));
        // the amount takes digits only: a typed '.' is refused (a "150.5" would not parse)
        TextView amount = form.findViewById(R.id.amount);
        amount.setText("150");
        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD));
        assertEquals("150", amount.getText().toString());

        shadowOf(requests).clearNextStartedActivities();
        fill(form, "NEFT from SBI", "1500", 2);
        form.findViewById(R.id.btnSubmit).performClick();
        Intent add = shadowOf(requests).getNextStartedActivityForResult().intent;
        AddWalletRechargeRequest screen = WalletScreens.start(AddWalletRechargeRequest.class, add);
        assertEquals("1500", text(screen, R.id.amount));
        screen.findViewById(R.id.submit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_proof_error).getVisibility());
        assertNull(Store.lastRequest("addWalletRechargeRequest"));

        screen.findViewById(R.id.selectFile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(screen.getCacheDir(), "transfer-slip.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSession.idleUntil(() -> text(screen, R.id.showFile).equals("PaymentProof.jpg"));
        screen.findViewById(R.id.submit).performClick();
        TestSession.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject stored = Store.find("walletRechargeRequests", "Remark", "NEFT from SBI");
        assertEquals("1500.00", stored.getString("RechargeAmount"));
        assertEquals(2, stored.getInt("PaymentType"));

        shadowOf(requests).receiveResult(add, Activity.RESULT_OK, new Intent());
        TestSession.idleUntil(() -> tab(requests, 0).equals("Submitted (2)"));
    }

    @Test
    public void onlineRechargeGoesThroughTheCheckoutAndItsFailureComesBack() throws Exception {
        ManageRechargeRequest requests = WalletScreens.fromMenu(R.id.nav_recharge_requests, ManageRechargeRequest.class);
        Dialog form = rechargeForm(requests);
        shadowOf(requests).clearNextStartedActivities();
        fill(form, "Top up", "500", 7);
        form.findViewById(R.id.btnSubmit).performClick();
        Intent online = shadowOf(requests).getNextStartedActivityForResult().intent;
        assertEquals(EasebuzzOnlinePaymentActivity.class.getName(), online.getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities();
        EasebuzzOnlinePaymentActivity payment = WalletScreens.start(EasebuzzOnlinePaymentActivity.class, online);
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(app).getNextStartedActivity();
        assertEquals(PWECouponsActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("500.0", Store.lastRequest("payment/initiateLink").getString("amount"));

        Activity kit = Robolectric.buildActivity(PWECouponsActivity.class, checkout).setup().get();
        shadowOf(payment).receiveResult(checkout, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        TestSession.idleUntil(payment::isFinishing);
        assertEquals("Payment failed, please try again", toast());
        JSONObject report = Store.lastRequest("saveOnlinePayment");
        assertEquals("failed", report.getString("RazorPayPaymentStatus"));
        assertTrue(report.isNull("PackageId"));
        assertEquals(0, Store.table("walletTransactions").length());

        // the result reaches the tab, which lists its requests again (a new adapter)
        RecyclerView list = requests.findViewById(R.id.loadboardListView);
        RecyclerView.Adapter<?> before = list.getAdapter();
        shadowOf(requests).receiveResult(online, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        TestSession.idleUntil(() -> list.getAdapter() != before && list.getAdapter().getItemCount() == 1);
    }

    /** The requests screen is closed while its lists are on their way, and then they fail. */
    @Test
    public void closingTheRequestsBeforeTheirListsFailIsNoCrash() throws Exception {
        NavigationDrawer main = TestSession.mainScreen();
        String url = ConfigForAPIURL.allWalletRechargeRequest;
        try (ServerSocket silent = TestSession.silentServer()) {
            ConfigForAPIURL.allWalletRechargeRequest = TestSession.silentAddress(silent, "allWalletRechargeRequest");
            TestSession.menu(main, R.id.nav_recharge_requests);
            Robolectric.buildActivity(ManageRechargeRequest.class, shadowOf(main).getNextStartedActivity()).setup()
                    .pause().stop().destroy();
        } finally {
            ConfigForAPIURL.allWalletRechargeRequest = url;
        }
        TestSession.settle();
    }
}
