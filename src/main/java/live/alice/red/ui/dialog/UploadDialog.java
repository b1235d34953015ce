/*
 * Offers gallery, camera or cancel in a full-screen dialog. The first two pass the activity to
 * PhotoImgUtils so an image can be chosen. Every choice dismisses the dialog.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import live.alice.red.R;
import live.alice.red.utils.PhotoImgUtils;

public class UploadDialog extends BaseDialog {

    public UploadDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_upload_view, false);
        // The buttons are found in parentView, which BaseDialog holds.
        Button btGallery = (Button) parentView.findViewById(R.id.btGallery);
        Button btCamera = (Button) parentView.findViewById(R.id.btCamera);
        btCamera.setOnClickListener(new OnClick());
        btGallery.setOnClickListener(new OnClick());
        Button btCancel = (Button) parentView.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new OnClick());
    }

    /**
     * All three buttons use this listener class, which switches on the view id; each button gets
     * its own instance.
     */
    private class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            PhotoImgUtils imgUtils = PhotoImgUtils.getInstance();
            switch (v.getId()) {
                case R.id.btGallery:
                    imgUtils.gallery(activity);
                    UploadDialog.this.dismiss();
                    break;
                case R.id.btCamera:
                    imgUtils.camera(activity);
                    UploadDialog.this.dismiss();
                    break;
                case R.id.btCancel:
                    UploadDialog.this.dismiss();
                    break;
            }
        }
    }
}
