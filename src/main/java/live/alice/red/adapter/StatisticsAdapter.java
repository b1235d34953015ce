/*
 * Backs a ListView of order rows. Each row shows product name, colour, time, tracking, receiver,
 * address, two counts, status, order id and a product image. Rows are recycled through a
 * ViewHolder stored in the view tag, and each bind fills every field from the StatisticsInfo at
 * that position. No click handling is attached, so rows only display data.
 */
package live.alice.red.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.info.StatisticsInfo;

public class StatisticsAdapter extends BaseAdapter {
    Context context;
    List<StatisticsInfo> list;
    ListView listView;
    LayoutInflater layoutInflater;
    /**
     * The context comes first in the parameter list. The inflater is created once here so that
     * getView can reuse it.
     */
    public StatisticsAdapter(Context _context, List<StatisticsInfo> _list, ListView _listView){
        this.list = _list;
        this.context = _context;
        this.listView = _listView;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since size() is called on it directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when the list changes.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is fetched before the row is prepared so it can be used below. getItem returns
        // Object, hence the cast.
        StatisticsInfo info = (StatisticsInfo) getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A fresh row is inflated and its child views are cached. A recycled row skips this
            // and takes its holder from the tag.
            convertView = layoutInflater.inflate(R.layout.item_statics_products, null);
            holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
            holder.tvProductColor = (TextView) convertView.findViewById(R.id.tvProductColor);
            holder.tvProductQuality = convertView.findViewById(R.id.tvProductQuality);
            holder.tvProductOrderId = convertView.findViewById(R.id.tvProductOrderId);
            holder.tvProductDate = (TextView) convertView.findViewById(R.id.tvProductDate);
            holder.tvTracking = (TextView) convertView.findViewById(R.id.tvTracking);
            holder.tvReceiverName = (TextView) convertView.findViewById(R.id.tvReceiverName);
            holder.tvAddressZip = (TextView) convertView.findViewById(R.id.tvAddressZip);
            holder.ivProductProfilePicture = (ImageView) convertView.findViewById(R.id.ivProductProfilePicture);
            holder.tvCartNum = (TextView) convertView.findViewById(R.id.tvCartNum);
            holder.tvCartListSize = (TextView) convertView.findViewById(R.id.tvCartListSize);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all binding, so the row keeps whatever a previous item put into it.
        if (info != null) {
            holder.tvProductName.setText(info.mProductName);
            holder.tvProductColor.setText(info.mProductColor);
            holder.tvProductDate.setText(info.mTime);
            holder.tvTracking.setText(info.mTracking);
            holder.tvReceiverName.setText(info.mName);
            holder.tvAddressZip.setText(info.mAddress);
            // The counts are turned into strings first, because setText with a bare int would
            // treat the number as a string resource id.
            holder.tvCartListSize.setText(String.valueOf(info.mSize));
            holder.tvCartNum.setText(String.valueOf(info.mCartNum));
            holder.tvProductQuality.setText(info.mStatus);
            // String concatenation turns the numeric order id into text for the same reason.
            holder.tvProductOrderId.setText(""+info.mOrderId);
            // The image is loaded without a transform, and with Picasso's disk cache bypassed for
            // both reading and writing. The spinner covers both loading and error.
            Uri url = Uri.parse(info.mImage);
            Picasso.with(AGApplication.getAppContext())
                    .load(url)
                    .placeholder(R.mipmap.icon_loading_spinner)
                    .error(R.mipmap.icon_loading_spinner)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(holder.ivProductProfilePicture);
        }

        return convertView;
    }

    /**
     * Holds the eleven child views looked up once per inflated row.
     */
    private static class ViewHolder {
        TextView tvProductName;
        TextView tvProductColor;
        TextView tvProductQuality;
        TextView tvProductOrderId;
        TextView tvProductDate;
        TextView tvTracking;
        TextView tvReceiverName;
        TextView tvAddressZip;
        TextView tvCartNum;
        TextView tvCartListSize;
        ImageView ivProductProfilePicture;
    }
}
