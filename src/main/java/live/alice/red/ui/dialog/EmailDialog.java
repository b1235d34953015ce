/*
 * Shows the email layout with the base close button and back-key blocking, and nothing more.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;

import live.alice.red.R;

public class EmailDialog extends BaseDialog {
    Activity mContext;

    public EmailDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_email, true);
        mContext = context;
    }
}
