/*
 * Shows the owner's reload history in a list. onCreate binds the views and starts the spinner in
 * init, then initListData asks ReloadHistoryModel for the records. When the answer arrives, the
 * spinner is hidden and a ReloadHistoryAdapter built on the returned list is attached. The back
 * icon just finishes the screen, returning to whichever activity opened it.
 */
package live.alice.red.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import live.alice.red.R;
import live.alice.red.adapter.ReloadHistoryAdapter;
import live.alice.red.callback.ReloadHistoryCallback;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.ReloadHistoryInfo;
import live.alice.red.model.ReloadHistoryModel;

public class ReloadHistoryActivity extends BaseActivity implements View.OnClickListener {

    ListView lvReloadHistory;
    FrameLayout ivProfileBack;
    ImageView ivProfileHome;
    RelativeLayout rlProfileCart;
    MyFontTextView tvProfileTitleName, tvCartNum;
    ReloadHistoryAdapter adapter;
    public RotationLoadingView item_loading_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload_history);
        addActivity(this);
        init();
        initListData();
    }

    /**
     * 充值历史
     */
    private void initListData() {
        // The callback hides the spinner whether or not data came back. A null list leaves the
        // ListView without an adapter, so the screen shows an empty list and no loading state.
        ReloadHistoryModel.getInstance().data(new ReloadHistoryCallback() {
            @Override
            public void onArray(List<ReloadHistoryInfo> arrayList) {
                if (item_loading_image != null) {
                    item_loading_image.stopRotationAnimation();
                    item_loading_image.setVisibility(View.GONE);
                }
                if (arrayList != null) {
                    adapter = new ReloadHistoryAdapter(ReloadHistoryActivity.this, arrayList);
                    lvReloadHistory.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Must run before initListData, because the callback reads lvReloadHistory and
     * item_loading_image set here.
     */
    private void init() {
        lvReloadHistory = (ListView) findViewById(R.id.lvReloadHistory);
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        tvProfileTitleName = (MyFontTextView) findViewById(R.id.tvProfileTitleName);
        item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);
        tvProfileTitleName.setText(getString(R.string.mobile_reload_history));
        ivProfileBack.setOnClickListener(this);
        ivProfileBack.setOnClickListener(this);
        // The spinner starts before the request is made, and the first answer to arrive stops it.
        item_loading_image.startRotationAnimation();
        item_loading_image.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Cart and home open their screen and finish this one, so back from there does not
            // return to the history.
            case R.id.rlProfileCart:
                // 跳转至购物车
                intent = new Intent(this, CartListActivity.class);
                startActivity(intent);
                this.finish();
                break;
            // Only finishes, with no navigation of its own, so control goes back to the screen
            // below in the stack.
            case R.id.ivProfileBack:
                this.finish();
                break;
            case R.id.ivProfileHome:
                // 跳转至主页
                intent = new Intent(this, LobbyActivity.class);
                startActivity(intent);
                this.finish();
                break;
        }
    }
}
