/*
 * Shows an array of report reasons in a ListView using the platform's one-line list row. A tap
 * becomes a broadcast carrying the chosen reason, and then the dialog that owns the list closes.
 */
package live.alice.red.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import live.alice.red.info.BroadcastInfo;
import live.alice.red.ui.dialog.ReportTypeDialog;

/**
 * Report reasons, one per row. A tap broadcasts REPORT_TYPE with the reason and closes the
 * dialog.
 */
public class ReportTypeAdapter extends BaseAdapter {
    String[] names;
    Context context;
    ListView listView;
    ReportTypeDialog dialog;
    LayoutInflater layoutInflater;

    public ReportTypeAdapter(String[] _names, Context _context, ListView _listView, ReportTypeDialog _dialog) {
        this.names = _names;
        this.context = _context;
        this.listView = _listView;
        this.dialog = _dialog;
        this.layoutInflater = LayoutInflater.from(this.context);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reason is taken by position from the names array the rows show and sent
                // under the "reporttype" extra. The broadcast goes out first and the dialog is
                // dismissed after it.
                Intent intent = new Intent(BroadcastInfo.REPORT_TYPE);
                intent.putExtra("reporttype", names[position]);
                context.sendBroadcast(intent);
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated. A recycled row just has its text1 TextView set to the reason
        // at this position.
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(names[position]);
        return convertView;
    }
}
