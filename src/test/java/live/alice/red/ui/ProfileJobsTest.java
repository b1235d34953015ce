/*
 * Robolectric tests for the profile screen, changing the portrait from the gallery or the camera,
 * nickname edits, news, and screens whose server cannot be reached, all reached from a new guest's
 * lobby. The Backend from setUp is kept so that tests can fetch the images it serves and compare
 * them with what views show, by centre pixel in shows and showsSoon. Outside requests such as
 * picking or cropping a picture are read from the Device's outside list by outside and answered
 * through receiveResult with files that image writes, as the other app would. profile, nameDialog
 * and addToCart are the shared steps that reach the screen or change its data.
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.callback.IShopCallback;
import live.alice.red.info.ShopInfo;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.ShopModel;
import live.alice.red.ui.activity.AddressListActivity;
import live.alice.red.ui.activity.CartListActivity;
import live.alice.red.ui.activity.FollowingActivity;
import live.alice.red.ui.activity.HistoryActivity;
import live.alice.red.ui.activity.LanguageActivity;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.NewsActivity;
import live.alice.red.ui.activity.NewsDetailActivity;
import live.alice.red.ui.activity.ProfileActivity;
import live.alice.red.ui.activity.ReloadActivity;
import live.alice.red.ui.activity.StartActivity;
import stub.server.Backend;

/** J28 profile, J29 portrait, J30 nickname, J43 news: from the lobby's drawer, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Kept for its base address, which the tests use to fetch served files and to point the app
     * back at the server.
     */
    private Backend backend;
    private Device device;

    @Before
    public void setUp() throws Exception {
        backend = Device.backend();
        device = new Device();
    }

    @Test
    public void theProfileShowsTheOwnerAndTheCartBadgeAndItsMenuOpensEachScreen() throws Exception {
        LobbyActivity lobby = device.guestLobby();
        // The item is added before the restart, so the profile after it must show a cart badge of
        // 1.
        addToCart();
        Device.tap(lobby, R.id.rlProfileCart);
        ListView lines = (ListView) device.waitFor(CartListActivity.class, 5000).findViewById(R.id.lvCartList);
        // One line in the cart list confirms that the server holds the item.
        assertTrue(device.idleUntil(() -> lines.getChildCount() == 1, 10000));
        device.start(StartActivity.class);   // the app again, with its saved session
        lobby = device.waitFor(LobbyActivity.class, 15000);
        String name = Device.text(lobby.getWindow().getDecorView(), R.id.tvLobbyName);
        Device.tap(lobby, R.id.llProfile);
        ProfileActivity profile = device.waitFor(ProfileActivity.class, 5000);

        View screen = profile.getWindow().getDecorView();
        assertEquals(name, Device.text(screen, R.id.tvProfileName));
        assertEquals("871.00", Device.text(screen, R.id.tvProfileMoneny));   // a new guest's 1000.00 less the 129.00 handbag
        assertTrue(profile.findViewById(R.id.rlRedCon).isShown());
        assertEquals("1", Device.text(screen, R.id.tvCartNum));
        // No portrait yet: the shared default image, and its blurred copy behind it.
        Bitmap served = served(backend.base + "/images/customers/profiles/0.png");
        ImageView portrait = (ImageView) profile.findViewById(R.id.ivProfilePicture);
        ImageView blurred = (ImageView) profile.findViewById(R.id.ivProfilePicturebg);
        // A match is judged by the centre pixel only; see shows.
        assertTrue(showsSoon(portrait, served));
        // The blurred copy is only required to exist, since blurring changes its pixels.
        assertTrue(device.idleUntil(() -> blurred.getDrawable() != null, 10000));

        // Each drawer-free profile entry is paired with the activity it must open; the loop taps
        // it, waits for that activity and returns with its back button.
        Object[][] menu = {{R.id.llProfileReload, ReloadActivity.class}, {R.id.llProfileFollowings, FollowingActivity.class},
                {R.id.llProfileAddress, AddressListActivity.class}, {R.id.llProfileHistory, HistoryActivity.class},
                {R.id.llProfileSetting, LanguageActivity.class}};
        for (Object[] entry : menu) {
            // The profile is looked up again on every round, since each back returns to it.
            Device.tap(device.waitFor(ProfileActivity.class, 5000), (Integer) entry[0]);
            @SuppressWarnings("unchecked")
            Activity opened = device.waitFor((Class<? extends Activity>) entry[1], 5000);
            Device.tap(opened, R.id.ivProfileBack);
        }
        Device.tap(device.waitFor(ProfileActivity.class, 5000), R.id.ivProfileHome);
        Device.tap(device.waitFor(LobbyActivity.class, 5000), R.id.llProfile);
        Device.tap(device.waitFor(ProfileActivity.class, 5000), R.id.rlProfileCart);
        device.waitFor(CartListActivity.class, 5000);
    }

    @Test
    public void aPortraitPickedFromTheGalleryIsCroppedShownAndBecomesTheCustomersPortrait() throws Exception {
        ProfileActivity profile = profile();
        Device.tap(profile, R.id.ivProfilePicture);
        // The portrait tap opens a chooser dialog whose gallery button sends the pick request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btGallery).performClick();

        // The gallery and the crop tool are other apps: answer their requests as they would.
        Intent pick = outside(0, Intent.ACTION_PICK);
        // The pick is answered with the file URI of a PNG written into the app's files directory.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image(new File(profile.getFilesDir(), "picked.png"), Bitmap.CompressFormat.PNG))));
        Intent crop = outside(1, "com.android.camera.action.CROP");
        // The crop request names, in EXTRA_OUTPUT, where the cropped picture must be written; the
        // test writes a JPEG there and answers OK with an empty intent.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(cropped.getPath()), Bitmap.CompressFormat.JPEG);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

        ImageView portrait = (ImageView) profile.findViewById(R.id.ivProfilePicture);
        Bitmap shown = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
        try (InputStream in = new FileInputStream(cropped.getPath())) {
            // Bitmap.sameAs compares size and every pixel, so the portrait must be exactly the
            // decoded cropped file.
            assertTrue(shown.sameAs(BitmapFactory.decodeStream(in)));
        }
        // The upload runs on its own thread; the stand-in then serves the uploaded file as the portrait.
        String url = backend.base + "/images/customers/profiles/" + CustomerModel.getInstance().getOwner().mId + ".png";
        // The file the app uploads, read now, is later compared byte for byte with what the server
        // returns at the owner's portrait address; a failed fetch gives null and the wait goes on.
        byte[] uploaded = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "img.png").toPath());
        assertTrue(device.idleUntil(() -> Arrays.equals(uploaded, bytes(url)), 10000));

        // The upload's reply makes it the owner's portrait, without a restart: Profile's blurred copy
        // (a solid picture blurs to itself), then the lobby drawer's.
        ImageView blurred = (ImageView) profile.findViewById(R.id.ivProfilePicturebg);
        assertTrue(device.idleUntil(() -> shows(blurred, shown), 10000));
        // the same upload when the server cannot be reached says so
        Device.serverUnreachable();
        // The same crop result is delivered again, which starts a second upload that must fail
        // with the server-failure toast.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        String failed = profile.getString(R.string.com_fun_server_failure);
        assertTrue(device.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The app's server prefix is set back to the backend's base, so the lobby reached next
        // loads from it again.
        ConfigModel.getInstance().current.mAppPrefix = backend.base;
        Device.tap(profile, R.id.ivProfileHome);
        ImageView drawer = (ImageView) device.waitFor(LobbyActivity.class, 5000).findViewById(R.id.ivMenuPicturebg);
        assertTrue(device.idleUntil(() -> shows(drawer, shown), 10000));
    }

    @Test
    public void aCameraPhotoGoesToTheCropTool() throws Exception {
        // External storage is reported as mounted before the profile opens; the photo is written
        // below at the file path the capture request names.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileActivity profile = profile();
        Device.tap(profile, R.id.ivProfilePicture);
        ShadowDialog.getLatestDialog().findViewById(R.id.btCamera).performClick();

        Intent capture = outside(0, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(photo.getPath()), Bitmap.CompressFormat.JPEG);
        // The capture is answered with null data, since the photo is already in the file named by
        // EXTRA_OUTPUT.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

        // The crop request must point at the same file the camera wrote.
        assertEquals(photo.getPath(), outside(1, "com.android.camera.action.CROP").getData().getPath());
    }

    @Test
    public void aNewNicknameShows() {
        ProfileActivity profile = profile();
        Dialog dialog = nameDialog(profile, "Neo");

        // A successful change closes the dialog, then the new name must show on the profile.
        assertTrue(device.idleUntil(() -> !dialog.isShowing(), 10000));
        assertEquals("Neo", Device.text(profile.getWindow().getDecorView(), R.id.tvProfileName));
    }

    @Test
    public void aBlankNicknameIsRefusedWithTheErrorToast() {
        ProfileActivity profile = profile();
        String name = Device.text(profile.getWindow().getDecorView(), R.id.tvProfileName);
        // Ideographic spaces: the app sends them, the stand-in finds the name blank.
        Dialog dialog = nameDialog(profile, "\u3000\u3000");

        // A refusal leaves the dialog open and the shown name unchanged.
        assertTrue(device.idleUntil(() -> "error: 0".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(dialog.isShowing());
        assertEquals(name, Device.text(profile.getWindow().getDecorView(), R.id.tvProfileName));
    }

    @Test
    public void aNewsItemOpensItsDetailWithTitleAndImage() throws Exception {
        Device.tap(device.guestLobby(), R.id.llNews);
        NewsActivity news = device.waitFor(NewsActivity.class, 5000);
        ListView list = (ListView) news.findViewById(R.id.lvNews);
        // More than one child means row 1 has been laid out and can be read and clicked.
        assertTrue(device.idleUntil(() -> list.getChildCount() > 1, 10000));
        assertEquals(3, list.getAdapter().getCount());   // the stand-in's three news items
        String title = Device.text(list.getChildAt(1), R.id.tvNewsTitle);

        // Row 1 is clicked with position 1 and id 1, as a tap on it would report.
        list.performItemClick(list.getChildAt(1), 1, 1);
        NewsDetailActivity detail = device.waitFor(NewsDetailActivity.class, 5000);
        assertEquals(title, Device.text(detail.getWindow().getDecorView(), R.id.tvProfileTitleName));
        // The stand-in serves news 2's detail picture (img_sec) here.
        Bitmap served = served(backend.base + "/images/news/2/2.png");
        ImageView image = (ImageView) detail.findViewById(R.id.ivNewsContent);
        assertTrue(showsSoon(image, served));
    }

    @Test
    public void historyNicknameAndNewsThatCannotReachTheServerStopLoading() {
        ProfileActivity profile = profile();
        Device.serverUnreachable();
        Device.tap(profile, R.id.llProfileHistory);
        HistoryActivity history = device.waitFor(HistoryActivity.class, 5000);
        // With the server unreachable, the history screen must still hide its spinner.
        assertTrue(device.idleUntil(() -> !history.findViewById(R.id.item_loading_image).isShown(), 15000));
        Device.tap(history, R.id.ivProfileBack);

        device.waitFor(ProfileActivity.class, 5000);
        Dialog dialog = nameDialog(profile, "Neo");
        assertTrue(device.idleUntil(() -> "error: 0".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // After the failed rename, the dialog's own loading view must be hidden.
        assertFalse(dialog.findViewById(R.id.loading).isShown());
        dialog.dismiss();

        Device.tap(profile, R.id.ivProfileHome);
        Device.tap(device.waitFor(LobbyActivity.class, 5000), R.id.llNews);
        NewsActivity news = device.waitFor(NewsActivity.class, 5000);
        // The news screen must also hide its loading view when its request fails.
        assertTrue(device.idleUntil(() -> !news.findViewById(R.id.loading).isShown(), 15000));
    }

    private ProfileActivity profile() {
        Device.tap(device.guestLobby(), R.id.llProfile);
        return device.waitFor(ProfileActivity.class, 5000);
    }

    /** One handbag in the cart, through the model the shop's add-to-cart calls. */
    private void addToCart() {
        // A one-element array lets the anonymous callback hand the result code back to the test.
        int[] result = {0};
        ShopModel.getInstance().addShopCart("", "brown", 1, CustomerModel.getInstance().getOwner().mId, 2, 12900, new IShopCallback() {
            public void onData(List<ShopInfo> list) {}
            public void onResult(int code) {}
            // Only this two-argument onResult records the code; the wait below needs code 1.
            public void onResult(int code, String message) { result[0] = code; }
        });
        assertTrue(device.idleUntil(() -> result[0] == 1, 10000));
    }

    private Dialog nameDialog(ProfileActivity profile, String name) {
        Device.tap(profile, R.id.ivEditName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(name);
        dialog.findViewById(R.id.btnConfirm).performClick();
        return dialog;
    }

    /** The i-th intent the app sent to another app, after checking its action. */
    private Intent outside(int i, String action) {
        // The result of the wait is not checked; if fewer than i + 1 intents arrived, the get
        // below throws and fails the test.
        device.idleUntil(() -> device.outside.size() > i, 5000);
        Intent intent = device.outside.get(i);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Writes a solid picture, as the other app would. */
    private static File image(File file, Bitmap.CompressFormat format) throws Exception {
        // The crop and camera outputs may sit in directories that do not exist yet, so they are
        // created first.
        file.getParentFile().mkdirs();
        // A single solid colour makes every pixel alike, so a scaled, cropped or blurred copy
        // keeps the same centre colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 160, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    private static byte[] bytes(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap served(String url) {
        byte[] bytes = bytes(url);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Waits until the view shows the picture. The device clock runs meanwhile: Picasso hands its
     * decoded images to the main thread in batches, 200 ms after the first.
     */
    private boolean showsSoon(ImageView view, Bitmap picture) {
        return device.idleUntil(() -> {
            // Each poll moves the clock 20 ms, so Picasso's 200 ms batch is delivered after about
            // 10 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return shows(view, picture);
        }, 10000);
    }

    /** True when the view shows a bitmap whose centre has the colour of the given picture's centre. */
    private static boolean shows(ImageView view, Bitmap picture) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixels are compared, because the view's bitmap may differ in size from
        // the picture; with the solid pictures used here, the centre has the colour of the whole
        // image.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)
                == picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }
}
