/*
 * Help dialog listing question-and-answer pairs. The constructor fills llHelp with one inflated
 * row per pair, taken from two parallel string-resource arrays. It then replaces the close
 * button's base handler with one that dismisses and broadcasts RESH_LOBBY_CHECK.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.info.BroadcastInfo;

public class FAQDialog extends BaseDialog {


    /**
     * helpQ[i] and helpA[i] make up one row, so both arrays must have the same length; initHelp
     * adds nothing if they differ.
     */
    int[] helpQ = {R.string.con_help_Problem1, R.string.con_help_Problem2,
            R.string.con_help_Problem3, R.string.con_help_Problem4, R.string.con_help_Problem5,
            R.string.con_help_Problem6, R.string.con_help_Problem7, R.string.con_help_Problem8,
    };
    int[] helpA = {R.string.con_help_quality1, R.string.con_help_quality2,
            R.string.con_help_quality3, R.string.con_help_quality4, R.string.con_help_quality5,
            R.string.con_help_quality6, R.string.con_help_quality7, R.string.con_help_quality8
    };
    /**
     * Field initializers run after the BaseDialog constructor has set the content view, so this
     * lookup finds the inflated layout.
     */
    LinearLayout llHelp = (LinearLayout) findViewById(R.id.llHelp);

    public FAQDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_faq, true);
        initHelp();

        ImageView ivCloseButton = (ImageView)parentView.findViewById(R.id.ivCloseButton);

        // setOnClickListener replaces the CloseDialog listener the base class set on this view, so
        // only this handler runs.
        ivCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(BroadcastInfo.RESH_LOBBY_CHECK);
                AGApplication.getInstance().sendBroadcast(intent);
            }
        });
    }

    public void initHelp() {
        // Cleared first so that a repeated call rebuilds the list rather than appending a second
        // copy.
        llHelp.removeAllViews();
        int size = helpQ.length;
        if (helpA.length != helpQ.length) {
            return;
        }
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.topMargin = AGApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.x24);
            View v = LayoutInflater.from(AGApplication.getAppContext()).inflate(R.layout.item_help_description, null);

            final TextView tvhelpQdescription = (TextView) v.findViewById(R.id.tvhelpQdescription);
            final TextView tvHelpAdescription = (TextView) v.findViewById(R.id.tvHelpAdescription);
            View viewGap = v.findViewById(R.id.viewGap);
            // The last row hides its gap view, so no gap follows the final row.
            if (i == size - 1) {
                viewGap.setVisibility(View.GONE);
            }

            // A row layout missing either text view is still added, just without text.
            if (null != tvHelpAdescription && null != tvhelpQdescription) {
                tvhelpQdescription.setText(AGApplication.getAppContext().getString(helpQ[i]));
                tvHelpAdescription.setText(AGApplication.getAppContext().getString(helpA[i]));
            }
            v.setLayoutParams(params);
            llHelp.addView(v);
        }
    }
}
