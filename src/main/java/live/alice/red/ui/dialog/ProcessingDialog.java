/*
 * Full-screen busy indicator whose spinner starts rotating as soon as the dialog is built; this
 * class has no method to stop it.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;

import live.alice.red.R;
import live.alice.red.custom.view.RotationLoadingView;

public class ProcessingDialog extends BaseDialog {
	RotationLoadingView item_loading_image;

	public ProcessingDialog(Activity context) {
		super(context, R.style.dialog_full_style, R.layout.dialog_processing_view, false);
		init();
	}

	private void init() {
		item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);
		item_loading_image.startRotationAnimation();
	}
}
