package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;


import in.EvriVio.FreightIndia.Activity.AllEarningActivity;
import in.EvriVio.FreightIndia.ManageWallet.WalletScreens;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Invite friends from the main screen's menu: the referral code, sharing it, changing it, the earnings. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {
    private Application app;
    private NavigationDrawer main;
    private View section;

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        app = RuntimeEnvironment.getApplication();
        main = TestSession.mainScreen();
        section = TestSession.menu(main, R.id.nav_invite_friends).requireView();
    }

    private String code() {
        return ((TextView) section.findViewById(R.id.txtReferral)).getText().toString();
    }

    @Test
    public void codeIsCopiedSharedAndChangedOnce() throws Exception {
        TestSession.idleUntil(() -> code().endsWith(" RAVI101"));
        section.findViewById(R.id.txtReferral).performClick();
        assertEquals("RAVI101", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        section.findViewById(R.id.btnInvite).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("RAVI101"));

        section.findViewById(R.id.txtUpdateReferral).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        TextView field = update.findViewById(R.id.updateReferralCode);
        field.setText("RAVI-01");
        update.findViewById(R.id.quotSave).performClick();
        assertTrue(field.getError() != null);
        field.setText("MEERA102");
        update.findViewById(R.id.quotSave).performClick();
        TestSession.idleUntil(() -> "Referral code MEERA102 is already in use".equals(ShadowToast.getTextOfLatestToast()));

        section.findViewById(R.id.txtUpdateReferral).performClick();
        update = ShadowDialog.getLatestDialog();
        ((TextView) update.findViewById(R.id.updateReferralCode)).setText("RAVIROAD");
        update.findViewById(R.id.quotSave).performClick();
        TestSession.idleUntil(() -> code().endsWith(" RAVIROAD"));
        assertEquals(View.GONE, section.findViewById(R.id.txtUpdateReferral).getVisibility());
        assertEquals("RAVIROAD", Store.find("referCodes", "LoginId", 101).getString("ReferCode"));
    }

    @Test
    public void earningsListTheUsersWhoSignedUpWithTheCode() throws Exception {
        section.findViewById(R.id.viewErning).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AllEarningActivity earnings = WalletScreens.start(AllEarningActivity.class, intent);
        RecyclerView list = earnings.findViewById(R.id.loadboardListView);
        TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        WalletScreens.laidOut(list);
        assertEquals("Kiran Carriers", ((TextView) list.getChildAt(0).findViewById(R.id.fullName)).getText().toString());
        assertEquals("20", ((TextView) list.getChildAt(0).findViewById(R.id.amounts)).getText().toString());
        assertEquals(earnings.getString(R.string.total_earning) + 20, ((TextView) earnings.findViewById(R.id.noCounts)).getText().toString());
    }

    @Test
    public void leavingBeforeTheCodeArrivesIsNoCrash() throws Exception {
        TestSession.show(main, R.id.nav_invite_friends); // the screen is shown and sends its request
        TestSession.show(main, R.id.nav_settings);
        TestSession.settle(); // the answer arrives on the screen the user left
    }
}
