/*
 * Game tip dialog. It colours fixed character ranges of the layout's tip text, using a different
 * set of ranges when QGame's language id is 2. Ticking the checkbox saves tip type 1 through
 * LoginUtils, unticking saves 0, and the accept button only dismisses.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import live.alice.red.R;
import live.alice.red.custom.view.CustomCheckBox;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.utils.LoginUtils;
import live.alice.red.utils.QGame;

public class GameTipDialog extends BaseDialog implements View.OnClickListener {
    Button btnGameTipAccept;
    Context mContext;
    CustomCheckBox checkGame;
    MyFontTextView tvGameContent;

    public GameTipDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_game_tip, true);
        mContext = context;
        init();
    }

    private void init() {
        checkGame = (CustomCheckBox) findViewById(R.id.checkGameTip);
        btnGameTipAccept = (Button) findViewById(R.id.btnGameTipAccept);
        tvGameContent = (MyFontTextView) findViewById(R.id.tvGameContent);
        btnGameTipAccept.setOnClickListener(this);
        SpannableStringBuilder builder = new SpannableStringBuilder(tvGameContent.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff0000);//红色
        // A second span object is needed because setting the same span object again moves it
        // instead of adding another range.
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(0xffff0000);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(0xff000000);//黑色
        if(tvGameContent.getText().toString().equals("10%")){

        }
        if(2 == QGame.getInstance().mLangId){
            // The offsets are tied to the layout text: with language id 2 it must be at least 107
            // characters, otherwise at least 35, or setSpan throws IndexOutOfBoundsException.
            builder.setSpan(redSpan, 39, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(blackSpan, 43, 103, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(redSpan2, 104, 107, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }else{
            builder.setSpan(redSpan, 32, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvGameContent.setText(builder);

        checkGame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Saved as soon as the box changes, not when accept is pressed.
                    LoginUtils.instance().setGameTipType(mContext, 1);
                } else {
                    LoginUtils.instance().setGameTipType(mContext, 0);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnGameTipAccept:
                dismiss();
                break;
        }
    }
}
