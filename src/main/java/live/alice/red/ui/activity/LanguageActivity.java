/*
 * Language selection screen. At creation it stores the current language id from LangUtils into
 * QGame, hides the home and cart header controls and wires the back control to finish. restart
 * applies the language chosen by a button and relaunches this activity so that its layout and
 * strings are rebuilt.
 */
package live.alice.red.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import live.alice.red.R;
import live.alice.red.utils.LangUtils;
import live.alice.red.utils.QGame;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    FrameLayout ivProfileBack;
    ImageView ivProfileHome;
    RelativeLayout rlProfileCart;
    Button btnCn;
    Button btnEn;
    TextView tvProfileTitleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        addActivity(this);
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        ivProfileHome = (ImageView) findViewById(R.id.ivProfileHome);
        rlProfileCart = (RelativeLayout) findViewById(R.id.rlProfileCart);
        btnCn = (Button) findViewById(R.id.btnCn);
        btnEn = (Button) findViewById(R.id.btnEn);
        tvProfileTitleName = (TextView) findViewById(R.id.tvProfileTitleName);
        tvProfileTitleName.setText(getString(R.string.con_faq));
        ivProfileBack.setOnClickListener(this);
        // The id is refreshed on every creation, including the relaunch done by restart, so QGame
        // follows the language that was last set.
        QGame.getInstance().mLangId = LangUtils.instance().GetLangId(this);

        ivProfileHome.setVisibility(View.GONE);
        rlProfileCart.setVisibility(View.GONE);

    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    public void onClick(View v) {
        // Both language buttons share restart, since the language is taken from each button's tag
        // rather than from its id.
        switch (v.getId()) {
            case R.id.btnEn:
                restart(v);
                break;
            case R.id.btnCn:
                restart(v);
                break;
            case R.id.ivProfileBack:
                finish();
                break;
        }
    }

    private void restart(View v) {
        // The button tag must hold an integer string, e.g. "1" gives langType 1. A non-numeric tag
        // throws NumberFormatException, and a missing tag throws NullPointerException.
        int langType = Integer.parseInt(v.getTag().toString());
        LangUtils.instance().setLanguage(this, langType);
        Intent it = new Intent(this, LanguageActivity.class);
        // CLEAR_TOP together with NEW_TASK starts a new LanguageActivity, and finish then closes
        // this one, so the screen is rebuilt with the chosen language.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        finish();
    }
}
