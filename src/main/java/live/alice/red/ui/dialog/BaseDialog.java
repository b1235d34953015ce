/*
 * Base for the app's full-screen dialogs. The constructor inflates the given layout, makes it the
 * content view and exposes it as parentView, so subclasses can find their widgets right after
 * super returns. It can also wire an optional close button, and it keeps the back key from closing
 * the dialog.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import live.alice.red.R;

/**
 * Dialog 基类
 *
 * 返回键不关闭对话框
 */
public class BaseDialog extends Dialog {
	public LayoutInflater inflater;
	public View parentView;
	public Activity activity;
	RelativeLayout flLoad;

	//注意：BaseDialog.this是内部类默认的，BaseDialog.this.activity等价于activity
	public BaseDialog(Activity context, int themesID, int resLayout, boolean bCloseBtnEnable) {
		super(context, themesID);

		this.activity = context;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent view, then set as the whole content of the dialog.
		parentView = inflater.inflate(resLayout, null);
		setContentView(parentView);

		if (bCloseBtnEnable) {
			// The close button is optional: a layout without ivCloseButton simply gets no handler.
			View btClose = parentView.findViewById(R.id.ivCloseButton);
			if (null != btClose) {
				btClose.setOnClickListener(new CloseDialog());
			}
		}

		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming every back key event, both down and up, keeps Dialog's default cancel
				// from running; any other key returns false and is handled normally.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				BaseDialog.this.dismiss();
			}
		});

	}

	public class CloseDialog implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			BaseDialog.this.dismiss();
		}
	}

}
