/*
 * Backs a ListView of shop items, where each row shows a rounded icon loaded by Picasso, a name
 * and a price. getView reuses recycled rows through a ViewHolder kept in the row's tag, then
 * rebinds every field for the current position. Tapping the row or its exchange button opens
 * ShopDetailsActivity with the tapped ShopInfo passed as the "ShopInfo" extra. The list is held by
 * reference, so getCount, getView and the click handlers all read whatever it holds at the moment
 * they run.
 */
package live.alice.red.adapter;

import android.content.Context;
import android.content.Intent;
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
import live.alice.red.custom.view.MyFontButton;
import live.alice.red.info.ShopInfo;
import live.alice.red.ui.activity.ShopDetailsActivity;
import live.alice.red.utils.PicassoRoundTransform;

public class ShopAdapter extends BaseAdapter {
    List<ShopInfo> list;
    Context mContext;
    LayoutInflater layoutInflater;
    ListView listViews;

    public  ShopAdapter(List<ShopInfo> lists, Context context, ListView listView){
        this.list = lists;
        this.mContext = context;
        this.listViews = listView;
        // The inflater is built once from the context so that getView does not look it up for
        // every row.
        this.layoutInflater = LayoutInflater.from(this.mContext);
    }
    @Override
    public int getCount() {
        // Dereferences list directly, so the list passed to the constructor must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only a new row pays for inflation and the findViewById lookups; recycled rows take
            // the cached holder from the tag in the else branch.
            convertView = layoutInflater.inflate(R.layout.item_shop_view, null);
            holder.ivShopIcon = convertView.findViewById(R.id.ivShopIcon);
            holder.tvShopProductName = convertView.findViewById(R.id.tvShopProductName);
            holder.tvShopProductPrice = convertView.findViewById(R.id.tvShopProductPrice);
            holder.btnExchange = convertView.findViewById(R.id.btnExchange);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null) {
            ShopInfo info = list.get(position);
            // Clears the image left by the recycled row's previous item, so that icon does not
            // show while the new one loads.
            holder.ivShopIcon.setBackgroundResource(0);
            holder.ivShopIcon.setImageResource(0);
            Uri url = Uri.parse(info.mShopIcon);
            // NO_CACHE and NO_STORE make Picasso skip reading and writing its disk cache, so each
            // bind fetches the icon again. The spinner is shown both while loading and on failure.
            Picasso.with(AGApplication.getAppContext())
                    .load(url)
                    .placeholder(R.mipmap.icon_loading_spinner)
                    .error(R.mipmap.icon_loading_spinner)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .transform(new PicassoRoundTransform())
                    .into(holder.ivShopIcon);
            holder.tvShopProductName.setText(info.mShopName);
            // The price is stored in hundredths, so 1999 becomes "19.99". The default locale
            // decides the decimal separator.
            String price = String.format("%.2f", info.mShopPrice / 100.0);
            holder.tvShopProductPrice.setText(price);
        }
        // Listeners are reassigned on every bind and capture the current position, so a recycled
        // row never opens its previous item. The list is read again at click time.
        holder.btnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ShopDetailsActivity.class);
                ShopInfo info = list.get(position);
                intent.putExtra("ShopInfo", info);
                mContext.startActivity(intent);

            }
        });
        // A tap anywhere on the row does the same as the exchange button.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ShopDetailsActivity.class);
                ShopInfo info = list.get(position);
                intent.putExtra("ShopInfo", info);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Caches the row's child views so they are looked up only once per inflated row.
     */
    private static class ViewHolder {
        ImageView ivShopIcon;
        TextView tvShopProductName;
        TextView tvShopProductPrice;
        MyFontButton btnExchange;
    }
}
