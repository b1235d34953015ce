/*
 * Radio button that shows one of two drawables on its left side: the pressed attribute when
 * checked and the normal one when not. The constructor loads both and applies the current one;
 * once drawn, a clickable button swaps them whenever its checked state changes.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import live.alice.red.R;

/**
 * 自定义单选按钮
 */
public class CustomRadio extends RadioButton {

    public int pressed, normal;
    TypedArray typeArr;
    Drawable img_off;
    Drawable img_on;

    public CustomRadio(Context context) {
        super(context);
    }

    public CustomRadio(Context context, AttributeSet attrs) {
        super(context, attrs);

        typeArr = context.obtainStyledAttributes(attrs, R.styleable.customButton);
        pressed = typeArr.getResourceId(0, 0);
        normal = typeArr.getResourceId(1, 0);
        typeArr.recycle();
        //未选中和选中时的图片
        img_off = this.getResources().getDrawable(normal);
        img_on = this.getResources().getDrawable(pressed);

        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void init() {
        //判断是否选中
        if (isChecked()) {
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // minimum size first.
            img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
            setCompoundDrawables(img_on, null, null, null);
        } else {
            //调用setCompoundDrawables为RadioButton加上图片
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            setCompoundDrawables(img_off, null, null, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isClickable()) {
            // Set on every draw while clickable, replacing any listener set from outside; a button
            // that is not clickable keeps the drawable chosen in init.
            setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                        setCompoundDrawables(img_on, null, null, null);
                    } else {
                        //调用setCompoundDrawables为RadioButton加上图片
                        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                        setCompoundDrawables(img_off, null, null, null);
                    }
                }
            });
        }
    }
}
