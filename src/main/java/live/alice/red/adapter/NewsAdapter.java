/*
 * Binds a list of NewsInfo to a ListView. Each row shows the item's title, its time and a cover
 * image loaded by Picasso, and the adapter itself handles the list's item clicks. Row views are
 * recycled through a ViewHolder kept in the view's tag, so the three findViewById lookups happen
 * once per inflated row.
 */
package live.alice.red.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.NewsInfo;

/**
 * News rows: cover image, title and time. A tap broadcasts GOTO_NEWSDETAIL with the news id and
 * title, which NewsActivity turns into the detail screen.
 */
public class NewsAdapter extends BaseAdapter {
    Context context;
    List<NewsInfo> list;
    ListView listView;
    LayoutInflater layoutInflater;

    public NewsAdapter(List<NewsInfo> _list, Context _context, ListView _listView) {
        this.list = _list;
        this.context = _context;
        this.listView = _listView;
        this.layoutInflater = LayoutInflater.from(this.context);

        // Setting the listener here replaces any item click listener already set on this ListView.
        // The position it receives indexes the same list that getItem reads.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsInfo info = (NewsInfo) getItem(position);
                Intent intent = new Intent(BroadcastInfo.GOTO_NEWSDETAIL);
                intent.putExtra("id", info.mId);
                intent.putExtra("title", info.mTitle);
                context.sendBroadcast(intent);
            }
        });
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row stores its three child views in a ViewHolder tag, and a recycled row reads
        // them back from that tag. So every row view passed in must have been built here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_news, null);
            holder.ivNewsImg = (ImageView) convertView.findViewById(R.id.ivNewsImg);
            holder.tvNewsTitle = (TextView) convertView.findViewById(R.id.tvNewsTitle);
            holder.tvNewsTime = (TextView) convertView.findViewById(R.id.tvNewsTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewsInfo info = (NewsInfo) getItem(position);
        holder.tvNewsTitle.setText(info.mTitle);
        holder.tvNewsTime.setText(info.mTime);
        // Each bind starts a new Picasso load into the row's ImageView. The spinner icon shows
        // while the image loads and again if the load fails. The loader uses the application
        // context, not the adapter's context.
        Picasso.with(AGApplication.getAppContext())
                .load(Uri.parse(info.mImgFir))
                .placeholder(R.mipmap.icon_loading_spinner)
                .error(R.mipmap.icon_loading_spinner)
                .into(holder.ivNewsImg);
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivNewsImg;
        TextView tvNewsTitle;
        TextView tvNewsTime;
    }
}
