/*
 * Shows the news list screen, with a header holding a cart badge plus home and cart buttons, and a
 * list filled from NewsModel's result through NewsAdapter. The receiver turns a GOTO_NEWSDETAIL
 * broadcast carrying an id and a title into a start of NewsDetailActivity with the same two
 * extras. The receiver lives from onCreate to onDestroy. Back and home both go to the lobby rather
 * than to the previous screen.
 */
package live.alice.red.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.adapter.NewsAdapter;
import live.alice.red.callback.NewsCallback;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.NewsInfo;
import live.alice.red.model.NewsModel;
import live.alice.red.utils.QPlayer;

public class NewsActivity extends BaseActivity implements View.OnClickListener {

    ListView listView;
    FrameLayout ivProfileBack;
    ImageView ivProfileHome;
    NewsAdapter adapter;
    MyFontTextView tvProfileTitleName;
    RelativeLayout rlProfileCart;
    MyFontTextView tvCartNum;
    RotationLoadingView loading;


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastInfo.GOTO_NEWSDETAIL)) {
                // A missing id falls back to 0; the title may be null and is passed on as it is.
                int newsId = intent.getIntExtra("id", 0);
                String newsCoverTitle = intent.getStringExtra("title");
                gotoNewsDetail(newsId, newsCoverTitle);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        addActivity(this);
        registerBroadcastReceiver();
        listView = (ListView) findViewById(R.id.lvNews);
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        ivProfileHome = (ImageView) findViewById(R.id.ivProfileHome);
        rlProfileCart = (RelativeLayout) findViewById(R.id.rlProfileCart);
        tvCartNum = (MyFontTextView) findViewById(R.id.tvCartNum);
        tvProfileTitleName = (MyFontTextView) findViewById(R.id.tvProfileTitleName);
        loading = (RotationLoadingView) findViewById(R.id.loading);
        rlProfileCart.setOnClickListener(this);
        ivProfileHome.setOnClickListener(this);
        // The back frame is hidden on this screen, so leaving goes through the home button, the
        // cart button or the system back key.
        ivProfileBack.setVisibility(View.GONE);
        // The spinner runs until the news callback fires, which stops it whether or not a list
        // arrived.
        loading.startRotationAnimation();
        tvProfileTitleName.setText(getString(R.string.con_news));


        // The badge shows the cart size held in QPlayer; for example, three items show "3". An
        // empty cart hides the rlRedCon container instead.
        int cartlength = QPlayer.getInstance().cartList.size();
        if (cartlength > 0) {
            resetView(R.id.rlRedCon, true);
            tvCartNum.setText(String.valueOf(cartlength));
        } else {
            resetView(R.id.rlRedCon, false);
        }


        NewsModel.getInstance().getNews(new NewsCallback(){
            @Override
            public void onArray(ArrayList<NewsInfo> newsInfos) {
                loading.stopRotationAnimation();
                // A null result leaves the list without an adapter, so the screen stays empty
                // apart from the header.
                if(newsInfos != null){
                    adapter = new NewsAdapter(newsInfos, NewsActivity.this, listView);
                    listView.setAdapter(adapter);
                }
            }
        });
    }


    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.GOTO_NEWSDETAIL);
        // Registered as not exported on API 33 and later, so other apps cannot deliver
        // GOTO_NEWSDETAIL to this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    public void gotoNewsDetail(int id, String title) {
        // The extra keys id and title match the ones NewsDetailActivity reads. This screen is not
        // finished here, so backing out of the detail returns to it.
        Intent myIntent = new Intent(AGApplication.getAppContext(), NewsDetailActivity.class);
        myIntent.putExtra("id", id);
        myIntent.putExtra("title", title);
        startActivity(myIntent);
    }

    @Override
    public void onBackPressed() {
        // Back starts a fresh lobby and finishes this screen instead of popping to whatever was
        // underneath.
        Intent myIntent = new Intent(this, LobbyActivity.class);
        startActivity(myIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlProfileCart:
                // The cart screen replaces this one, because this screen is finished right after
                // the cart screen is started.
                Intent myIntent = new Intent(this, CartListActivity.class);
                startActivity(myIntent);
                finish();
                break;

            case R.id.ivProfileBack:
                finish();
                break;

            case R.id.ivProfileHome:
                Intent mIntent = new Intent(this, LobbyActivity.class);
                startActivity(mIntent);
                finish();
                break;
        }
    }
}
