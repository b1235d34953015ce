/*
 * Fills an address form, optionally from an AddressInfo passed in, and saves it through
 * AddressModel. The state is not typed but picked in StateSelectActivity and returned through
 * onActivityResult, so mState carries it from onCreate or that result into saveAddress.
 * saveAddress checks the fields in screen order, builds an AddressInfo and calls updateAddress
 * when editing or addAddress when adding. The spinner runs from the request until the callback. On
 * result 1 the screen broadcasts and closes; on any other result it stays open with a toast.
 */
package live.alice.red.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import live.alice.red.R;
import live.alice.red.callback.IAddressCallback;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.AddressInfo;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.AddressModel;
import live.alice.red.model.CustomerModel;

/**
 * Adds a shipping address, or edits the one passed as extra "addressInfo". Extra "hideDefault"
 * (checkout with no address yet) hides the default box; that first address becomes the default.
 * A saved address is announced with UPDATE_ADDRESS.
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult. onActivityResult accepts a reply only when it carries both
     * this code and RESULT_STATE.
     */
    private static final int REQUEST_STATE = 1;
    /**
     * StateSelectActivity's result code, with the state name in extra "state".
     */
    private static final int RESULT_STATE = 8;

    FrameLayout ivProfileBack;
    TextView tvProfileTitleName;
    EditText etAddressName, etAddressPhone, etAddressStreet, etAddressCity, etAddressPostcode,
            etAddressFull, etAddressEmail;
    TextView tvAddressState;
    CheckBox cbAddressDefault;
    Button btnAddressSave;
    RotationLoadingView loading;

    /**
     * The address being edited; null when adding.
     */
    AddressInfo addressInfo;
    /**
     * When true, saveAddress stores is_default as 1 even though the checkbox is hidden and
     * unchecked.
     */
    boolean hideDefault;
    /**
     * Starts empty, so saveAddress refuses to save until a state is loaded from addressInfo or
     * picked. It becomes null if the returned intent has no "state" extra, which saveAddress
     * rejects as well.
     */
    String mState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        addActivity(this);
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        tvProfileTitleName = (TextView) findViewById(R.id.tvProfileTitleName);
        etAddressName = (EditText) findViewById(R.id.etAddressName);
        etAddressPhone = (EditText) findViewById(R.id.etAddressPhone);
        etAddressStreet = (EditText) findViewById(R.id.etAddressStreet);
        etAddressCity = (EditText) findViewById(R.id.etAddressCity);
        tvAddressState = (TextView) findViewById(R.id.tvAddressState);
        etAddressPostcode = (EditText) findViewById(R.id.etAddressPostcode);
        etAddressFull = (EditText) findViewById(R.id.etAddressFull);
        etAddressEmail = (EditText) findViewById(R.id.etAddressEmail);
        cbAddressDefault = (CheckBox) findViewById(R.id.cbAddressDefault);
        btnAddressSave = (Button) findViewById(R.id.btnAddressSave);
        loading = (RotationLoadingView) findViewById(R.id.loading);

        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra is absent, which puts the screen in add
        // mode.
        addressInfo = (AddressInfo) intent.getSerializableExtra("addressInfo");
        hideDefault = intent.getBooleanExtra("hideDefault", false);
        if (hideDefault) {
            cbAddressDefault.setVisibility(View.GONE);
        }

        if (addressInfo != null) {
            tvProfileTitleName.setText(getString(R.string.con_edit_address));
            etAddressName.setText(addressInfo.cnee);
            // A stored 0 shows as an empty field rather than "0", so saving again requires a real
            // number to be typed.
            etAddressPhone.setText(addressInfo.phone == 0 ? "" : String.valueOf(addressInfo.phone));
            etAddressStreet.setText(addressInfo.street);
            etAddressCity.setText(addressInfo.mCity);
            mState = addressInfo.mState;
            tvAddressState.setText(mState);
            // Same rule as the phone: a postcode of 0 is shown as empty.
            etAddressPostcode.setText(addressInfo.postcode == 0 ? "" : String.valueOf(addressInfo.postcode));
            etAddressFull.setText(addressInfo.fulladdress);
            etAddressEmail.setText(addressInfo.mEmail);
            // is_default is an int flag, and only 1 ticks the box.
            cbAddressDefault.setChecked(addressInfo.is_default == 1);
        } else {
            tvProfileTitleName.setText(getString(R.string.con_add_address));
        }

        ivProfileBack.setOnClickListener(this);
        tvAddressState.setOnClickListener(this);
        btnAddressSave.setOnClickListener(this);
    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick that is backed out of returns no state result, so the earlier state and label
        // stay as they were.
        if (requestCode == REQUEST_STATE && resultCode == RESULT_STATE && data != null) {
            mState = data.getStringExtra("state");
            tvAddressState.setText(mState);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivProfileBack:
                finish();
                break;
            case R.id.tvAddressState:
                startActivityForResult(new Intent(this, StateSelectActivity.class), REQUEST_STATE);
                break;
            case R.id.btnAddressSave:
                saveAddress();
                break;
        }
    }

    /**
     * Name, phone, street, city, state and postcode are required (phone and postcode as numbers);
     * the second address line and the email may stay empty.
     */
    void saveAddress() {
        String name = etAddressName.getText().toString().trim();
        String phoneText = etAddressPhone.getText().toString().trim();
        String street = etAddressStreet.getText().toString().trim();
        String city = etAddressCity.getText().toString().trim();
        String postcodeText = etAddressPostcode.getText().toString().trim();

        // The checks run in screen order and stop at the first failure, so only one toast appears
        // per tap.
        if (name.equals("")) {
            showToast(R.string.label_address_name);
            return;
        }
        long phone;
        // An empty field or one with spaces or dashes throws and shows the phone toast. Digits are
        // stored as a number, so "0123" is saved as 123 and comes back as "123".
        try {
            phone = Long.parseLong(phoneText);
        } catch (NumberFormatException e) {
            showToast(R.string.label_address_phone);
            return;
        }
        if (street.equals("")) {
            showToast(R.string.label_address_street);
            return;
        }
        if (city.equals("")) {
            showToast(R.string.label_address_city);
            return;
        }
        if (mState == null || mState.equals("")) {
            showToast(R.string.label_address_state);
            return;
        }
        int postcode;
        try {
            // Same parsing as the phone: "02134" is saved as 2134. A value beyond the int range
            // also throws and counts as invalid.
            postcode = Integer.parseInt(postcodeText);
        } catch (NumberFormatException e) {
            showToast(R.string.label_address_postcode);
            return;
        }

        // When editing, the passed object is reused, so any of its fields this method does not set
        // keep their values for updateAddress.
        AddressInfo info = addressInfo != null ? addressInfo : new AddressInfo();
        // The address is tied to the logged-in customer's id.
        info.cid = CustomerModel.getInstance().getOwner().mId;
        info.cnee = name;
        info.phone = phone;
        info.street = street;
        info.mCity = city;
        info.mState = mState;
        info.postcode = postcode;
        info.fulladdress = etAddressFull.getText().toString().trim();
        info.mEmail = etAddressEmail.getText().toString().trim();
        // Example: with hideDefault true and the box hidden, the result is 1. Otherwise the box
        // decides: ticked gives 1, unticked gives 0.
        info.is_default = (hideDefault || cbAddressDefault.isChecked()) ? 1 : 0;

        IAddressCallback callback = new IAddressCallback() {
            @Override
            public void onResult(int result) {
                // The spinner is stopped before the outcome is checked, so it stops on failure
                // too.
                loading.stopRotationAnimation();
                if (result == 1) {
                    // AddressListActivity listens for UPDATE_ADDRESS and reloads its list when it
                    // arrives.
                    sendBroadcast(new Intent(BroadcastInfo.UPDATE_ADDRESS));
                    finish();
                } else {
                    showToast(R.string.label_address_failed);
                }
            }

            // List replies are ignored on this screen; only onResult is acted on.
            @Override
            public void onArray(ArrayList<AddressInfo> list) {
            }
        };
        // Started just before the request; only the callback's onResult stops it.
        loading.startRotationAnimation();
        if (addressInfo != null) {
            AddressModel.getInstance().updateAddress(info, callback);
        } else {
            AddressModel.getInstance().addAddress(info, callback);
        }
    }

    /**
     * Resolves the string resource id to text before showing a short toast.
     */
    void showToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }
}
