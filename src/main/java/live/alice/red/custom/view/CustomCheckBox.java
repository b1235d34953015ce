/*
 * Check box whose look comes only from background drawables: normal, pressed when checked, and an
 * optional select drawable toggled by updateSelect.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;

import live.alice.red.R;

/**
 * 自定义复选框
 */
public class CustomCheckBox extends CheckBox {

    int pressed, normal, selectId;
    TypedArray typeArr;
    private boolean isSelect = false;

    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        typeArr = context.obtainStyledAttributes(attrs, R.styleable.customButton);
        pressed = typeArr.getResourceId(0, 0);
        normal = typeArr.getResourceId(1, 0);
        // Index 3 is the optional select drawable; 0 means none, which hasSelect reports as false
        // and which lets setChecked use the pressed drawable.
        selectId = typeArr.getResourceId(3, 0);
        typeArr.recycle();

        // setChecked can run inside the superclass constructor before these ids are read, so the
        // background is set again here.
        if (isChecked()) {
            setBackgroundResource(pressed);
        } else {
            setBackgroundResource(normal);
        }
    }

    public void setChecked(boolean _checked) {
        super.setChecked(_checked);
        if (_checked && selectId == 0) setBackgroundResource(pressed);
        else setBackgroundResource(normal);
    }

    public boolean hasSelect(){
        return selectId > 0;
    }

    public void updateSelect(boolean pIsSelect){
        isSelect = pIsSelect;
        if(selectId == 0) return;
        if(pIsSelect) setBackgroundResource(selectId);
        else setBackgroundResource(normal);
    }

    /**
     * Empty, so the check mark and text are not drawn; only the background shows.
     */
    @Override
    protected void onDraw(Canvas canvas) {

    }
}
