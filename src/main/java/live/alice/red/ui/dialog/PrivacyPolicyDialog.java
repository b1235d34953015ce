/*
 * Displays either the terms of service or the privacy policy, read as text from a raw resource.
 * The constructor only finds the views. A caller sets type and then calls init to fill the title
 * and body.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.io.InputStream;

import live.alice.red.R;
import live.alice.red.utils.FileUtil;
import live.alice.red.utils.StringUtils;

public class PrivacyPolicyDialog extends BaseDialog {
	TextView tvPolicy, tvPolicyTitle;
	Context mContext;

	/**
	 * 0 selects the terms of service; any other value selects the privacy policy.
	 */
	public int type;

	public PrivacyPolicyDialog(Activity context) {
		super(context, R.style.dialog_full_style, R.layout.dialog_privacypolicy,
				true);
		this.mContext = context;
		tvPolicy = (TextView) findViewById(R.id.tvPolicy);
		tvPolicyTitle = (TextView) findViewById(R.id.tvPolicyTitle);
	}

	public void init() {
		String mStr = "";
		if (type == 0) {
			tvPolicyTitle.setText(mContext.getString(R.string.con_poker_terms));
			InputStream is = activity.getResources().openRawResource(
					R.raw.terms_of_service);
			mStr = FileUtil.instance().rawRead(is);
		} else {
			tvPolicyTitle
					.setText(mContext.getString(R.string.con_poker_privacy));
			InputStream is = activity.getResources().openRawResource(
					R.raw.privacy_policy);
			mStr = FileUtil.instance().rawRead(is);
		}
		StringUtils.setTextfonts(tvPolicy);

		tvPolicy.setText(mStr);
	}
}
