/*
 * TextView that applies the app-wide typeface, when one is set, in each of its constructors. The
 * XML constructor also turns fake bold on or off from the customBoldView attribute.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import live.alice.red.AGApplication;
import live.alice.red.R;

/**
 * 自定义字体
 */
public class MyFontTextView extends TextView
{
	TypedArray typeArr;
	/**
	 * The last value read from the attribute. Only the two-argument constructor sets it.
	 */
	int bold;

	public MyFontTextView(Context context) {
		super(context);
		setTypeface();
	}

	public MyFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		typeArr = context.obtainStyledAttributes(attrs,R.styleable.customBoldView);
		TextPaint tp = getPaint();
		// customBoldView attribute 0 set to 1 means fake bold, as in MyFontButton.
		if (typeArr.hasValue(0))
		{
			bold = typeArr.getInt(0 , 0);
			tp.setFakeBoldText(bold == 1);
		}else
		{
			tp.setFakeBoldText(false);
		}
		// The attribute array is recycled right after its one read and must not be used after this
		// line.
		typeArr.recycle();

		setTypeface();
	}

	public MyFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface();
	}

	private void setTypeface()
	{
		// Uses the app-wide typeface when set, otherwise keeps the current one.
		if(AGApplication.getInstance().TEXT_TYPE == null)
			setTypeface(getTypeface());
		else
			setTypeface(AGApplication.getInstance().TEXT_TYPE);
	}

}
