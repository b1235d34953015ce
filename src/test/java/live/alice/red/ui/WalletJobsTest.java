/*
 * Signs a guest in and walks through the lobby and profile to the reload screen, then checks what
 * a top-up does. A WeChat Pay attempt is recorded unpaid, a cancelled answer hides the spinner,
 * and a paid answer starts the processing dialog and an order poll. A missing email brings up the
 * email dialog, and the reload history lists the attempt or stops loading when the server is
 * unreachable. The helpers read state back through the app's singletons (ReloadHistoryModel,
 * CustomerModel, QGame) with callbacks, and idleUntil lets those answers arrive on the main
 * looper. Every test begins with reloadScreen, which also performs the sign-in.
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.tencent.mm.sdk.modelbase.BaseResp;

import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.callback.CustomerCallback;
import live.alice.red.info.ReloadHistoryInfo;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.ReloadHistoryModel;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.LoginActivity;
import live.alice.red.ui.activity.ProfileActivity;
import live.alice.red.ui.activity.ReloadActivity;
import live.alice.red.ui.activity.ReloadHistoryActivity;
import live.alice.red.ui.activity.StartActivity;
import live.alice.red.ui.dialog.EmailDialog;
import live.alice.red.ui.dialog.ProcessingDialog;
import live.alice.red.utils.QGame;
import live.alice.red.wxapi.WXPayEntryActivity;

/** J33 reload (WeChat Pay, IS_MY 1) and J34 reload history, against the backend and payment stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        // The returned Backend is not kept, because these tests leave its answers unchanged.
        Device.backend();
        device = new Device();
    }

    @Test
    public void aWeChatReloadIsAnsweredUnpaidAndAPaidAnswerWouldStartTheOrderPoll() {
        ReloadActivity reload = reloadScreen();
        View screen = reload.getWindow().getDecorView();
        // The same starting balance that shows as "1000.00" here comes back from balance() as
        // 100000, so the reply counts hundredths.
        assertEquals("1000.00", Device.text(screen, R.id.tvReloadMoneny));
        assertEquals("", Device.text(screen, R.id.editEmail));
        assertEquals(reload.getString(R.string.mobile_fun_pay_day, "0"), Device.text(screen, R.id.tvDays));
        assertTrue(reload.findViewById(R.id.rlPayment).isShown());

        // Reloading 12.5 leaves one history entry carrying QGame's current order id, with status
        // 0, which is an unpaid attempt.
        List<ReloadHistoryInfo> history = reloadFor(reload, "12.5", "guest@example.com");
        assertEquals(1, history.size());
        assertEquals(history.get(0).mOrderId, QGame.getInstance().mOrderId);
        assertEquals(0, history.get(0).mStatus);
        // WeChat Pay's answer, cancelled, comes through WXPayEntryActivity: the spinner stops and goes.
        assertTrue(device.idleUntil(() -> !reload.findViewById(R.id.item_loading_image).isShown(), 10000));
        assertFalse(processing());
        // The cancelled payment leaves the balance untouched on both the server and the screen.
        assertEquals(100000, balance(), 0);
        assertEquals("1000.00", Device.text(screen, R.id.tvReloadMoneny));

        // A paid answer (the test's own) starts the order poll: the processing dialog shows, and ten
        // seconds later wallet/get-order reports the order unpaid, so the poll goes on.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(new BaseResp() {});
        assertTrue(device.idleUntil(WalletJobsTest::processing, 10000));
        ShadowDialog.getLatestDialog().dismiss();
        // Moves the main looper forward ten seconds so the delayed order poll fires. The dismissal
        // just before means processing() can only turn true again if the poll shows the processing
        // dialog anew.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(device.idleUntil(WalletJobsTest::processing, 10000));
        assertEquals(100000, balance(), 0);
    }

    @Test
    public void reloadAsksForThePaymentMethodAndTheEmailFirstThenKeepsTheEmail() {
        ReloadActivity reload = reloadScreen();
        ((EditText) reload.findViewById(R.id.editMoneny)).setText("12.5");

        // With the payment choice tapped once, Reload is refused with the com_reload_mon toast;
        // tapping it a second time lets the later clicks reach the email check.
        Device.tap(reload, R.id.checkPaymenyPay);
        reloadButton(reload).performClick();
        assertEquals(reload.getString(R.string.com_reload_mon), ShadowToast.getTextOfLatestToast());

        Device.tap(reload, R.id.checkPaymenyPay);
        ((EditText) reload.findViewById(R.id.editMoneny)).setText(".");    // no number: the tap does nothing
        reloadButton(reload).performClick();
        ((EditText) reload.findViewById(R.id.editMoneny)).setText("12.5");
        reloadButton(reload).performClick();
        // With the email field still empty, Reload shows the EmailDialog. The empty history proves
        // that no attempt reached the backend.
        device.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof EmailDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(history().isEmpty());

        ShadowDialog.getLatestDialog().dismiss();
        reloadFor(reload, "12.5", "guest@example.com");
        // reloadScreen goes through the saved session this time, and the email entered above is
        // filled in again.
        assertEquals("guest@example.com", Device.text(reloadScreen().getWindow().getDecorView(), R.id.editEmail));

        // The other branch's top-up, customer/payment, is not paid either.
        double[] reply = new double[]{-1, -1};
        // 1250 is 12.50 in the same hundredths that balance() uses. The callback returns result 0
        // and a balance of 100000 unchanged, so this branch leaves the top-up unpaid as well.
        CustomerModel.getInstance().paymentMoney(CustomerModel.getInstance().getOwner().mId, 1250, new CustomerCallback() {
            @Override
            public void onRecharge(CustomerModel.RechargeData data) {
                reply[0] = data.mResult;
                reply[1] = data.mTotalBalance;
            }
        });
        // Both reply values start at -1, so a value of at least 0 shows the callback has run.
        device.idleUntil(() -> reply[0] >= 0, 10000);
        assertEquals(0, reply[0], 0);
        assertEquals(100000, reply[1], 0);
    }

    @Test
    public void theReloadHistoryListsTheUnpaidAttempt() {
        ReloadActivity reload = reloadScreen();
        reloadFor(reload, "12.5", "guest@example.com");

        Device.tap(reload, R.id.rlReloadHistory);
        ReloadHistoryActivity screen = device.waitFor(ReloadHistoryActivity.class, 10000);
        ListView list = screen.findViewById(R.id.lvReloadHistory);
        assertTrue(device.idleUntil(() -> list.getChildCount() == 1, 10000));
        View row = list.getChildAt(0);
        assertEquals("WeChat Pay", Device.text(row, R.id.ivProductColorLabel));
        // The 12.5 typed earlier is listed with two decimals.
        assertEquals("12.50", Device.text(row, R.id.tvProductName));
        assertEquals(screen.getString(R.string.mobile_reload_Faild), Device.text(row, R.id.tvProductQuality));
        assertEquals(QGame.getInstance().mOrderId, Device.text(row, R.id.tvProductOrderId));
    }

    @Test
    public void aReloadHistoryThatCannotReachTheServerStopsLoading() {
        ReloadActivity reload = reloadScreen();
        // The server is cut off only after the reload screen is reached, so the sign-in path still
        // works and only the history request fails.
        Device.serverUnreachable();
        Device.tap(reload, R.id.rlReloadHistory);
        ReloadHistoryActivity screen = device.waitFor(ReloadHistoryActivity.class, 10000);
        assertTrue(device.idleUntil(() -> !screen.findViewById(R.id.item_loading_image).isShown(), 15000));
    }

    /** Guest login (or the saved session), lobby drawer, profile, reload. */
    private ReloadActivity reloadScreen() {
        device.start(StartActivity.class);
        // A saved session goes straight to the lobby, while a first start shows the login screen,
        // so the guest tap happens only when login is showing.
        device.idleUntil(() -> device.top() instanceof LoginActivity || device.top() instanceof LobbyActivity, 15000);
        if (device.top() instanceof LoginActivity) {
            Device.tap(device.top(), R.id.ivLoginGuest);
        }
        Device.tap(device.waitFor(LobbyActivity.class, 15000), R.id.llProfile);
        Device.tap(device.waitFor(ProfileActivity.class, 10000), R.id.llProfileReload);
        ReloadActivity reload = device.waitFor(ReloadActivity.class, 10000);
        // Gives the reload screen's first replies time to fill its fields before the tests read
        // them.
        device.idle(300);
        return reload;
    }

    /** Types amount and email, taps Reload and waits until the backend has recorded the attempt. */
    private List<ReloadHistoryInfo> reloadFor(ReloadActivity reload, String amount, String email) {
        ((EditText) reload.findViewById(R.id.editMoneny)).setText(amount);
        ((EditText) reload.findViewById(R.id.editEmail)).setText(email);
        reloadButton(reload).performClick();
        // A one-element array lets the lambda store the latest list. If the time limit passes, the
        // last list read is returned, even if it is empty.
        List<ReloadHistoryInfo>[] seen = new List[1];
        device.idleUntil(() -> !(seen[0] = history()).isEmpty(), 10000);
        return seen[0];
    }

    /** What ReloadHistoryModel reports for the signed-in customer. */
    private List<ReloadHistoryInfo> history() {
        List<ReloadHistoryInfo>[] got = new List[1];
        ReloadHistoryModel.getInstance().data(list -> got[0] = list);
        device.idleUntil(() -> got[0] != null, 10000);
        // If the callback never arrives within the limit, an empty list is returned rather than
        // null.
        return got[0] == null ? new ArrayList<>() : got[0];
    }

    private double balance() {
        // Starts at -1 so the wait can tell when the callback has written a balance, which is
        // never negative.
        double[] got = new double[]{-1};
        CustomerModel.getInstance().getBalance(CustomerModel.getInstance().getOwner().mId, 0, new CustomerCallback() {
            @Override
            public void onRecharge(CustomerModel.RechargeData data) {
                got[0] = data.mTotalBalance;
            }
        });
        device.idleUntil(() -> got[0] >= 0, 10000);
        return got[0];
    }

    private static boolean processing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProcessingDialog && dialog.isShowing();
    }

    private static Button reloadButton(Activity activity) {
        // Looks the button up by its visible text "Reload", not by an id.
        return find(activity.getWindow().getDecorView(), "Reload");
    }

    /**
     * Searches depth-first in child order and returns the first Button whose text matches exactly,
     * or null when none does.
     */
    private static Button find(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = find(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
