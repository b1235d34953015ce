/*
 * Feeds a String array to a Spinner, one name per row, reusing recycled row views and showing the
 * same text in the closed spinner and in its dropdown.
 */
package live.alice.red.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner entries: one colour name per row.
 */
public class ColorAdapter extends BaseAdapter {
    String[] colors;
    LayoutInflater layoutInflater;

    public ColorAdapter(Context context, String[] _colors) {
        this.colors = _colors;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * getView and getDropDownView differ only in the platform layout they pass. Both layouts are a
     * single TextView, so the cast of the row view holds. A recycled convertView is rebound
     * without being inflated again.
     */
    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(colors[position]);
        return convertView;
    }
}
