/*
 * Binds a list of followed dealers to list rows and wires each row's buttons. getView inflates
 * item_follow_dealer only when no recycled row is given, caches its child views in a ViewHolder
 * kept as the row's tag, then fills names, introduction and two network images from the FollowInfo
 * at that position. Tapping the portrait opens DealerContentActivity. The follow button asks
 * FollowModel to cancel the follow and broadcasts REFRESH_PROFILE on success. The go button, shown
 * only for rows with isLine 1, broadcasts GOTO_ROOMACTIVITY with the room's details. Click
 * handlers read the list by position at tap time, so the list must still hold that index then.
 */
package live.alice.red.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.FollowCallback;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.FollowInfo;
import live.alice.red.model.FollowModel;
import live.alice.red.ui.activity.DealerContentActivity;
import live.alice.red.utils.CircleTransform;
import live.alice.red.utils.QPlayer;

public class FollowsAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged; getCount and every click handler read it directly.
     */
    List<FollowInfo> list;
    Context context;
    ListView listView;
    boolean mIsSearch = false;
    LayoutInflater layoutInflater;

    public FollowsAdapter(Context context, List<FollowInfo> list, ListView listView, boolean isSearch) {
        super();
        this.list = list;
        this.context = context;
        this.listView = listView;
        this.mIsSearch = isSearch;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final FollowInfo info = (FollowInfo) getItem(position);
        // A null convertView means no recycled row is available, so one is inflated and its
        // children cached; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.item_follow_dealer, null);

            viewHolder.btnFollows = (Button) convertView.findViewById(R.id.btnFollows);
            viewHolder.btnGo = (Button) convertView.findViewById(R.id.btnGo);
            viewHolder.tvSearchDealerName = (TextView) convertView.findViewById(R.id.tvSearchDealerName);
            viewHolder.tvDealerName = (TextView) convertView.findViewById(R.id.tvDealerName);
            viewHolder.tvSearchDealerIntroduction = (TextView) convertView.findViewById(R.id.tvSearchDealerIntroduction);
            viewHolder.llclickFollows = (LinearLayout) convertView.findViewById(R.id.llclickFollows);
            viewHolder.ivLive = (ImageView) convertView.findViewById(R.id.ivLive);

            viewHolder.ivFollowIcon = (ImageView) convertView.findViewById(R.id.ivFollowIcon);
            viewHolder.ivSearchDealerProfilePicture = (ImageView) convertView.findViewById(R.id.ivSearchDealerProfilePicture);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (info != null) {
            // The button carries its FollowInfo as a tag, so code holding only the view can reach
            // the item.
            viewHolder.btnFollows.setTag(info);
            viewHolder.tvSearchDealerName.setText(info.mNickName);
            viewHolder.tvDealerName.setText(info.mNickName);
            viewHolder.tvSearchDealerIntroduction.setText(info.mResume);

            Uri headUri = Uri.parse(info.mHeadImage);
            // NO_CACHE and NO_STORE make Picasso skip its memory cache and not keep the result, so
            // each bind loads the portrait again; login_guest shows while loading and on error.
            Picasso.with(AGApplication.getAppContext()).load(headUri).placeholder(R.mipmap.login_guest).error(R.mipmap.login_guest).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).transform(new CircleTransform()).into(viewHolder.ivSearchDealerProfilePicture);

            Uri bgUri = Uri.parse(info.mBgImage);
            // The background image goes into ivFollowIcon, also through CircleTransform, with the
            // spinner icon as placeholder and error image.
            Picasso.with(AGApplication.getAppContext()).load(bgUri).placeholder(R.mipmap.icon_loading_spinner).error(R.mipmap.icon_loading_spinner).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).transform(new CircleTransform()).into(viewHolder.ivFollowIcon);
        }

        // Listeners are set again on each bind because rows are recycled; the new listener
        // captures this row's position and replaces the one left from a previous item.
        viewHolder.ivSearchDealerProfilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DealerContentActivity.class);
                intent.putExtra("dealerid", list.get(position).mDealerId);
                intent.putExtra("watchnum", list.get(position).watchNum);
                // Follow state travels through the QPlayer singleton rather than the intent, so it
                // is set before the activity starts.
                QPlayer.getInstance().isFollow = list.get(position).isFollow;

                context.startActivity(intent);
            }
        });

        // Only isLine 1 shows the go button and live badge; any other value hides both, which also
        // clears what a recycled row showed before.
        if (info.isLine == 1) {
            viewHolder.btnGo.setVisibility(View.VISIBLE);
            viewHolder.ivLive.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnGo.setVisibility(View.GONE);
            viewHolder.ivLive.setVisibility(View.GONE);
        }

        viewHolder.btnFollows.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id stays 0 when the list is empty at tap time.
                int id = 0;
                if (list.size() > 0)
                    id = list.get(position).mDealerId;
                // The result comes back through FollowCallback: only code 1 triggers the
                // REFRESH_PROFILE broadcast, other codes do nothing here, and onArray does nothing
                // for this call.
                FollowModel.getInstance().cancelFollowDealer(id, new FollowCallback() {
                    @Override
                    public void onResult(int code) {
                        if (code == 1) {
                            Intent intent = new Intent(BroadcastInfo.REFRESH_PROFILE);
                            context.sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onArray(List<FollowInfo> list) {

                    }
                });
            }
        });

        viewHolder.btnGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Room entry is requested by broadcast rather than started here; the receiver must
                // read the extra keys below exactly as written.
                Intent intent = new Intent(BroadcastInfo.GOTO_ROOMACTIVITY);
                intent.putExtra("roomType", list.get(position).roomType);
                intent.putExtra("streaming", list.get(position).mStreaming);
                intent.putExtra("streaming1", list.get(position).mStreaming1);
                intent.putExtra("roomId", list.get(position).roomId);
                intent.putExtra("deaerId", list.get(position).mDealerId);
                context.sendBroadcast(intent);

            }
        });

        return convertView;
    }

    /**
     * Caches child lookups so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        ImageView ivFollowIcon, ivLive, ivSearchDealerProfilePicture;
        TextView tvSearchDealerName, tvSearchDealerIntroduction, tvDealerName;
        Button btnFollows, btnGo;
        LinearLayout llclickFollows;
    }

    /**
     * Clears the view's background, then applies iconId; a null view is ignored.
     */
    public void resetImage(final View img, final int iconId) {
        if (img != null) {
            img.setBackgroundResource(0);
            img.setBackgroundResource(iconId);
        }
    }

}
