/*
 * Binds cart entries to list rows, fills each row's product picture and name asynchronously from
 * ProductModel, and keeps a running total of checked entries. Rows come in two view types. Entries
 * with mCartType 3 hide the time block; all others show a time string from DateUtil.getMinTime.
 * The tag of tvCartListTime records which entry a row is bound to. It decides whether a product
 * load starts and whether a finished load may still write to the row. Toggling a checkbox flips
 * the entry's isCheck, moves QPlayer.mCartListAllMon by the entry's price, and tells
 * AllCheckListener whether every entry is now checked.
 */
package live.alice.red.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.ProductCallback;
import live.alice.red.custom.view.CustomCheckBox;
import live.alice.red.custom.view.SwipeMenuListView;
import live.alice.red.info.CartData;
import live.alice.red.info.CartListTimeInfo;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.ProductModel;
import live.alice.red.ui.activity.CartListActivity;
import live.alice.red.ui.dialog.ProductImgDialog;
import live.alice.red.utils.QPlayer;
import live.alice.red.utils.city.DateUtil;

/**
 * 购物车记录的适配器
 */
public class CartListAdapter extends BaseAdapter {
    Activity context;
    List<CartData> list;
    LayoutInflater layoutInflater;
    SwipeMenuListView listView;
    /**
     * Working flag shared by all getView calls; it only carries a value from the top of getView to
     * the fetch check further down.
     */
    boolean isTime = false;
    public boolean flage = true;
    private CartListActivity.AllCheckListener allCheckListener;
    /**
     * A new entry is appended on each bind of a row that shows a time, pointing at that row's time
     * TextView.
     */
    ArrayList<CartListTimeInfo> timelists = new ArrayList<>();

    /**
     * Returned by getItemViewType; values must lie in 0 to getViewTypeCount() minus 1, which is 0
     * and 1 here.
     */
    public static final int viewtype_normaldata = 0;
    public static final int viewtype_erpdata = 1;

