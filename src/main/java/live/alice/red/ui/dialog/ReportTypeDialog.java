/*
 * Shows a list of report categories in a dialog. The fixed names array, the activity, the list
 * view and the dialog itself are handed to ReportTypeAdapter, which renders the rows.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.widget.ListView;

import live.alice.red.R;
import live.alice.red.adapter.ReportTypeAdapter;

public class ReportTypeDialog extends BaseDialog {

    /**
     * Category labels in display order, passed to the adapter as they are.
     */
    String[] name = {"Pornography", "Haeassment", "Firearms", "Suicide/Self-Harming", "Child bullying", "Severe violence", "Advertisement",
            "Scam"};
    Activity mContext;
    ListView lvReportType;

    public ReportTypeDialog(Activity context) {
        super(context, R.style.dialog_new_style, R.layout.view_reporttype, true);
        this.mContext = context;
        init();
    }

    private void init() {
        lvReportType = (ListView) findViewById(R.id.lvReportType);
        lvReportType.setAdapter(new ReportTypeAdapter(name, mContext, lvReportType, this));
    }
}
