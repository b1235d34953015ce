/*
 * Shows one page of a shared gift list, mapping each row position to list index mIndex * mPageSize
 * + position. getView loads the gift image, shows the price converted from hundredths to two
 * decimals, and shows a count badge only when the count is positive. Tapping a gift moves the
 * highlight box through rememberBox and broadcasts SEND_GIFT with the price and gift resource id.
 * rememberBox keeps the last highlighted box in the QPlayer singleton, so the highlight moves even
 * between adapters for different pages.
 */
package live.alice.red.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.GiftInfo;
import live.alice.red.model.ConfigModel;
import live.alice.red.utils.QPlayer;

/**
 * Shows one page of the gift list. mIndex is the zero-based page and mPageSize the items per
 * page, both fixed at construction.
 */
public class NewGiftAdapter extends BaseAdapter {

    List<GiftInfo> list;
    Activity context;
    private int mIndex;//代表当前第几页
    private int mPageSize;//代表每页显示多少条
    LayoutInflater layoutInflater;

    public NewGiftAdapter(Activity context, List<GiftInfo> list, int index, int pageSize) {
        super();
        this.list = list;
        this.context = context;
        this.mIndex = index;
        this.mPageSize = pageSize;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Full pages return mPageSize and the last page returns the remainder. With 10 gifts and 8
        // per page, page 0 gives 8 (10 > 8) and page 1 gives 10 - 8 = 2. With 16 gifts, page 1
        // fails 16 > 16 and still gives 16 - 8 = 8.
        return (list.size() > (mIndex + 1) * mPageSize) ? mPageSize : (list.size() - mIndex * mPageSize);
    }

    @Override
    public Object getItem(int position) {
        // Translates the in-page position to the list index; on page 1 with 8 per page, position 0
        // maps to index 8.
        return list.get(mIndex * mPageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the absolute list index, so ids are distinct across pages.
        return mIndex * mPageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.item_spinner_gift_item, null);
            convertView.setClickable(false);
            viewHolder.rlItemGift = (ImageView) convertView.findViewById(R.id.rlItemGift);
            viewHolder.ivSpinnerGiftItem = (ImageView) convertView.findViewById(R.id.ivSpinnerGiftItem);
            viewHolder.tvSpinnerGiftName = (TextView) convertView.findViewById(R.id.tvSpinnerGiftName);
            viewHolder.tvSpinnerGiftCoins = (TextView) convertView.findViewById(R.id.tvSpinnerGiftCoins);
            viewHolder.tvGiftNum = (TextView) convertView.findViewById(R.id.tvGiftNum);
            viewHolder.rlGiftNum = (RelativeLayout) convertView.findViewById(R.id.rlGiftNum);
            convertView.setTag(viewHolder);
            convertView.setFocusable(true);
            // Only a freshly inflated row at position 0 starts selected; a recycled row keeps
            // whatever selection state it had.
            if (position == 0)
                convertView.setSelected(true);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // From here on, position is the absolute list index, not the row position.
        position = position + mIndex * mPageSize;

        if (list != null) {
            final GiftInfo giftInfo = list.get(position);
            // Clears the recycled row's image and background before Picasso fills it, so nothing
            // from the previous gift remains.
            viewHolder.ivSpinnerGiftItem.setImageResource(0);
            viewHolder.ivSpinnerGiftItem.setBackgroundResource(0);
            //获取资源图像
            Uri uri = Uri.parse(giftInfo.mGiftImage);
            Picasso.with(AGApplication.getAppContext()).load(uri).placeholder(R.mipmap.icon_loading_spinner).error(R.mipmap.icon_loading_spinner).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(viewHolder.ivSpinnerGiftItem);

            String unitStr = ConfigModel.getInstance().current.markMoney;
            // mGiftPrice is in hundredths, so 1250 becomes 12.50; %.2f follows the default locale,
            // so the decimal separator may be a comma.
            String giftPrice = String.format("%.2f", giftInfo.mGiftPrice / 100.00);
            viewHolder.tvSpinnerGiftCoins.setText(giftPrice);
            // The count badge appears only for a positive count; zero or a negative count hides
            // it.
            if (giftInfo.mGiftCount > 0) {
                viewHolder.rlGiftNum.setVisibility(View.VISIBLE);
                viewHolder.tvGiftNum.setText(String.valueOf(giftInfo.mGiftCount));
            } else {
                viewHolder.rlGiftNum.setVisibility(View.GONE);
            }
            viewHolder.tvSpinnerGiftName.setText(String.valueOf(giftInfo.getName()));

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The clicked view is the row root, whose tag is the ViewHolder set at
                    // inflation.
                    ViewHolder vhView = (ViewHolder) v.getTag();
                    double mCoin = giftInfo.mGiftPrice / 100.00;
                    rememberBox(vhView.rlItemGift);
                    Intent intent = new Intent(BroadcastInfo.SEND_GIFT);
                    // mCoins is sent as a double in whole units, not hundredths.
                    intent.putExtra("mCoins", mCoin);
                    intent.putExtra("giftId", giftInfo.mResId);
                    context.sendBroadcast(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Hides the box remembered in QPlayer, shows the given one and stores it, so among boxes shown
     * through this method only the latest stays visible.
     */
    public void rememberBox(ImageView ivGiftBox) {
        if (QPlayer.getInstance().ivGiftBox != null) {
            QPlayer.getInstance().ivGiftBox.setVisibility(View.INVISIBLE);
        }
        ivGiftBox.setVisibility(View.VISIBLE);
        QPlayer.getInstance().ivGiftBox = ivGiftBox;
    }


    private static class ViewHolder {
        RelativeLayout rlGiftNum;
        ImageView rlItemGift, ivSpinnerGiftItem;
        TextView tvSpinnerGiftName, tvSpinnerGiftCoins, tvGiftNum;
    }

}
