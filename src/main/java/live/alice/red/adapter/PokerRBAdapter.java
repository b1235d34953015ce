/*
 * getView reuses a row's cached ViewHolder, loads the dealer portrait and room screenshot, and
 * sets the name and watcher count from the RoomData at that position. Rows with isLine 0 hide the
 * live badge and show a background image. Binding any other row installs a single item click
 * listener on the ListView, shared by all rows and replaced on each such bind. That listener reads
 * the tapped position and records the dealer id in the QPlayer singleton before broadcasting.
 * Until a row with isLine other than 0 has been bound, this adapter sets no item click listener.
 */
package live.alice.red.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.RoomModel;
import live.alice.red.ui.activity.DealerContentActivity;
import live.alice.red.utils.CircleTransform;
import live.alice.red.utils.QPlayer;

/**
 * Room list. Tapping the portrait opens the dealer page, and tapping an online room's row
 * broadcasts GOTO_POKERACTIVITY.
 */
public class PokerRBAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount and the click handlers read the caller's list directly.
     */
    ArrayList<RoomModel.RoomData> lists;
    Activity context;
    /**
     * Kept so getView can install the item click listener on it.
     */
    ListView listViews;
    LayoutInflater layoutInflater;

    public PokerRBAdapter(ArrayList<RoomModel.RoomData> lists, ListView listView, Activity context) {
        this.lists = lists;
        this.listViews = listView;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();

            view = layoutInflater.inflate(R.layout.item_poker_rb_info, null);
            // The row root is left non-clickable so that taps reach the ListView's item click
            // listener.
            view.setClickable(false);

            viewHolder.ivLive = (Button) view.findViewById(R.id.ivLive);
            viewHolder.ivPokerRbDealerProfilePicture = (ImageView) view.findViewById(R.id.ivPokerRbDealerProfilePicture);
            viewHolder.ivPokerRbScreenshot = (ImageView) view.findViewById(R.id.ivPokerRbScreenshot);
            viewHolder.ivPokerRbFragmentBg = (ImageView) view.findViewById(R.id.ivPokerRbFragmentBg);
            viewHolder.ivPokerRbDealerName = (TextView) view.findViewById(R.id.ivPokerRbDealerName);
            viewHolder.tvPokerRbDealerWatching = (TextView) view.findViewById(R.id.tvPokerRbDealerWatching);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (lists != null) {
            final RoomModel.RoomData roomData = lists.get(position);

            Uri portraitUri = Uri.parse(roomData.mDealerPortrait);
            Picasso.with(AGApplication.getAppContext()).load(portraitUri).placeholder(R.mipmap.login_guest).error(R.mipmap.login_guest).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).transform(new CircleTransform()).into(viewHolder.ivPokerRbDealerProfilePicture);

            Uri screenshotUri = Uri.parse(roomData.image);
            // The screenshot loads without CircleTransform and with timg_icon as placeholder and
            // error image; both images skip Picasso's cache on every bind.
            Picasso.with(AGApplication.getAppContext()).load(screenshotUri).placeholder(R.mipmap.timg_icon).error(R.mipmap.timg_icon).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(viewHolder.ivPokerRbScreenshot);

            viewHolder.ivPokerRbDealerName.setText(roomData.mDealerName);
            viewHolder.tvPokerRbDealerWatching.setText((String.valueOf(roomData.watchNum)));

            //进入荷官内容页
            viewHolder.ivPokerRbDealerProfilePicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This listener captures the position of this bind and is replaced whenever a
                    // recycled row is bound again.
                    Intent intent = new Intent(context, DealerContentActivity.class);
                    intent.putExtra("dealerid", lists.get(position).mDealerId);
                    intent.putExtra("watchnum", lists.get(position).watchNum);
                    // Follow state passes through the QPlayer singleton and is set before the
                    // activity starts.
                    QPlayer.getInstance().isFollow = lists.get(position).mIsFollow;

                    context.startActivity(intent);
                }
            });

            // isLine 0 hides the live badge and shows the background image; any other value does
            // the opposite, which also resets a recycled row.
            if (roomData.isLine == 0) {
                viewHolder.ivLive.setVisibility(View.GONE);
                viewHolder.ivPokerRbFragmentBg.setVisibility(View.VISIBLE);
            } else {

                viewHolder.ivLive.setVisibility(View.VISIBLE);
                viewHolder.ivPokerRbFragmentBg.setVisibility(View.GONE);
                //进入房间
                listViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,
                                            long id) {
                        // The listener serves every row, so a tapped offline room is not entered.
                        if (lists.get(itemPosition).isLine == 0) return;

                        Intent intent = new Intent(BroadcastInfo.GOTO_POKERACTIVITY);
                        intent.putExtra("streaming", lists.get(itemPosition).mStreaming);
                        intent.putExtra("roomId", lists.get(itemPosition).roomId);
                        intent.putExtra("dealerId", lists.get(itemPosition).mDealerId);
                        // The dealer id is stored on QPlayer as well as sent in the intent.
                        QPlayer.getInstance().mDealerId = lists.get(itemPosition).mDealerId;
                        context.sendBroadcast(intent);


                    }
                });
            }

        }
        return view;
    }

    /**
     * Cached child views, so lookups happen only on inflation; the live badge is held as a Button.
     */
    private static class ViewHolder {
        ImageView ivPokerRbDealerProfilePicture, ivPokerRbScreenshot, ivPokerRbFragmentBg;
        TextView ivPokerRbDealerName, tvPokerRbDealerWatching;
        Button ivLive;
    }
}
