/*
 * Horizontal row of color choices that acts like a radio group. Each addSubView call inflates one
 * option, and a click shows the check mark on the tapped option, hides it on the others and
 * records the tapped name in colorNum.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import live.alice.red.R;

public class DanmuRadioGroup extends LinearLayout implements View.OnClickListener {

    public List<View> lists = new ArrayList<View>();

    LayoutInflater mLayoutInflater;

    LayoutParams layoutParams;

    /**
     * Name of the selected option; "1" until an option is added checked or clicked.
     */
    public String colorNum = "1";

    Context context;

    ArrayList<ImageView> checkList = new ArrayList<ImageView>();

    public DanmuRadioGroup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DanmuRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    void init() {
        setOrientation(HORIZONTAL);
        mLayoutInflater = LayoutInflater.from(context);
        // Weight 1 gives every option an equal share of the row's width.
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    }

    public void addSubView(String sizeName, boolean isCheck, int num) {
        View v = mLayoutInflater.inflate(R.layout.item_cart_color, null);
        v.setLayoutParams(layoutParams);
        ImageView ivUnCheck = v.findViewById(R.id.ivUnCheck);
        ImageView ivCheck = v.findViewById(R.id.ivCheck);
        if (isCheck) {
            // If several options are added checked, the last one sets colorNum, though each keeps
            // its mark visible until a click.
            colorNum = sizeName;
            ivCheck.setVisibility(VISIBLE);
        } else {
            ivCheck.setVisibility(GONE);
        }
        // Icon looked up by name, one past num: num 0 uses mipmap icon_color1. getIdentifier
        // returns 0 when no such icon exists, which leaves no background.
        int backgroundId = this.getResources().getIdentifier("icon_color" + (num + 1), "mipmap", context.getPackageName());
        ivUnCheck.setBackgroundResource(backgroundId);
        v.setTag(sizeName);
        v.setOnClickListener(this);
        addView(v);
        ivCheck.setTag(sizeName);
        checkList.add(ivCheck);
    }

    @Override
    public void onClick(View view) {
        // Options are matched by tag text, so two options with the same name are marked together.
        colorNum = view.getTag().toString();
        if (checkList != null && checkList.size() > 0) {
            for (int i = 0; i < checkList.size(); i++) {
                if (colorNum.equals(checkList.get(i).getTag())) {
                    checkList.get(i).setVisibility(VISIBLE);
                } else {
                    checkList.get(i).setVisibility(GONE);
                }
            }
        }
    }
}
