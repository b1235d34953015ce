/*
 * Profile history screen for the owner. onCreate loads the owner's portrait with Picasso, sets the
 * cart badge and then fires two independent asynchronous requests on StatisticsModel. The data
 * request fills four summary numbers from a JSON object. The getPokerRbOrder request fills the
 * ListView with StatisticsInfo rows. The spinner is tied only to the list request, and the two
 * callbacks may arrive in either order. Header clicks navigate to the cart, to the lobby or back,
 * as in the other profile screens.
 */
package live.alice.red.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.adapter.StatisticsAdapter;
import live.alice.red.callback.StatisticsCallback;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.StatisticsInfo;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.StatisticsModel;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity implements  View.OnClickListener{

    FrameLayout ivProfileBack;
    ImageView ivProfileHome;
    ImageView ivHistIcon;
    RelativeLayout rlProfileCart;
    TextView tvProfileTitleName;
    ListView lvStatistic;
    public RotationLoadingView item_loading_image;
    MyFontTextView tvCartNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        addActivity(this);
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        ivProfileHome = (ImageView) findViewById(R.id.ivProfileHome);
        ivHistIcon = (ImageView) findViewById(R.id.ivHistIcon);
        rlProfileCart = (RelativeLayout) findViewById(R.id.rlProfileCart);
        tvProfileTitleName = (TextView) findViewById(R.id.tvProfileTitleName);
        lvStatistic = (ListView) findViewById(R.id.lvHistoryProducts);
        item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);
        tvCartNum = (MyFontTextView) findViewById(R.id.tvCartNum);

        tvProfileTitleName.setText(getString(R.string.con_history));

        ivProfileBack.setOnClickListener(this);
        ivProfileHome.setOnClickListener(this);
        rlProfileCart.setOnClickListener(this);

        // The spinner is started and shown here and hidden only in the list callback, so a
        // callback that never arrives leaves it spinning.
        item_loading_image.startRotationAnimation();
        item_loading_image.setVisibility(View.VISIBLE);
        // mPortrait is parsed as the image URI. NO_CACHE and NO_STORE make Picasso skip reading
        // and writing the HTTP disk cache, so the portrait is fetched from the network each time
        // the screen opens. Both the placeholder and the error image are the spinner icon.
        Uri uri = Uri.parse(CustomerModel.getInstance().getOwner().mPortrait);
        Picasso.with(AGApplication.getAppContext())
                .load(uri)
                .placeholder(R.mipmap.icon_loading_spinner)
                .error(R.mipmap.icon_loading_spinner)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(ivHistIcon);
        // With 2 items in the cart the badge is shown and reads "2"; with an empty cart resetView
        // gets false and the count text is left unset.
        int size = QPlayer.getInstance().cartList.size();
        if(size > 0) {
            resetView(R.id.rlRedCon, true);
            tvCartNum.setText(String.valueOf(size));
        }else {
            resetView(R.id.rlRedCon,false);
        }
        initStatistics();
        initStatisticRed();
    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    private void initStatisticRed() {
        StatisticsModel.getInstance().getPokerRbOrder(new StatisticsCallback() {
            @Override
            public void onArray(List<StatisticsInfo> arrayList) {
                // The view fields are checked before use because the callback fires later than
                // onCreate.
                if (item_loading_image != null) {
                    item_loading_image.stopRotationAnimation();
                    item_loading_image.setVisibility(View.GONE);
                }

                // A null list leaves the ListView without an adapter; the spinner is already
                // hidden by then.
                if (arrayList != null) {
                    if (lvStatistic != null) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            lvStatistic.setAdapter(
                                    new StatisticsAdapter(HistoryActivity.this, arrayList, lvStatistic));
                        }
                    }
                }
            }
        });
    }
    private void initStatistics() {

        // The four views are looked up once here and captured by the callback below, which writes
        // to them when the response arrives.
        TextView tvParticpatedRedNum = (TextView) findViewById(R.id.tvParticpatedRedNum);
        TextView tvPurchases = (TextView) findViewById(R.id.tvPurchases);
        TextView tvWinningStreak = (TextView) findViewById(R.id.tvWinningStreak);
        TextView tvHighestMoneny = (TextView) findViewById(R.id.tvHighestMoneny);

        StatisticsModel.getInstance().data(new StatisticsCallback() {
            @Override
            public void onJsonObject(JSONObject jsonObject) {

                try {
                    // Only result 1 fills the views; any other value leaves their layout text in
                    // place.
                    int result = QGame.getJsonInt(jsonObject, "result");
                    if (result == 1) {
                        // A missing "info" object throws JSONException, which the catch below
                        // prints, leaving all four views unchanged.
                        JSONObject json = jsonObject.getJSONObject("info");
                        int redWin = QGame.getJsonInt(json, "pokerrb_wins3x");
                        int redWinStreak = QGame.getJsonInt(json, "pokerrb_winningstreak");
                        int redPurchases = QGame.getJsonInt(json, "pokerrb_purchases");
                        double redHighestWin = QGame.getJsonDouble(json, "pokerrb_highestwinning");

                        if (tvHighestMoneny != null && tvParticpatedRedNum != null &&
                                tvPurchases != null && tvWinningStreak != null) {

                            // Formatted with two decimals in the default locale, so 12.5 becomes
                            // "12.50", and some locales use a comma as the separator.
                            tvHighestMoneny.setText(String.format("%.2f", redHighestWin));
                            // The empty-string concatenation turns each int into its decimal text,
                            // so 7 becomes "7".
                            tvParticpatedRedNum.setText("" + redWin);
                            tvWinningStreak.setText("" + redWinStreak);
                            tvPurchases.setText("" + redPurchases);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Cart and home start their target and finish this screen; back only finishes.
        switch (v.getId()) {
            case R.id.rlProfileCart:{
                Intent intent = new Intent(this, CartListActivity.class);
                startActivity(intent);
                finish();
            }
                break;
            case R.id.ivProfileBack:
                finish();
                break;
            case R.id.ivProfileHome: {
                Intent mIntent = new Intent(HistoryActivity.this, LobbyActivity.class);
                startActivity(mIntent);
                finish();
            }
            break;
        }
    }
}
