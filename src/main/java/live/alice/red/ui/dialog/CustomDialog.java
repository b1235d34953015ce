/*
 * The Builder stores text, listeners and a type, and create() inflates dialog_custom, fills it and
 * wires both buttons, returning the dialog without showing it. A button with no listener dismisses
 * the dialog itself. When a listener is set, the dialog stays open until the listener dismisses
 * it, as AddressListActivity does.
 */
package live.alice.red.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import live.alice.red.R;

/**
 * Prompt with a title, a message, an OK button and an optional Cancel button.
 */
public class CustomDialog extends Dialog {

    /**
     * create() uses this with R.style.dialog_full_style.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Used both to look up string resources and as the dialog's context.
         */
        private Context context;
        private String title;
        private String message;
        /**
         * 1 = the user must answer with a button: Back does not close the dialog.
         */
        private int type;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Resolves the string resource through the context and delegates to the String overload.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(positiveButtonText), listener);
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * A null text means no Cancel button.
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog_full_style);
            dialog.setContentView(R.layout.dialog_custom);

            ((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(title);
            ((TextView) dialog.findViewById(R.id.tvDialogMessage)).setText(message);

            Button btnOk = (Button) dialog.findViewById(R.id.btnDialogOk);
            // With no text, the button keeps the label from the layout. The OK button is always
            // shown.
            if (positiveButtonText != null) {
                btnOk.setText(positiveButtonText);
            }
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the dialog and BUTTON_POSITIVE, and is then
                    // responsible for closing it.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            Button btnCancel = (Button) dialog.findViewById(R.id.btnDialogCancel);
            // A null text hides the button, so Cancel is never shown unless setNegativeButton was
            // called with text.
            if (negativeButtonText == null) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setText(negativeButtonText);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            // Taps outside never close the dialog. Back closes it unless type is 1, and the
            // default type 0 allows it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(type != 1);
            return dialog;
        }
    }
}
