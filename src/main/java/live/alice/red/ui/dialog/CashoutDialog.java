/*
 * Cash-out notice. It shows the winnings text held on QPlayer, and its button broadcasts
 * CASHOUT_RESH through the owning activity and then closes the dialog. The base close button is
 * also enabled.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import live.alice.red.R;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.utils.QPlayer;

public class CashoutDialog extends BaseDialog {
    private TextView tvPokerCashoutMoneny;
    Button tvPokerRbcashout;
    Activity mContext;

    public CashoutDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_cashout_view, true);
        mContext = context;
        init();

    }

    public void init() {
        tvPokerCashoutMoneny = (TextView) findViewById(R.id.tvPokerCashoutMoneny);
        tvPokerRbcashout = (Button) findViewById(R.id.tvPokerRbcashout);
        // The text is read once, at construction, so a later change to mCashoutWin only shows in a
        // newly built dialog.
        tvPokerCashoutMoneny.setText(QPlayer.getInstance().mCashoutWin);
        tvPokerRbcashout.setOnClickListener(new CashOutDialog());
    }

    class CashOutDialog implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BroadcastInfo.CASHOUT_RESH);
            mContext.sendBroadcast(intent);
            dismiss();

        }
    }
}
