/*
 * Shows one news item as a full image. The id and title extras from the starting intent set the
 * header text and pick the image URL from NewsModel. The cart badge follows the same QPlayer
 * cartList count as the news list, and both the back frame and the system back key simply finish
 * this screen.
 */
package live.alice.red.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.model.NewsModel;
import live.alice.red.utils.QPlayer;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener{

    FrameLayout ivProfileBack;
    TextView tvProfileTitleName;
    ImageView ivProfileHome;
    RelativeLayout rlProfileCart;
    MyFontTextView tvCartNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        addActivity(this);

        ivProfileBack = (FrameLayout)findViewById(R.id.ivProfileBack);
        tvProfileTitleName = (TextView)findViewById(R.id.tvProfileTitleName);

        ivProfileBack.setOnClickListener(this);
        rlProfileCart = (RelativeLayout)findViewById(R.id.rlProfileCart);
        ivProfileHome = (ImageView)findViewById(R.id.ivProfileHome);
        tvCartNum = (MyFontTextView)findViewById(R.id.tvCartNum) ;

        rlProfileCart.setOnClickListener(this);
        // Only the back frame and the cart are active here; the home icon is hidden.
        ivProfileHome.setVisibility(View.GONE);

        Intent intent = getIntent();
        // A missing id falls back to 0, which is still passed to getImgSec.
        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        tvProfileTitleName.setText(title);

        final ImageView ivNewsContent = (ImageView)findViewById(R.id.ivNewsContent);


        int cartlength = QPlayer.getInstance().cartList.size();
        if(cartlength>0) {
            resetView(R.id.rlRedCon, true);
            tvCartNum.setText(String.valueOf(cartlength));
        }else
        {
            resetView(R.id.rlRedCon, false);
        }

        String imgUrl = NewsModel.getInstance().getImgSec(id);

        // An empty URL skips loading and leaves the image view as it was laid out.
        if(ivNewsContent!=null && !imgUrl.equals("")) {
            Uri imgUri = Uri.parse(imgUrl);

            // NO_CACHE skips Picasso's disk cache lookup and NO_STORE keeps the response out of
            // that cache, so the image is fetched from the network on each open. The spinner icon
            // serves as both the placeholder and the error image.
            Picasso.with(AGApplication.getAppContext()).load(imgUri).placeholder(R.mipmap.icon_loading_spinner).error(R.mipmap.icon_loading_spinner)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(ivNewsContent);
        }




    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.rlProfileCart:
                Intent myIntent = new Intent(this, CartListActivity.class);
                startActivity(myIntent);
                // Opening the cart also finishes this detail screen.
                finish();
                break;
            case R.id.ivProfileBack:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
