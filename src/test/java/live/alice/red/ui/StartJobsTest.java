/*
 * Launches the app's start activity under Robolectric and checks where the start chain leads: the
 * login screen, the lobby when a session is saved, a retry dialog when there is no network or the
 * config request fails, a maintenance message when the backend offers no sockets, and an update
 * prompt that opens the store page. Each test changes the Backend's answers or the app's state
 * before calling device.start, because the start chain reads those values as it runs. The replies
 * arrive asynchronously, so the tests poll with waitFor and idleUntil under a time limit.
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

import live.alice.red.AGApplication;
import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.LoginActivity;
import live.alice.red.ui.activity.StartActivity;
import stub.server.Backend;

/** J1, J5, J45: the start chain from the launcher activity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Kept so that a test can change what the server answers (socketsAvailable, clientBuild, base)
     * before the app is started.
     */
    private Backend backend;
    private Device device;

    @Before
    public void setUp() throws Exception {
        backend = Device.backend();
        device = new Device();
    }

    @Test
    public void firstStartShowsTheLoginScreenWithTheVersion() {
        device.start(StartActivity.class);

        LoginActivity login = device.waitFor(LoginActivity.class, 15000);
        // The version label only has to contain the version, so text around it does not fail the
        // check.
        assertTrue(Device.text(login.getWindow().getDecorView(), R.id.tvLoginVesion).contains("0.6.4"));
        assertTrue(login.findViewById(R.id.ivLoginGuest).isShown());
    }

    @Test
    public void aSavedSessionOpensTheLobby() {
        device.guestLobby();

        // Counts the entries that guestLobby already put in device.started, so the check covers
        // only this launch. For example, if guestLobby left 3, the wait ends once there are 5:
        // StartActivity plus exactly one follow-up, which must be the lobby.
        int before = device.started.size();
        device.start(StartActivity.class);
        device.idleUntil(() -> device.started.size() > before + 1, 15000);
        assertEquals(before + 2, device.started.size());
        assertTrue(device.top() instanceof LobbyActivity);
    }

    @Test
    public void noNetworkShowsTheRetryDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        device.start(StartActivity.class);
        // The dialog is expected without any network round trip, so a short idle is enough here.
        device.idle(200);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(Device.showsText(dialog.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.com_pop_sys_connecting_err)));
    }

    @Test
    public void aConfigRequestThatCannotReachTheServerShowsTheRetryDialog() {
        AGApplication.getInstance().mConfigUrl = "http://127.0.0.1:1/app/config";   // nothing listens there
        device.start(StartActivity.class);
        String retry = RuntimeEnvironment.getApplication().getString(R.string.com_pop_sys_connecting_err);
        // idleUntil's result is asserted, so a dialog that never appears within the limit fails
        // the test instead of letting it fall through.
        assertTrue(device.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && Device.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), retry), 15000));

        // The URL must point back at the backend before OK is tapped; otherwise the retry would
        // hit the dead port again and never reach the login screen.
        AGApplication.getInstance().mConfigUrl = backend.base + "/app/config";
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        device.waitFor(LoginActivity.class, 15000);
    }

    @Test
    public void anEmptySocketListShowsTheMaintenanceMessage() {
        // With sockets unavailable, the backend's socket list comes back empty.
        backend.socketsAvailable = false;
        device.start(StartActivity.class);
        device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.com_fun_server_maintenance),
                shadowOf(dialog).getMessage().toString());
        // The maintenance message keeps the user on the start screen; no further activity is
        // opened.
        assertTrue(device.top() instanceof StartActivity);
    }

    @Test
    public void aNewerClientBuildAsksToUpdateAndOpensTheStorePage() {
        // A build number the backend reports as newer than the app's own.
        backend.clientBuild = 65;
        device.start(StartActivity.class);
        device.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 15000);

        // The update prompt may be a platform AlertDialog (button1) or the app's own dialog
        // (btnDialogOk); the click goes to whichever of the two exists.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.widget.Button) dialog.findViewById(android.R.id.button1) != null
                ? (android.widget.Button) dialog.findViewById(android.R.id.button1)
                : (android.widget.Button) dialog.findViewById(R.id.btnDialogOk)).performClick();
        device.idle(200);

        // device.outside collects intents that leave the app, so exactly one entry means a single
        // store intent and nothing else.
        assertEquals(1, device.outside.size());
        Intent store = device.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=live.alice.red", store.getDataString());
        assertTrue(device.top() instanceof StartActivity);
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirTexts() throws Exception {
        device.start(StartActivity.class);
        LoginActivity login = device.waitFor(LoginActivity.class, 15000);

        Device.tap(login, R.id.tvLoginPolicyTerms);
        assertPolicyShows(R.raw.terms_of_service);
        // Closing the terms dialog first leaves only the privacy dialog showing when
        // assertPolicyShows looks for the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        Device.tap(login, R.id.tvLoginPolicyPrivacy);
        assertPolicyShows(R.raw.privacy_policy);
    }

    /**
     * Compares only the first line of the raw resource, read as UTF-8, with the start of the
     * dialog's text. An empty resource would make nextLine throw. try-with-resources closes the
     * stream even when the assertion fails.
     */
    private static void assertPolicyShows(int raw) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(raw)) {
            String first = new Scanner(in, "UTF-8").nextLine();
            assertTrue(((TextView) dialog.findViewById(R.id.tvPolicy)).getText().toString().startsWith(first));
        }
    }
}
