/*
 * Shows the shop's item list with a cart badge, and gives navigation to the cart and the lobby.
 * onCreate binds the views in init, then setData asks ShopModel for the items. When the answer
 * arrives, the spinner is hidden and a ShopAdapter, given the list and lvShop, is attached.
 * onRestart runs setData again, so the list is fetched anew whenever the activity comes back from
 * being stopped.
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
import live.alice.red.adapter.ShopAdapter;
import live.alice.red.callback.IShopCallback;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.ShopInfo;
import live.alice.red.model.ShopModel;
import live.alice.red.utils.QPlayer;

public class ShopActivity extends BaseActivity implements View.OnClickListener {

    FrameLayout ivProfileBack;
    ImageView ivProfileHome;
    RelativeLayout rlProfileCart;
    MyFontTextView tvProfileTitleName, tvCartNum;
    ListView lvShop;
    ShopAdapter adapter;
    RotationLoadingView item_loading_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        addActivity(this);
        init();
        // Runs after init, since its callback uses lvShop and item_loading_image, which init
        // fills.
        setData();
    }


    /**
     * 获取Mochi列表
     */
    private void setData() {

        // Only onData acts; both onResult overloads leave the screen unchanged.
        ShopModel.getInstance().data(new IShopCallback() {
            @Override
            public void onData(List<ShopInfo> lists) {
                if (item_loading_image != null) {
                    item_loading_image.stopRotationAnimation();
                    item_loading_image.setVisibility(View.GONE);
                }
                // A null list keeps any adapter already attached, so an earlier list stays on
                // screen after a failed refresh.
                if (lists != null) {
                    adapter = new ShopAdapter(lists, ShopActivity.this, lvShop);
                    lvShop.setAdapter(adapter);
                }
            }

            @Override
            public void onResult(int result) {

            }

            @Override
            public void onResult(int result, String msg) {

            }
        });
    }

    /**
     * Each restart builds a new ShopAdapter from fresh data. The spinner is not shown again here,
     * so a refresh loads with no visible progress.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setData();
    }

    private void init() {
        lvShop = (ListView) findViewById(R.id.lvShop);
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        ivProfileHome = (ImageView) findViewById(R.id.ivProfileHome);
        rlProfileCart = (RelativeLayout) findViewById(R.id.rlProfileCart);
        tvCartNum = (MyFontTextView) findViewById(R.id.tvCartNum);
        tvProfileTitleName = (MyFontTextView) findViewById(R.id.tvProfileTitleName);
        item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);
        tvProfileTitleName.setText(getString(R.string.com_shop_mochi));
        rlProfileCart.setOnClickListener(this);
        ivProfileHome.setOnClickListener(this);
        // The back icon is hidden, so this screen has no back arrow in its header.
        ivProfileBack.setVisibility(View.GONE);
        // Read once here from QPlayer's cart list: a size of 3 shows the rlRedCon badge with "3",
        // and 0 hides it. onRestart does not recompute it.
        int size = QPlayer.getInstance().cartList.size();
        if (size > 0) {
            resetView(R.id.rlRedCon, true);
            tvCartNum.setText(String.valueOf(size));
        } else {
            resetView(R.id.rlRedCon, false);
        }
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
            // Cart and home each open their screen and finish this one, so this activity is
            // rebuilt the next time it is opened.
            case R.id.rlProfileCart:
                intent = new Intent(this, CartListActivity.class);
                startActivity(intent);
                this.finish();
                break;
            case R.id.ivProfileBack:
                this.finish();
                break;
            case R.id.ivProfileHome:
                intent = new Intent(this, LobbyActivity.class);
                startActivity(intent);
                this.finish();
                break;
        }
    }
}
