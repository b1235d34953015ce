/*
 * EditText version of the same styling: the application typeface when one is available, and
 * fake-bold text when the first customBoldView attribute is 1, read only in the XML constructor.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import live.alice.red.AGApplication;
import live.alice.red.R;

/**
 * 自定义字体
 */
public class MyFontEditText extends EditText 
{
	TypedArray typeArr;
	int bold;
	public MyFontEditText(Context context) {
		super(context);
		setTypeface();
	}

	public MyFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		typeArr = context.obtainStyledAttributes(attrs,R.styleable.customBoldView);
		TextPaint tp = getPaint();
		// Fake bold is on only for the value 1. A missing attribute or any other value turns it
		// off.
		if (typeArr.hasValue(0))
		{
			bold = typeArr.getInt(0 , 0);
			if (bold == 1)
			{
				tp.setFakeBoldText(true);
			}else
			{
				tp.setFakeBoldText(false);
			}
		}else
		{
			tp.setFakeBoldText(false);
		}
		
		setTypeface();
	}

	private void setTypeface()
	{
		// With TEXT_TYPE null the view's own typeface is applied again.
		if(AGApplication.getInstance().TEXT_TYPE == null)
			setTypeface(getTypeface());
		else
			setTypeface(AGApplication.getInstance().TEXT_TYPE);
	}

}
