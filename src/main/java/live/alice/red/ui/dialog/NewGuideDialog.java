/*
 * Shows a full-screen guide dialog that embeds a web page in a WebView, with a rotating spinner
 * tied to page loading. The constructor records the instance statically, wires the close button
 * and then calls init, which configures the WebView and loads a fixed page. The close button is
 * the only exit, because back is consumed. It dismisses the dialog, tears down the WebView and
 * broadcasts RESH_LOBBY_CHECK. The private client keeps every in-page link from navigating the
 * view.
 */
package live.alice.red.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.custom.view.CustomWebView;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.BroadcastInfo;

public class NewGuideDialog extends BaseDialog {
    RotationLoadingView item_loading_image;
    /**
     * Points at the most recently constructed dialog; each constructor call overwrites it.
     */
    public static NewGuideDialog instance;
    String videoUrl = "";
    public CustomWebView webviewVideo;
    Context _context;
    VideoView videoLoad;

    public NewGuideDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.new_guide_dialog, false);
        instance = this;
        this._context = context;
        webviewVideo = (CustomWebView) findViewById(R.id.webviewVideo);
        videoLoad = (VideoView) findViewById(R.id.videoLoad);
        item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);
        // Closing stops and destroys the web view, which must not be used after destroy, then
        // sends RESH_LOBBY_CHECK through the application context.
        View btClose = parentView.findViewById(R.id.ivCloseButton);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewGuideDialog.this.dismiss();
                if (webviewVideo != null) {
                    webviewVideo.stopLoading();
                    webviewVideo.destroy();
                }
                Intent intent = new Intent(BroadcastInfo.RESH_LOBBY_CHECK);
                AGApplication
                        .getInstance()
                        .sendBroadcast(intent);
            }
        });
        init();
    }

    private void initVideo() {
        videoUrl = "https://www.media-host.example/activity/GUIDE_INFO_EN.mp4";

        Uri uri = Uri.parse(videoUrl);
        videoLoad.setMediaController(new MediaController(_context));
        videoLoad.setVideoURI(uri);
        videoLoad.start();
        videoLoad.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoLoad.setVideoPath(videoUrl);
                        videoLoad.start();
                    }
                });


    }

    private void init() {

        // 70 sets the initial zoom to 70 percent.
        webviewVideo.setInitialScale(70);
        WebSettings ws = webviewVideo.getSettings();
        ws.setAllowFileAccess(true);
        ws.setDatabaseEnabled(true);
        ws.setSaveFormData(false);
        ws.setAppCacheEnabled(true);
        ws.setSupportZoom(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setLoadWithOverviewMode(false);
        // A wide viewport honours the page's viewport tag, and with overview mode off the page is
        // not zoomed out to fit the view.
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setDefaultTextEncodingName("utf-8");
        // JavaScript and DOM storage are turned on for the loaded page.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        webviewVideo.setWebChromeClient(new WebChromeClient());
        // This client returns true for every URL: for intent and youku prefixes directly, and for
        // all others through CustomWebViewClient. Links clicked inside the page therefore never
        // navigate the view, while the loadUrl call below does not pass through this callback.
        webviewVideo.setWebViewClient(new CustomWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, String url) {
                if (url.startsWith("intent") || url.startsWith("youku")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Loaded once at construction; the page start and finish callbacks drive the spinner.
        webviewVideo.loadUrl("https://www.youtube.com/embed/videoseries?list=PLvu896ia1K7HDKC_H4oMfbHKfZdFeECO9");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so back does not close this dialog; only the
        // close button does.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * WebViewClient 监听控件的状态
     */

    private class CustomWebViewClient extends WebViewClient {
        /**
         * Returning true tells the WebView the app has handled the URL, so the view does not load
         * it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            item_loading_image.stopRotationAnimation();
            item_loading_image.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Restarts the rotation when a page starts; it does not change the spinner's
            // visibility.
            super.onPageStarted(view, url, favicon);
            item_loading_image.startRotationAnimation();
        }
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Toast.makeText(_context, "播放完成了", Toast.LENGTH_SHORT).show();
        }
    }
}
