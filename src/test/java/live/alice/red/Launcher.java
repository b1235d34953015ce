package live.alice.red;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import live.alice.red.ui.activity.StartActivity;

/**
 * Starts the app from its launcher activity under Robolectric, against the backend stand-in:
 * prints each screen's activity and writes a PNG of it to target/screens/. With -Dlogin=guest it
 * then taps the guest login button and, in the lobby, opens the drawer, as a user would. Not part of the default test run:
 * mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        Device.backend();
        Device device = new Device();
        device.realClock = true;
        device.start(StartActivity.class);
        Activity[] shown = {null};
        int screens = 0;
        boolean tapped = false;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            device.idleUntil(() -> device.top() != shown[0], 5000);
            Activity top = device.top();
            if (top == shown[0]) {
                if (top == null || !"guest".equals(System.getProperty("login"))) {
                    break;
                }
                if (!tapped && top.getClass().getSimpleName().equals("LoginActivity")) {
                    tapped = true;
                    Device.tap(top, R.id.ivLoginGuest);
                    continue;
                }
                if (top.getClass().getSimpleName().equals("LobbyActivity")) {
                    Device.tap(top, R.id.ivPokerMenu);
                    Device.frames(top, 1000);
                    System.out.println("SCREEN LobbyActivity (drawer)");
                    Device.screenshot(top, new File("target/screens/" + (++screens) + "-LobbyActivity-drawer.png"));
                }
                break;
            }
            shown[0] = top;
            System.out.println("SCREEN " + top.getClass().getSimpleName());
            device.idleUntil(() -> device.top() != top, 3000);
            Device.screenshot(top, new File("target/screens/" + (++screens) + "-" + top.getClass().getSimpleName() + ".png"));
        }
    }
}
