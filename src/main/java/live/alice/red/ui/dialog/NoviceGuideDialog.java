/*
 * Steps the user through tutorial images, one per tap on the image. Back is consumed, so tapping
 * is the only way forward. After the last image it broadcasts CLOSE_NOVICEGUIDE_DIALOG and does
 * not dismiss itself.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import live.alice.red.R;
import live.alice.red.info.BroadcastInfo;

public class NoviceGuideDialog extends BaseDialog {

  /**
   * Latest constructed instance, overwritten by each constructor call.
   */
  public static NoviceGuideDialog instance;
  ImageView ivNoviceGuide;
  int num = 1;
  Context _context;

  public NoviceGuideDialog(Activity context) {
    super(context, R.style.dialog_guide_style, R.layout.dialog_novice_guide, false);
    instance = this;
    this._context = context;
    ivNoviceGuide = (ImageView) findViewById(R.id.ivNoviceGuide);

    ivNoviceGuide.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        num++;
        // Image and background are both cleared first, so only the next step's background shows.
        ivNoviceGuide.setImageResource(0);
        ivNoviceGuide.setBackgroundResource(0);
        // num starts at 1, so the first two taps show tutorial_2 and tutorial_3, and the third tap
        // reaches 4 and sends the broadcast.
        if (num >= 4) {
          Intent intent = new Intent(BroadcastInfo.CLOSE_NOVICEGUIDE_DIALOG);
          _context.sendBroadcast(intent);
        } else {
          // The mipmap is found by name; getIdentifier returns 0 when no such resource exists,
          // which leaves the background empty.
          int resId = _context.getResources()
              .getIdentifier("tutorial_" + num, "mipmap", _context.getPackageName());
          ivNoviceGuide.setBackgroundResource(resId);
        }
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return false;
  }
}
