package live.alice.red.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import live.alice.red.R;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.ui.dialog.CustomDialog;

/**
 * Startup version check. The answer goes back to the splash screen as broadcasts:
 * UPDATE_MESSAGE with "result" 1 (go on with this version) or 0 (check failed, retry), and
 * UPDATE_APK when the user chose to update (the splash opens the store page).
 */
public class UpdateManager {

    private Context mContext;

    /**
     * context must be an Activity: the update question is a dialog. updateUrl (manifest
     * meta-data UPDATE) is not needed, because the newest build number comes with the config.
     */
    public UpdateManager(Context context, String updateUrl) {
        mContext = context;
    }

    /**
     * Compares clientBuild (config_client_build) with this app's versionCode. A newer build asks
     * the user: OK broadcasts UPDATE_APK, Cancel goes on with this version. Otherwise it goes on at
     * once. The store page is opened by the splash screen, so downloadUrl and the last argument
     * are not used.
     */
    public void checkUpdate(String appName, int clientBuild, String downloadUrl, int progressMax) {
        int versionCode;
        try {
            versionCode = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            sendUpdateMessage(0);
            return;
        }

        if (clientBuild > versionCode) {
            showNoticeDialog(appName);
        } else {
            sendUpdateMessage(1);
        }
    }

    private void showNoticeDialog(String appName) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.com_fun_prompt));
        builder.setMessage(mContext.getString(R.string.label_update_message, appName));
        builder.setType(1);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(BroadcastInfo.UPDATE_APK);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendUpdateMessage(1);
            }
        });
        builder.create().show();
    }

    private void sendUpdateMessage(int result) {
        Intent intent = new Intent(BroadcastInfo.UPDATE_MESSAGE);
        intent.putExtra("result", result);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
