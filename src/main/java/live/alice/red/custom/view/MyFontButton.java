/*
 * Button that uses the application-wide typeface when one is set. When built from XML, it draws
 * fake-bold text if the first customBoldView attribute equals 1.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

import live.alice.red.AGApplication;
import live.alice.red.R;

/**
 * 自定义字体
 */
public class MyFontButton extends Button 
{
	TypedArray typeArr;
	int bold;
	
	public MyFontButton(Context context) {
		super(context);
		setTypeface();
	}
	
	public MyFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		typeArr = context.obtainStyledAttributes(attrs,R.styleable.customBoldView);
		TextPaint tp = getPaint();
		// Only the XML constructor reads the bold attribute. A missing attribute or any value
		// other than 1 leaves fake bold off.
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
		typeArr.recycle();
		
		setTypeface();
	}
	
	public MyFontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface();
	}

	private void setTypeface()
	{
		// When the application holds no shared TEXT_TYPE, the button's current typeface is simply
		// set again.
		if(AGApplication.getInstance().TEXT_TYPE == null)
			setTypeface(getTypeface());
		else
			setTypeface(AGApplication.getInstance().TEXT_TYPE);
	}

}
