/*
 * Lets the user choose a gift quantity and gift type, then hands the purchase to a WarningDialog.
 * A caller sets mGiftId and then calls setData, which loads the gift's price, icon and name. The
 * quantity in num changes through the plus and minus buttons or through setGiftNum, which copies
 * the preset selected in radioGroupNum. The type comes from the tag of the checked radio. The buy
 * button passes type, num, mGiftId and mGiftPrice to the warning dialog and then dismisses this
 * one.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.custom.view.CustomRadio;
import live.alice.red.custom.view.MyFontButton;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.SizeRadioGroup;
import live.alice.red.info.GiftInfo;
import live.alice.red.model.GiftModel;
import live.alice.red.ui.activity.ReloadActivity;
import live.alice.red.utils.QPlayer;

public class GiftDialog extends BaseDialog implements View.OnClickListener {
    ImageView ivGiftAdd, ivGiftMinus, ivGiftIcon;
    MyFontButton btnGiftBuy;
    MyFontTextView tvGiftAddNum, tvGiftName;
    SizeRadioGroup radioGroupNum;
    /**
     * Quantity to buy, starting at 1; setNum keeps it at 1 or more, while setGiftNum can set it to
     * any parsed preset.
     */
    int num = 1;
    /**
     * Gift type passed to the purchase; it is replaced by the integer tag of whichever radio in
     * radioGroup becomes checked.
     */
    int type = 1;
    /**
     * Must be set before setData, which looks the gift up by this id.
     */
    public int mGiftId;
    public double mGiftPrice;
    /**
     * Preset quantities that addNum adds as options to radioGroupNum.
     */
    public List<String> mGiftNums = Arrays.asList("66", "188", "520", "999", "1314");
    Activity mContext;

    public GiftDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_gift, true);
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

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        btnGiftBuy.setOnClickListener(this);

        ivGiftAdd.setOnClickListener(this);
        ivGiftMinus.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CustomRadio radioButton = (CustomRadio) group.findViewById(
                        group.getCheckedRadioButtonId());
                // Each CustomRadio tag must hold an integer string, or parseInt throws
                // NumberFormatException.
                type = Integer.parseInt(radioButton.getTag().toString());
            }
        });
        addNum();
    }

    /**
     * Copies the selected preset into num and the label, so selecting 520 makes num 520; when
     * crtSize is empty, num and the label keep their values.
     */
    public void setGiftNum() {
        if (!radioGroupNum.crtSize.equals("")) {
            num = Integer.parseInt(radioGroupNum.crtSize);
            tvGiftAddNum.setText(radioGroupNum.crtSize);
        }
    }

    /**
     * 添加礼物数量选项
     */
    void addNum() {
        for (int i = 0; i < mGiftNums.size(); i++) {
            radioGroupNum.addShopSubView(mGiftNums.get(i), false);
        }
    }

    public void setData() {
        GiftInfo giftInfo = GiftModel.getInstance().getGiftInfo(mGiftId);
        // The price is kept so the buy button can pass it on; GiftModel must already hold mGiftId.
        mGiftPrice = giftInfo.mGiftPrice;
        Uri uri = Uri.parse(giftInfo.mGiftImage);
        // NO_CACHE and NO_STORE make Picasso skip its cache on read and not store the icon, so
        // each call fetches the image again; the spinner image shows while loading and on failure.
        Picasso.with(AGApplication.getAppContext())
                .load(uri)
                .placeholder(R.mipmap.icon_loading_spinner)
                .error(R.mipmap.icon_loading_spinner)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(ivGiftIcon);
        tvGiftName.setText(giftInfo.getName());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivGiftAdd: {
                setNum(1);
            }
            break;
            case R.id.ivGiftMinus: {
                setNum(2);
            }
            break;
            case R.id.btnGiftBuy: {

                final WarningDialog dialog  = new WarningDialog(mContext);
                // The warning dialog gets the current type, quantity, id and price, and this
                // dialog closes right after showing it.
                dialog.setData(mContext, type, num, mGiftId, mGiftPrice);
                dialog.show();
                dismiss();
            }
            break;
            default:
                break;
        }
    }

    /**
     * The parameter hides the type field, so the gift type is untouched; 1 increments num, and any
     * other value decrements it but never below 1, so num 1 stays 1 on minus.
     */
    void setNum(int type) {
        if (type == 1) {
            num++;
            tvGiftAddNum.setText(String.valueOf(num));
        } else {
            if (num > 1) {
                num--;
            }
            tvGiftAddNum.setText(String.valueOf(num));
        }

    }

    void showCustomDialog(String message) {
        QPlayer.getInstance().mPokerRb = true;
        QPlayer.getInstance().isRecharge = true;
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.com_fun_prompt));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity,
                                ReloadActivity.class);
                        activity.startActivity(intent);
                    }
                });
        builder.setNegativeButton(null, null);
        builder.create().show();
    }
}
