package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.Activity.ManageCreditBasedPackages;
import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.Activity.RequestPackage;
import in.EvriVio.FreightIndia.ManageWallet.WalletScreens;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.ViewImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** A package asked for with an offline payment proof, the user's package requests and the package check. */
@RunWith(RobolectricTestRunner.class)
public class PackageRequestsTest {
    private Application app;
    private NavigationDrawer main;

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA);
        main = TestSession.mainScreen();
        shadowOf(app).clearNextStartedActivities();
    }

    /** The list once it holds the rows, laid out. */
    private static RecyclerView listed(View root, int count) throws Exception {
        RecyclerView list = root.findViewById(R.id.manage_plant_page_listView);
        TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return WalletScreens.laidOut(list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void packageRequestedWithProofIsListedWithItsProof() throws Exception {
        TestSession.menu(main, R.id.nav_credit_packages);
        Intent packagesIntent = shadowOf(app).getNextStartedActivity();
        ManageCreditBasedPackages packages = WalletScreens.start(ManageCreditBasedPackages.class, packagesIntent);
        RecyclerView offers = listed(packages.getWindow().getDecorView(), 2);
        offers.getChildAt(1).findViewById(R.id.card).performClick();
        Intent request = shadowOf(packages).getNextStartedActivity();
        assertEquals(RequestPackage.class.getName(), request.getComponent().getClassName());

        RequestPackage screen = TestSession.start(RequestPackage.class, request);
        assertEquals("Pro Credits (180 Days)", text(screen.getWindow().getDecorView(), R.id.title));
        screen.findViewById(R.id.submit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.paymentError).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageError).getVisibility());
        assertNull(Store.lastRequest("packageRequestByUser"));

        ((Spinner) screen.findViewById(R.id.paymentType)).setSelection(5);
        screen.findViewById(R.id.selectFile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(screen.getCacheDir(), "rtgs-advice.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSession.idleUntil(() -> text(screen.getWindow().getDecorView(), R.id.showFile).equals("PaymentProof.jpg"));
        screen.findViewById(R.id.submit).performClick();
        TestSession.idleUntil(screen::isFinishing);
        assertEquals("Package request sent", ShadowToast.getTextOfLatestToast());
        JSONObject stored = Store.find("packageRequests", "LoginId", 101);
        assertEquals(22, stored.getInt("PackageId"));
        assertEquals("RTGS", stored.getString("PaymentMode"));

        Fragment section = TestSession.menu(main, R.id.nav_package_requests);
        View row = listed(section.getView(), 1).getChildAt(0);
        assertEquals("Pro Credits", text(row, R.id.packageName));
        assertEquals("RTGS", text(row, R.id.paymentMode));
        assertEquals("Ravi Roadlines", text(row, R.id.requestedBy));
        assertEquals("250", text(row, R.id.totalCreditPoint));
        row.findViewById(R.id.btnViewImage).performClick();
        Intent proof = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), proof.getComponent().getClassName());
        String url = proof.getStringExtra("ImageURL");
        assertTrue(url, url.endsWith("/Uploads/PackageRequest/PR_" + stored.get("Id") + ".jpg"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 100);
        }
    }

    @Test
    public void packageCheckShowsTheActivePackageElseOffersSubscriptions() throws Exception {
        Fragment section = TestSession.menu(main, R.id.nav_package_requests);
        TestSession.idleUntil(() -> section.getView().findViewById(R.id.noCountTxtVw).getVisibility() == View.VISIBLE);
        section.getView().findViewById(R.id.btnRequest).performClick();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.packageDetailLL) != null);
        Dialog check = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, check.findViewById(R.id.packageDetailLL).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.btnRequest).getVisibility());
        assertEquals("31-Dec-2099", ((TextView) check.findViewById(R.id.expiryDate)).getText().toString());
        check.findViewById(R.id.buttonCancel).performClick();

        Store.find("ewayPackages", "LoginId", 101).put("ExpiryDate", "2020-01-31");
        section.getView().findViewById(R.id.btnRequest).performClick();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != check && ShadowDialog.getLatestDialog().findViewById(R.id.packageDetailLL) != null);
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, none.findViewById(R.id.packageDetailLL).getVisibility());
        none.findViewById(R.id.btnRequest).performClick();
        assertEquals(ManageSubscriptionPackages.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
