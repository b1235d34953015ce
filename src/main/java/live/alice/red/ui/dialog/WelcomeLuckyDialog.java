/*
 * Shows a welcome dialog with one button that sends the user to a room and closes the new-guide
 * flow. A tap first broadcasts the room to open through gotoPoker. It then broadcasts
 * CLOSE_NEWGUIDE_DIALOG and dismisses through reshMon. Both broadcasts go through the activity
 * given to the constructor.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import live.alice.red.R;
import live.alice.red.custom.view.CustomButton;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.RoomModel;
import live.alice.red.utils.QPlayer;

public class WelcomeLuckyDialog extends BaseDialog {

    Activity mContext;
    CustomButton btnGoWatch;

    public WelcomeLuckyDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_welcome_lucky, false);
        this.mContext = context;
        init();
    }

    private void init() {
        btnGoWatch = (CustomButton) findViewById(R.id.btnGoWatch);
        btnGoWatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gotoPoker();
                // reshMon runs even when gotoPoker found no room, so every tap closes the dialog.
                reshMon();
            }
        });
    }

    /**
     * Broadcasts GOTO_POKERACTIVITY for the first room with condition 1, whose dealer goes to
     * QPlayer.mDealerId. A null list or no match sends nothing.
     */
    void gotoPoker() {
        ArrayList<RoomModel.RoomData> arrayList = RoomModel.getInstance().getArrayList();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                RoomModel.RoomData roomData = arrayList.get(i);
                if (roomData.condition == 1) {
                    Intent intent = new Intent(BroadcastInfo.GOTO_POKERACTIVITY);
                    intent.putExtra("streaming", roomData.mStreaming);
                    intent.putExtra("roomId", roomData.roomId);
                    intent.putExtra("dealerId", roomData.mDealerId);
                    QPlayer.getInstance().mDealerId = roomData.mDealerId;
                    mContext.sendBroadcast(intent);
                    break;
                }
            }
        }
    }

    /**
     * Sends the CLOSE_NEWGUIDE_DIALOG broadcast before this dialog is dismissed.
     */
    void reshMon() {
        Intent intent = new Intent(BroadcastInfo.CLOSE_NEWGUIDE_DIALOG);
        mContext.sendBroadcast(intent);
        dismiss();
    }
}
