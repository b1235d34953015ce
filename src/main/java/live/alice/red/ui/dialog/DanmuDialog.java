/*
 * Danmu settings dialog. It restores the saved slider position and number choice from QPlayer and
 * the gift-effect flag from LoginUtils, then lets the user change them. The reset button saves the
 * slider and number back to QPlayer, broadcasts RESET_DANMU with a colour number and a speed
 * factor, and closes. The gift-effect icon flips its flag, broadcasts RESET_GIFT_EFFECT and saves
 * the flag at once. The base class wires no close button here.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.custom.view.CustomRadio;
import live.alice.red.custom.view.DanmuRadioGroup;
import live.alice.red.custom.view.MyFontButton;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.utils.LoginUtils;
import live.alice.red.utils.QPlayer;

public class DanmuDialog extends BaseDialog {

    CustomRadio tab0, tab1, tab2, tab3, tab4, tab5, tab6, tab7;
    SeekBar seekBarSpeed;
    MyFontButton btnResetDanmu;
    DanmuRadioGroup radioGroupNum;
    float mSpeed;
    int color;
    /**
     * progress and mSpeed stay 0 until the first drag on the slider ends, and the reset handler
     * reads 0 as "untouched".
     */
    int progress;
    boolean isDanmuOpen = true;
    ImageView ivGiftEffect;

    public DanmuDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.danmu_dialog, false);
        init();
    }

    void init() {
        ivGiftEffect = (ImageView) findViewById(R.id.ivGiftEffect);
        isDanmuOpen = LoginUtils.instance().getGiftEffect(AGApplication.getAppContext());
        if(isDanmuOpen){
            ivGiftEffect.setBackgroundResource(R.mipmap.btn_bullet_screen_click);
        }else{
            ivGiftEffect.setBackgroundResource(R.mipmap.btn_bullet_screen);
        }
        seekBarSpeed = (SeekBar) findViewById(R.id.seekBarSpeed);
        btnResetDanmu = (MyFontButton) findViewById(R.id.btnResetDanmu);
        radioGroupNum = (DanmuRadioGroup) findViewById(R.id.radioGroupNum);

        seekBarSpeed.setProgress(QPlayer.getInstance().mDanmuProgress);
        addNum();

        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps slider position to a speed factor: 100 and above gives 0.5, 66 to 99 gives
                // 0.7, 0 to 50 gives 0.8, and 51 to 65 gives 1.0. For example, progress 60 fails
                // the first three tests and lands on 1.0.
                progress = seekBar.getProgress();
                if (progress >= 100) {
                    mSpeed = 0.5f;
                } else if (progress > 65) {
                    mSpeed = 0.7f;
                } else if (progress <= 50) {
                    mSpeed = 0.8f;
                } else {
                    mSpeed = 1.0f;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        btnResetDanmu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the slider was never dragged, the saved position is kept rather than
                // overwritten with 0.
                if(progress != 0) {
                    QPlayer.getInstance().mDanmuProgress = progress;
                }

                // colorNum must hold a decimal integer string; otherwise parseInt throws
                // NumberFormatException.
                int colorNum =  Integer.parseInt(radioGroupNum.colorNum);
                QPlayer.getInstance().mDanmuNum = radioGroupNum.colorNum;
                color = colorNum;

                // A colour of 0 is sent as 1. When the slider was never dragged, speed goes out as
                // 1.0 whatever position was restored; a restored position of 100 still sends 1.0,
                // not 0.5.
                if(color == 0){
                    color = 1;
                }

                if(mSpeed == 0){
                    mSpeed = 1;
                }

                Intent intent = new Intent(BroadcastInfo.RESET_DANMU);
                intent.putExtra("color",color);
                intent.putExtra("speed",mSpeed);
                AGApplication.getAppContext().sendBroadcast(intent);

                dismiss();
            }
        });

        ivGiftEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag, swaps the icon to match, broadcasts the new value and
                // saves it, without waiting for the reset button.
                if(isDanmuOpen){
                    ivGiftEffect.setBackgroundResource(R.mipmap.btn_bullet_screen);
                    isDanmuOpen = false;
                }else{
                    ivGiftEffect.setBackgroundResource(R.mipmap.btn_bullet_screen_click);
                    isDanmuOpen = true;
                }

                Intent mIntent = new Intent(BroadcastInfo.RESET_GIFT_EFFECT);
                mIntent.putExtra("isShow", isDanmuOpen);
                AGApplication.getAppContext().sendBroadcast(mIntent);

                LoginUtils.instance().setGiftEffect(AGApplication.getAppContext(), isDanmuOpen);
            }
        });
    }
    /**
     * Adds seven choices, labelled "1" to "7" at indexes 0 to 6, and checks the one equal to the
     * saved mDanmuNum. An empty saved value, or one outside that range, leaves all of them
     * unchecked.
     */
    void addNum() {
        for (int i = 0; i < 7; i++) {
            if(QPlayer.getInstance().mDanmuNum.equals("")){
                radioGroupNum.addSubView(String.valueOf(i + 1), false, i);
            }else{
                if(QPlayer.getInstance().mDanmuNum.equals(String.valueOf(i + 1))){
                    radioGroupNum.addSubView(String.valueOf(i + 1), true, i);
                }else{
                    radioGroupNum.addSubView(String.valueOf(i + 1), false, i);
                }
            }

        }
    }
}
