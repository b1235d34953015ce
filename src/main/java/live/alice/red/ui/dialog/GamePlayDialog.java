/*
 * Shows the text of the raw gameplay resource, read through FileUtil. Its close button dismisses
 * the dialog and broadcasts RESH_LOBBY_CHECK, replacing the handler that BaseDialog attached.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.utils.FileUtil;

public class GamePlayDialog extends BaseDialog {
    /**
     * Initialized after the BaseDialog constructor returns, so the content view is already set
     * when this lookup runs.
     */
    TextView tvGamePlay = (TextView)findViewById(R.id.tvGamePlay);

    public GamePlayDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_game_play, true);

        // The raw resource is read once, during construction.
        InputStream inputStream = activity.getResources().openRawResource(R.raw.gameplay);
        String rawRead = FileUtil.instance().rawRead(inputStream);
        tvGamePlay.setText(rawRead);

        ImageView imageView = (ImageView)parentView.findViewById(R.id.ivCloseButton);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(BroadcastInfo.RESH_LOBBY_CHECK);
                AGApplication.getInstance().sendBroadcast(intent);
            }
        });
    }
}
