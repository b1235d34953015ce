/*
 * Rename dialog. Confirm sends the trimmed text as the owner's new nickname through
 * ChangeNameModel, and a loading spinner runs until the callback answers. On success it updates
 * the cached owner, broadcasts RESET_USERNAME and closes; on failure it shows the result code in a
 * toast and stays open.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.ChangeNameCallback;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.ChangeNameModel;
import live.alice.red.model.CustomerModel;

public class ChangeNameDialog extends BaseDialog implements View.OnClickListener {
	Button btnConfirm;
	Context mContext;
	RotationLoadingView loading;
	EditText etUsername;

	public ChangeNameDialog(Activity context) {
		super(context, R.style.dialog_full_style, R.layout.dialog_change_name, true);
		mContext = context;
		init();
	}

	private void init() {
		loading = (RotationLoadingView) findViewById(R.id.loading);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		etUsername = (EditText) findViewById(R.id.etUsername);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btnConfirm:
				final String username = etUsername.getText().toString().trim();
				// A blank or whitespace-only entry does nothing: no request, no spinner and no
				// message.
				if(!username.isEmpty()){
					loading.startRotationAnimation();
					ChangeNameModel.getInstance().data(CustomerModel.getInstance().getOwner().mId, username, new ChangeNameCallback(){

						@Override
						public void onResult(int result) {
							if(result == 1){
								loading.stopRotationAnimation();
								// The cached owner's nickname changes only after result 1, so a
								// failed request leaves the local name as it was.
								CustomerModel.getInstance().getOwner().mNickName = username;
								Intent intent = new Intent(BroadcastInfo.RESET_USERNAME);
								mContext.sendBroadcast(intent);
								dismiss();
							}else{
								loading.stopRotationAnimation();
								// Any result other than 1 counts as failure; for example, result 0
								// shows "error: 0".
								Toast.makeText(AGApplication.getAppContext(), "error: " + result, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				break;
		}
	}
}
