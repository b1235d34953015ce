/*
 * Lets the user choose how many of a gift to send, then sends it to a room as a JSON command over
 * the customer network connection. The caller sets mGiftId and calls setData to show the gift, and
 * sets mGiftNum, mRoomId and fid before the send. num holds the current count; the plus and minus
 * buttons and setGiftNum change it and cap it at mGiftNum. Pressing buy sends the message and
 * dismisses the dialog.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.custom.view.MyFontButton;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.SizeRadioGroup;
import live.alice.red.info.GiftInfo;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.GiftModel;

import org.json.JSONObject;

public class SendGiftDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The count that sendGift puts in the num field; it starts at 1.
     */
    int num = 1;
    public int fid;
    ImageView ivGiftIcon;
    ImageView ivGiftMinus;
    ImageView ivGiftAdd;
    MyFontTextView tvGiftName;
    MyFontButton btnGiftBuy;
    SizeRadioGroup radioGroupNum;
    MyFontTextView tvGiftAddNum;
    /**
     * Preset counts that addNum adds to the radio group as choices.
     */
    public List<String> mGiftNums = Arrays.asList("66","188","520","999","1314");
    public int mGiftId;
    public double mGiftPrice;
    /**
     * Upper limit for num, enforced by setNum and setGiftNum.
     */
    public int mGiftNum;
    public int mRoomId;
    Activity mContext;

    public SendGiftDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_send_gift, true);
        this.mContext = context;
        init();
    }

    void init() {
        btnGiftBuy = (MyFontButton) findViewById(R.id.btnGiftBuy);
        ivGiftIcon = (ImageView) findViewById(R.id.ivGiftIcon);
        ivGiftAdd = (ImageView) findViewById(R.id.ivGiftAdd);
        ivGiftMinus = (ImageView) findViewById(R.id.ivGiftMinus);
        tvGiftName = (MyFontTextView) findViewById(R.id.tvGiftName);
        tvGiftAddNum = (MyFontTextView) findViewById(R.id.tvGiftAddNum);
        radioGroupNum = (SizeRadioGroup) findViewById(R.id.radioGroupNum);

        btnGiftBuy.setOnClickListener(this);
        ivGiftAdd.setOnClickListener(this);
        ivGiftMinus.setOnClickListener(this);
        addNum();
    }

    public void setGiftNum() {
        // An empty selection leaves num unchanged. For example, with preset 188 selected and
        // mGiftNum 50, num becomes 50 and "50" is shown.
        if (!radioGroupNum.crtSize.equals("")) {
            num = Integer.parseInt(radioGroupNum.crtSize);
            if (mGiftNum < num) {
                num = mGiftNum;
                tvGiftAddNum.setText(String.valueOf(mGiftNum));
            } else {
                tvGiftAddNum.setText(radioGroupNum.crtSize);
            }
        }
    }

    void addNum() {
        for (int i = 0; i < mGiftNums.size(); i++) {
            radioGroupNum.addShopSubView(mGiftNums.get(i), false);
        }
    }

    public void setData() {
        // Looks the gift up by mGiftId, so mGiftId must be set before this call.
        GiftInfo giftInfo = GiftModel.getInstance().getGiftInfo(mGiftId);
        mGiftPrice = giftInfo.mGiftPrice;

        Uri uri = Uri.parse(giftInfo.mGiftImage);
        Picasso.with(AGApplication.getAppContext()).load(uri).placeholder(R.mipmap.icon_loading_spinner).error(R.mipmap.icon_loading_spinner)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(ivGiftIcon);
        tvGiftName.setText(giftInfo.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivGiftAdd:
                setNum(1);
                break;
            case R.id.ivGiftMinus:
                setNum(2);
                break;
            case R.id.btnGiftBuy:
                sendGift();
                dismiss();
                break;
        }
    }

    /**
     * 發送禮物
     */
    void sendGift() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The message carries command 5, the room, sender fid, tid fixed at "0", the gift id
            // and the count, all as strings, plus the owner's session id.
            jsonObject.put("cmd", 5);
            jsonObject.put("roomid", String.valueOf(mRoomId));
            jsonObject.put("fid", String.valueOf(fid));
            jsonObject.put("tid", "0");
            jsonObject.put("gift", String.valueOf(mGiftId));
            jsonObject.put("num", String.valueOf(num));
            jsonObject.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
            CustomerModel.getInstance().getNetwork().SendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置num
     *
     * @param type 1 加, 其他 减
     */
    void setNum(int type) {
        // Type 1 adds one up to mGiftNum; any other type takes one away but never goes below 1.
        // With num 5 and mGiftNum 5, adding keeps 5; with num 1, subtracting keeps 1.
        if (type == 1) {
            num = num + 1;
            if (mGiftNum < num) {
                num = mGiftNum;
                tvGiftAddNum.setText(String.valueOf(mGiftNum));
            } else {
                tvGiftAddNum.setText(String.valueOf(num));
            }
        } else {
            if (num > 1) {
                num = num - 1;
            }
            tvGiftAddNum.setText(String.valueOf(num));
        }
    }
}
