/*
 * Lets the user pick a US state from a list and returns it to the calling activity. onCreate finds
 * the ListView and fills usState from a raw CSV resource, using the first column of each row. The
 * inner adapter reads that same list. A tap puts the chosen name in the "state" extra, sets result
 * code 8 and finishes.
 */
package live.alice.red.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.utils.CSVUtils;

public class StateSelectActivity extends BaseActivity {
    private ListView lv_city;
    /**
     * Shared by the click listener and the adapter, so positions in the list view index directly
     * into it.
     */
    private List<String> usState = new ArrayList<String>();

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The name is returned as the "state" extra with result code 8, which the caller must
            // match in onActivityResult.
            String state = usState.get(position);

            Intent in = new Intent();
            in.putExtra("state", state);
            StateSelectActivity.this.setResult(8, in);

            StateSelectActivity.this.finish();

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_select);

        init();
        loadStates();
    }
    private void init() {
        lv_city = (ListView) findViewById(R.id.lv_city);

    }

    @Override
    protected void initUIandEvent() {
    }

    @Override
    protected void deInitUIandEvent() {
    }

    public void loadStates() {

        InputStream in = AGApplication.getAppContext().getResources().openRawResource(R.raw.us_status);
        List<String[]> data = CSVUtils.instance().importCsv(in);
        // Only the first column of each row is used, and empty or null cells are skipped. A row
        // with no columns would throw.
        for (int i = 0; i < data.size(); i++) {
            String state = data.get(i)[0];
            if (state != null && state.length() > 0 )
                usState.add(state);
        }
        // When no states were read, no adapter is set and the list stays empty.
        if (usState.size() > 0) {
            StateAdapter adapter = new StateAdapter(this);
            lv_city.setAdapter(adapter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, after onCreate has assigned lv_city, so the view lookup has already run.
        lv_city.setOnItemClickListener(onItemClickListener);

    }

    class StateAdapter extends BaseAdapter {
        LayoutInflater inflater = null;

        public StateAdapter(Context context) {
            inflater = LayoutInflater.from(StateSelectActivity.this);

        }

        public int getCount() {
            return usState.size();
        }

        public Object getItem(int position) {
            return usState.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (usState.size() > 0) {
                String s = usState.get(position);

                // A new row is inflated on every call and convertView is not reused. Text comes
                // from the list entry at the same position.
                convertView = inflater.inflate(R.layout.item_city, null);
                TextView tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                tv_city.setText(s);
            }

            return convertView;
        }

        public void update() {
            notifyDataSetChanged();
        }
    }
}
