/*
 * Shows a confirmation dialog for reporting a user, whose two labels the caller fills through the
 * setters. Tapping the report-for row opens a ReportTypeDialog on top so a category can be chosen.
 * The report button only dismisses this dialog.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import live.alice.red.R;
import live.alice.red.custom.view.MyFontButton;
import live.alice.red.custom.view.MyFontTextView;

public class ReportUserDialog extends BaseDialog implements View.OnClickListener {

    Activity mContext;
    MyFontTextView tvReportName;
    MyFontTextView tvReportForName;
    RelativeLayout rlReportFor;
    MyFontButton btnReportUser;

    public ReportUserDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.view_reportuser, true);
        this.mContext = context;
        init();
    }

    private void init() {
        tvReportName = (MyFontTextView) findViewById(R.id.tvReportName);
        tvReportForName = (MyFontTextView) findViewById(R.id.tvReportForName);
        btnReportUser = (MyFontButton) findViewById(R.id.btnReportUser);
        rlReportFor = (RelativeLayout) findViewById(R.id.rlReportFor);

        btnReportUser.setOnClickListener(this);
        rlReportFor.setOnClickListener(this);
    }

    public void setReportForName(String reportForName) {
        // Skips the update when the view was not found in the inflated layout; otherwise the text
        // is shown unchanged.
        if (tvReportForName != null) {
            tvReportForName.setText(reportForName);
        }
    }

    public void setReportName(String reportName) {
        if (tvReportName != null) {
            // Wraps the name, so "user1" is shown as "Report user1 ?".
            tvReportName.setText("Report " + reportName + " ?");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlReportFor:
                // A new ReportTypeDialog is built on every tap, so repeated taps each open a
                // separate dialog.
                ReportTypeDialog dialog = new ReportTypeDialog(mContext);
                dialog.show();
                break;
            case R.id.btnReportUser:
                this.dismiss();
                break;
        }
    }
}
