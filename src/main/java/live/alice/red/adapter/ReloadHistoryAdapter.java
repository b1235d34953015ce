/*
 * Lists reload history entries, one row per ReloadHistoryInfo in the caller's list, reusing rows
 * through a cached ViewHolder. Each row shows the payment type, time, a success or failure label
 * chosen from mStatus, the amount converted from hundredths, and the order id.
 */
package live.alice.red.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import live.alice.red.R;
import live.alice.red.info.ReloadHistoryInfo;

public class ReloadHistoryAdapter extends BaseAdapter {
    List<ReloadHistoryInfo> mLists;
    Context mContext;
    LayoutInflater inflater;

    public ReloadHistoryAdapter(Context context, List<ReloadHistoryInfo> lists) {
        this.mLists = lists;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The item is read before the row is set up; a null entry leaves the recycled row's
        // previous texts in place.
        final ReloadHistoryInfo info = (ReloadHistoryInfo) getItem(position);
        ViewHolder viewHolder;
        if (view == null) {

            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.item_reload_history, null);

            viewHolder.ivProductColorLabel = (TextView) view.findViewById(R.id.ivProductColorLabel);
            viewHolder.tvProductDate = (TextView) view.findViewById(R.id.tvProductDate);
            viewHolder.tvProductName = (TextView) view.findViewById(R.id.tvProductName);
            viewHolder.tvProductQuality = (TextView) view.findViewById(R.id.tvProductQuality);
            viewHolder.tvProductOrderId = (TextView) view.findViewById(R.id.tvProductOrderId);
            viewHolder.ivProductProfilePicture = (ImageView) view.findViewById(R.id.ivProductProfilePicture);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (info != null) {
            viewHolder.ivProductColorLabel.setText(info.mPaymentType);
            viewHolder.tvProductDate.setText(info.mTime);
            String status = "";
            // Only status 1 counts as success; every other value, including 0, gets the failure
            // string.
            if (info.mStatus == 1) {
                status = mContext.getString(R.string.mobile_reload_Succeess);
            } else {
                status = mContext.getString(R.string.mobile_reload_Faild);
            }
            viewHolder.tvProductQuality.setText(status);
            // mReloadMoney is in hundredths, so 5000 is shown as 50.00, formatted with the default
            // locale.
            viewHolder.tvProductName.setText(String.format("%.2f", info.mReloadMoney / 100.00));
            viewHolder.tvProductOrderId.setText(info.mOrderId);
        }

        return view;
    }

    /**
     * Cached child views, so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView ivProductColorLabel, tvProductDate, tvProductName, tvProductQuality, tvProductOrderId;
        ImageView ivProductProfilePicture;
    }
}
