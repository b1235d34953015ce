/*
 * Shows the list of followed dealers and a header bar with back, home and cart controls plus a
 * cart count badge. onCreate binds the views, starts the spinner and calls initData, which asks
 * FollowModel for the list asynchronously and fills the ListView when the callback arrives. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy reloads the list on
 * REFRESH_PROFILE. On GOTO_ROOMACTIVITY it opens PokerActivity and calls finishAll when the room
 * type is not 1.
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
import android.widget.TextView;

import java.util.List;

import live.alice.red.R;
import live.alice.red.adapter.FollowsAdapter;
import live.alice.red.callback.FollowCallback;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.FollowInfo;
import live.alice.red.model.FollowModel;
import live.alice.red.utils.QPlayer;

public class FollowingActivity extends BaseActivity implements View.OnClickListener{

    FrameLayout ivProfileBack;
    ImageView ivProfileHome;
    ListView lvFollows;
    RelativeLayout rlProfileCart;
    MyFontTextView tvCartNum;
    TextView tvProfileTitleName;

    RotationLoadingView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        // Registration here is paired with unregisterReceiver in onDestroy, so the receiver lives
        // exactly as long as this activity instance.
        registerBroadcastReceiver();
        addActivity(this);
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        ivProfileHome = (ImageView) findViewById(R.id.ivProfileHome);
        rlProfileCart = (RelativeLayout) findViewById(R.id.rlProfileCart);
        tvCartNum = (MyFontTextView) findViewById(R.id.tvCartNum);
        tvProfileTitleName = (TextView) findViewById(R.id.tvProfileTitleName);
        lvFollows = (ListView) findViewById(R.id.lvFollows);
        loading = (RotationLoadingView) findViewById(R.id.loading);
        loading.startRotationAnimation();
        tvProfileTitleName.setText(getString(R.string.con_following));
        ivProfileBack.setOnClickListener(this);
        ivProfileHome.setOnClickListener(this);
        rlProfileCart.setOnClickListener(this);
        // The badge depends on the cart size at creation time only: with 3 items resetView gets
        // true and the text reads "3"; with 0 items it gets false and the count text is left
        // unset.
        int size = QPlayer.getInstance().cartList.size();
        if(size > 0) {
            resetView(R.id.rlRedCon, true);
            tvCartNum.setText(String.valueOf(size));
        }else {
            resetView(R.id.rlRedCon,false);
        }
        initData();
    }
    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    public void initData() {
        FollowModel.getInstance().getDealer(new FollowCallback() {
            @Override
            public void onResult(int result) {

            }

            @Override
            public void onArray(List<FollowInfo> arrayList) {
                // The spinner is stopped before the null check, so it stops even when the request
                // yields no list and the ListView stays empty.
                loading.stopRotationAnimation();
                if (arrayList != null) {
                    // A fresh adapter is built on every callback, so a REFRESH_PROFILE reload
                    // replaces the whole list instead of appending to it.
                    FollowsAdapter adapter = new FollowsAdapter(FollowingActivity.this
                            , arrayList,lvFollows,false);
                    if (adapter != null) {
                        lvFollows.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cart and home each start their target screen and then finish this one, so back from
        // there skips this list; the back control only finishes.
        switch (v.getId()) {

            case R.id.rlProfileCart: {
                Intent mIntent = new Intent(this, CartListActivity.class);
                startActivity(mIntent);
                finish();
            }
            break;

            case R.id.ivProfileBack:
                finish();
                break;

            case R.id.ivProfileHome: {
                Intent mIn = new Intent(FollowingActivity.this, LobbyActivity.class);
                startActivity(mIn);
                finish();
            }
            break;
        }
    }

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.REFRESH_PROFILE);
        myIntentFilter.addAction(BroadcastInfo.GOTO_ROOMACTIVITY);

        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts sent from this app; older releases use the two-argument call.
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

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions added to the filter reach here; any other action falls through
            // with no effect.
            if (action.equals(BroadcastInfo.REFRESH_PROFILE)) {
                initData();

            } else if (action.equals(BroadcastInfo.GOTO_ROOMACTIVITY)) {
                // Missing extras fall back to 0, so an intent without roomType counts as not 1 and
                // opens PokerActivity with room id 0.
                int roomType = intent.getIntExtra("roomType", 0);
                String streaming = intent.getStringExtra("streaming");
                intent.getStringExtra("streaming1");
                int roomId = intent.getIntExtra("roomId", 0);
                intent.getIntExtra("deaerId", 0);

                if (roomType != 1) {
                    Intent mIntent = new Intent(FollowingActivity.this, PokerActivity.class);
                    mIntent.putExtra("id", roomId);
                    mIntent.putExtra("streaming", streaming);
                    startActivity(mIntent);
                    // finishAll is used rather than finish, after starting PokerActivity.
                    finishAll();
                }
            }
        }
    };

}