    public CartListAdapter(Activity _context, List<CartData> _list,
                           SwipeMenuListView listView, CartListActivity.AllCheckListener allCheckListener, boolean isTime) {
        this.list = _list;
        this.context = _context;
        this.listView = listView;
        this.isTime = isTime;
        this.allCheckListener = allCheckListener;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // ListView hands back a recycled row only for a position of the same type, so type-3 rows
        // and rows with a time block never swap views.
        return list.get(position).mCartType == 3 ? viewtype_erpdata : viewtype_normaldata;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final CartData cartData = (CartData) getItem(position);
        if (convertView == null) {
            // isTime is true for a newly inflated row, which overrides the constructor value, and
            // for a recycled row that now shows another item. Only those fetch the product image
            // and name; a row rebound to its own item keeps what it shows.
            isTime = true;
            convertView = this.layoutInflater.inflate(R.layout.item_cart_list, null);
            holder = new ViewHolder();
            holder.checkboxOperateData = (CustomCheckBox) convertView.findViewById(R.id.cbSelect);

            holder.tvCartListTime = (TextView) convertView.findViewById(R.id.tvCartListTime);
            holder.llCartTime = (LinearLayout) convertView.findViewById(R.id.llCartTime);
            holder.ivCartListIcon = (ImageView) convertView.findViewById(R.id.ivCartListIcon);
            holder.tvCartListName = (TextView) convertView.findViewById(R.id.tvCartListName);
            holder.tvCartListColor = (TextView) convertView.findViewById(R.id.tvCartListColor);
            holder.tvColor = (TextView) convertView.findViewById(R.id.tvColor);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
            holder.tvCartListSize = (TextView) convertView.findViewById(R.id.tvCartListSize);
            holder.tvCartNum = (TextView) convertView.findViewById(R.id.tvCartNum);
            holder.tvSpotPriceNum = (TextView) convertView.findViewById(R.id.tvSpotPriceNum);
            holder.rlCartItemIcon = (RelativeLayout) convertView.findViewById(R.id.rlCartItemIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The comparison is by reference, so an equal but distinct CartData object counts as a
            // different entry and triggers a reload.
            isTime = holder.tvCartListTime.getTag() != cartData;
            holder.tvCartListTime.setTag(cartData);
        }
        // recycled rows must point at the item of the current position
        holder.rlCartItemIcon.setTag(cartData);

        if (cartData != null) {
            // For a newly inflated row this is the first time the tag is set; the fetch callback
            // below compares against it.
            holder.tvCartListTime.setTag(cartData);

            if (isTime) {
                // Clearing the picture first keeps a reused row from showing the previous entry's
                // product while the new load runs.
                holder.ivCartListIcon.setImageResource(0);
                holder.ivCartListIcon.setBackgroundResource(0);
                final ViewHolder finalHolder = holder;
                ProductModel.getInstance().data(cartData.mProductId, new ProductCallback() {
                    @Override
                    public void onData(ProductModel.ProductData data) {
                        // The row may show another item by now; that item's own load fills it.
                        if (finalHolder.tvCartListTime.getTag() != cartData) return;
                        // A product without images leaves the picture empty.
                        Uri uri = data.imgArr.isEmpty() ? null : Uri.parse(data.imgArr.get(0));
                        // NO_CACHE and NO_STORE make Picasso skip reading and writing its disk
                        // cache, so each load goes to the network; a failed load shows
                        // icon_loading_spinner.
                        Picasso.with(AGApplication.getAppContext()).load(uri).error(R.mipmap.icon_loading_spinner).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(finalHolder.ivCartListIcon);
                        finalHolder.tvCartListName.setText(data.mName);

                    }
                });
            }


            if (cartData.mCartType == 3) {
                holder.llCartTime.setVisibility(View.GONE);

            } else {
                CartListTimeInfo cartListTimeInfo = new CartListTimeInfo();
                cartListTimeInfo.tvTime = holder.tvCartListTime;
                timelists.add(cartListTimeInfo);
                holder.llCartTime.setVisibility(View.VISIBLE);
                String stringToDate = DateUtil.getMinTime(cartData.mResultTime);
                holder.tvCartListTime.setText(stringToDate);
            }

            // Each branch sets visibility both ways because a reused row may still carry the
            // previous entry's state; an empty colors string hides both the label and the value,
            // and the same holds for mSizes below.
            if (cartData.colors.equals("")) {
                holder.tvCartListColor.setVisibility(View.GONE);
                holder.tvColor.setVisibility(View.GONE);
            } else {
                holder.tvCartListColor.setVisibility(View.VISIBLE);
                holder.tvColor.setVisibility(View.VISIBLE);
                holder.tvCartListColor.setText(cartData.colors);
            }

            if (cartData.mSizes.equals("")) {
                holder.tvCartListSize.setVisibility(View.GONE);
                holder.tvSize.setVisibility(View.GONE);
            } else {
                holder.tvCartListSize.setVisibility(View.VISIBLE);
                holder.tvSize.setVisibility(View.VISIBLE);
                holder.tvCartListSize.setText(String.valueOf(cartData.mSizes));
            }

            holder.tvCartNum.setText(String.valueOf(cartData.mNum));

            // The discount is subtracted, a negative result clamps to zero, and the amount is
            // divided by 100 and shown with two decimals after the currency mark. For example,
            // mPriceYuan 1250 and mDiscountYuan 300 give 950, shown as mark + "9.50"; a discount
            // of 1500 gives 0 and "0.00".
            double price = cartData.mPriceYuan - cartData.mDiscountYuan;

            if (price <= 0) {
                price = 0.00;
            }

            double totalPrices = price / 100.0;
            // String.format uses the device's default locale, so the decimal separator follows it,
            // for example "9,50" in locales that write a comma.
            String mFinaltotalPrices = String.format("%.2f", totalPrices);
            String mark = ConfigModel.getInstance().current.markMoney;
            holder.tvSpotPriceNum.setText(mark + mFinaltotalPrices);

            holder.checkboxOperateData.setChecked(cartData.isCheck);

            holder.checkboxOperateData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The same clamped price is recomputed here, so the total moves by exactly the
                    // amount the row shows: checking a 9.50 row adds 9.50 to mCartListAllMon, and
                    // unchecking subtracts it.
                    double price = cartData.mPriceYuan - cartData.mDiscountYuan;

                    if (price <= 0) {
                        price = 0.00;
                    }

                    double totalPrices = price / 100.0;

                    if (cartData.isCheck) {
                        QPlayer.getInstance().mCartListAllMon -= totalPrices;
                        cartData.isCheck = false;
                    } else {
                        QPlayer.getInstance().mCartListAllMon += totalPrices;
                        cartData.isCheck = true;
                    }


                    // Reports false and returns at the first unchecked entry; true is reported
                    // only when every entry in the list is checked.
                    for (CartData model : list) {
                        if (!model.isCheck) {
                            allCheckListener.onCheckedChanged(false);
                            return;
                        }
                    }
                    allCheckListener.onCheckedChanged(true);
                }
            });

            holder.rlCartItemIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entry is read from the clicked view's tag, set earlier in getView, not
                    // from the captured cartData.
                    CartData cartData = (CartData) v.getTag();

                    // Each tap builds a new ProductImgDialog, loads the product by its id and
                    // shows it.
                    ProductImgDialog dialog = new ProductImgDialog(context);
                    dialog.initPage(cartData.mProductId);
                    dialog.show();
                }
            });
        }
        return convertView;
    }


    /**
     * Kept as the row's tag; the tag of tvCartListTime separately records the entry the row is
     * bound to.
     */
    class ViewHolder {
        public CustomCheckBox checkboxOperateData;
        public LinearLayout llCartTime;
        public TextView tvCartListTime;
        public ImageView ivCartListIcon;
        public TextView tvCartListName;
        public TextView tvCartListColor;
        public TextView tvColor;
        public TextView tvSize;
        public TextView tvCartListSize;
        public TextView tvCartNum;
        public TextView tvSpotPriceNum;
        public RelativeLayout rlCartItemIcon;
    }
}
