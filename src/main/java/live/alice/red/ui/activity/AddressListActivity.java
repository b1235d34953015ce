/*
 * Loads the owner's addresses through AddressModel into a new AddressListAdapter and reloads them
 * whenever UPDATE_ADDRESS is broadcast, whether by AddressActivity after a save or by this screen
 * after a delete. A SHOW_ADDRESS_DIALOG broadcast carrying "addressId" opens the delete
 * confirmation, which sends the delete and then UPDATE_ADDRESS on success. The receiver and the
 * static instance both live from onCreate to onDestroy.
 */
package live.alice.red.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import live.alice.red.R;
import live.alice.red.adapter.AddressListAdapter;
import live.alice.red.callback.IAddressCallback;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.AddressInfo;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.AddressModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.utils.QPlayer;

/**
 * The customer's shipping addresses, opened from the profile (manage) or from checkout (pick:
 * QPlayer.isAddress is false, a row tap sends the address back and closes this screen; see
 * AddressListAdapter). Rows can be edited and deleted; the button adds an address.
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The live instance, for AddressListAdapter which closes this screen after a pick.
     */
    private static AddressListActivity instance = null;

    FrameLayout ivProfileBack;
    TextView tvProfileTitleName;
    ListView lvAddress;
    Button btnAddAddress;
    RotationLoadingView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // Set first, so the adapter created later can reach this screen through getInstance.
        instance = this;
        // Registered here and unregistered in onDestroy. The pair must stay matched, because
        // unregisterReceiver throws for a receiver that is not registered.
        registerBroadcastReceiver();
        addActivity(this);
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        tvProfileTitleName = (TextView) findViewById(R.id.tvProfileTitleName);
        lvAddress = (ListView) findViewById(R.id.lvAddress);
        btnAddAddress = (Button) findViewById(R.id.btnAddAddress);
        loading = (RotationLoadingView) findViewById(R.id.loading);
        tvProfileTitleName.setText(getString(R.string.con_address));
        ivProfileBack.setOnClickListener(this);
        btnAddAddress.setOnClickListener(this);
        // First load. Later loads come only from UPDATE_ADDRESS broadcasts.
        getAddressList();
    }

    public static AddressListActivity getInstance() {
        return instance;
    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    /**
     * Every call shows the spinner and replaces the adapter with a new one built from the full
     * returned list, rather than updating the old adapter.
     */
    void getAddressList() {
        loading.startRotationAnimation();
        AddressModel.getInstance().getAddressList(CustomerModel.getInstance().getOwner().mId, new IAddressCallback() {
            @Override
            public void onResult(int result) {
            }

            @Override
            public void onArray(ArrayList<AddressInfo> list) {
                loading.stopRotationAnimation();
                AddressListAdapter adapter = new AddressListAdapter(AddressListActivity.this, list,
                        lvAddress, QPlayer.getInstance().isAddress);
                lvAddress.setAdapter(adapter);
                // The empty view is shown in place of the list when the returned list has no rows.
                lvAddress.setEmptyView(findViewById(R.id.tvAddressEmpty));
            }
        });
    }

    /**
     * Asks before deleting; after a delete the UPDATE_ADDRESS broadcast reloads this list and the
     * checkout screen.
     */
    void showDeleteDialog(final int addressId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.com_fun_prompt));
        builder.setMessage(getString(R.string.label_del_address));
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed by hand because CustomDialog does not dismiss it when a
                // listener is set.
                dialog.dismiss();
                loading.startRotationAnimation();
                AddressModel.getInstance().deleteAddress(CustomerModel.getInstance().getOwner().mId, addressId,
                        new IAddressCallback() {
                            @Override
                            public void onResult(int result) {
                                loading.stopRotationAnimation();
                                // Only result 1 triggers the broadcast and reload. Any other
                                // result leaves the list as it was.
                                if (result == 1) {
                                    sendBroadcast(new Intent(BroadcastInfo.UPDATE_ADDRESS));
                                }
                            }

                            @Override
                            public void onArray(ArrayList<AddressInfo> list) {
                            }
                        });
            }
        });
        // A non-null text makes CustomDialog show the Cancel button.
        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // create only builds the dialog, so show must be called here.
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivProfileBack:
                finish();
                break;
            case R.id.btnAddAddress:
                startActivity(new Intent(this, AddressActivity.class));
                break;
        }
    }

    void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.SHOW_ADDRESS_DIALOG);
        myIntentFilter.addAction(BroadcastInfo.UPDATE_ADDRESS);
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to broadcasts from this
        // app. Older versions only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastInfo.SHOW_ADDRESS_DIALOG)) {
                // Without an "addressId" extra the id defaults to 0.
                showDeleteDialog(intent.getIntExtra("addressId", 0));
            } else if (action.equals(BroadcastInfo.UPDATE_ADDRESS)) {
                getAddressList();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // Cleared only if it still points to this screen, so a newer instance set by a later
        // onCreate keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }
}
