/*
 * One page of the guide, filled by init from the layout it is given. Type 2 sets up a VideoView
 * that streams a fixed remote video with a media controller and restarts it on completion. It also
 * sets up an underlined skip link that broadcasts CLOSE_NEWGUIDE_DIALOG. Any other type only puts
 * a translucent background on the page icon. The view fields stay null until init inflates the
 * layout, and only the fields for that type are set.
 */
package live.alice.red.agora.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import live.alice.red.R;
import live.alice.red.custom.view.CustomVideo;
import live.alice.red.custom.view.CustomWebView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.utils.QPlayer;

public class NewGuideView extends RelativeLayout implements View.OnClickListener {
    Context _context;
    ImageView ivNewGuideBg;
    ImageView ivNewGuideIcon;
    Button btnPlay;
    CustomVideo newGuideVideo;
    TextView tvSkip;
    CustomWebView newsContent;
    VideoView video_view;
    /**
     * Holds the video source; the completion listener reads it to restart playback.
     */
    String videoUrl = "";

    private File mTmpFile = null;

    public NewGuideView(Context context) {
        super(context);
        this._context = context;
    }

    public NewGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
    }

    public void init(int layId, int type) {
        // The layout is attached to this view, so findViewById below searches the inflated
        // children.
        LayoutInflater.from(_context).inflate(layId, this, true);
        if (type == 2) {
            video_view = (VideoView) findViewById(R.id.video_view);
            // The source is a fixed remote address handed to the VideoView as a URI.
            videoUrl = "https://www.youtube.com/embed/3YDC6IP85iY";
            Uri uri = Uri.parse(videoUrl);
            video_view.setMediaController(new MediaController(_context));
            video_view.setVideoURI(uri);
            video_view.start();
            // Loop the guide video
            video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting depends on videoUrl still holding the source set above.
                    video_view.setVideoPath(videoUrl);
                    video_view.start();
                }
            });

            tvSkip = (TextView) findViewById(R.id.tvSkip);
            // setFlags replaces all paint flags with the underline flag, which is why
            // anti-aliasing is turned back on right after.
            tvSkip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvSkip.getPaint().setAntiAlias(true);//抗锯齿
            tvSkip.setOnClickListener(this);
        } else {
            ivNewGuideIcon = (ImageView) findViewById(R.id.ivNewGuideIcon);
            ivNewGuideIcon.setBackgroundResource(R.mipmap.blk_trans_bg);
        }
    }

    /**
     * Copies the file at src into a temp file removed when the VM exits. It reads the whole file
     * into one buffer sized by available(). On any exception it instead points the video view at
     * src as a URI.
     */
    private void copyToTmpFile(String src) {

        File f = new File(src);
        try {
            mTmpFile = File.createTempFile("video", null);
            mTmpFile.deleteOnExit();
            FileInputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            FileOutputStream fos = new FileOutputStream(mTmpFile);
            fos.write(buffer);
            fos.close();
        } catch (Exception e) {
            video_view.setVideoURI(Uri.parse(src));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Stores this view's web view on the shared QPlayer instance, then broadcasts the
            // close action for a registered receiver to act on.
            case R.id.tvSkip: {
                Intent intent = new Intent(BroadcastInfo.CLOSE_NEWGUIDE_DIALOG);
                QPlayer.getInstance().customWebView = newsContent;
                _context.sendBroadcast(intent);
                break;
            }
        }
    }

    /**
     * Completion listener that shows a short toast saying playback has finished.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Toast.makeText(_context, "播放完成了", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
