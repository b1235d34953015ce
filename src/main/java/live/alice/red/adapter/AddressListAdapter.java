/*
 * Shows a list of AddressInfo rows and handles choosing, editing and deleting them. getView
 * inflates or reuses a row and binds name, phone, address and postcode. It tags the row's four
 * image views with that row's AddressInfo, so click listeners read the item from the clicked view.
 * Edit opens AddressActivity with the item, and delete broadcasts SHOW_ADDRESS_DIALOG with its id.
 * Tapping a row highlights it through chooseBox, which keeps the last choice in the QPlayer
 * singleton; unless QPlayer.isAddress is set, the tap also broadcasts SEND_ADDRESS and closes
 * AddressListActivity.
 */
package live.alice.red.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.info.AddressInfo;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.ui.activity.AddressActivity;
import live.alice.red.ui.activity.AddressListActivity;
import live.alice.red.utils.QPlayer;

public class AddressListAdapter extends BaseAdapter implements
		View.OnClickListener {
	Context context;
	LayoutInflater layoutInflater;
	List<AddressInfo> list;
	ListView listView;
	boolean mIsProfile=false;

	/**
	 * The list is kept by reference; getCount and getItem read it live, so changes to it appear
	 * after notifyDataSetChanged.
	 */
	public AddressListAdapter(Context _context, List<AddressInfo> _list,
			ListView listView,boolean isProfile) {
		this.list = _list;
        this.context = _context;
        this.listView = listView;
        this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final AddressInfo info = (AddressInfo) getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout parameters of the XML root are not
			// applied to the row.
			convertView = this.layoutInflater.inflate(
					R.layout.lucky_item_add_address, null);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			viewHolder.tvCity = (TextView) convertView
					.findViewById(R.id.tvCity);
			viewHolder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			viewHolder.ivEdit = (ImageView) convertView
					.findViewById(R.id.ivEdit);
			viewHolder.ivDelete = (ImageView) convertView
					.findViewById(R.id.ivDelete);
			viewHolder.tvPostcode = (TextView) convertView
					.findViewById(R.id.tvPostcode);
			viewHolder.tvPhone = (TextView) convertView
					.findViewById(R.id.tvPhone);
			
			viewHolder.ivChoseBtn = (ImageView) convertView
					.findViewById(R.id.ivChoseBtn);
			viewHolder.ivAddresIcon = (ImageView) convertView
					.findViewById(R.id.ivAddresIcon);
			
			// Keeping the holder as the row's tag lets reused rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// recycled rows must point at the address of the current position
		viewHolder.ivChoseBtn.setTag(info);
		viewHolder.ivAddresIcon.setTag(info);
		viewHolder.ivEdit.setTag(info);
		viewHolder.ivDelete.setTag(info);

		if (info != null) {
			viewHolder.tvName.setText(info.cnee);
			viewHolder.tvPhone.setText(String.valueOf(info.phone));
			// The three parts are joined with no separator: street "Main St 5", city "Springfield"
			// and fulladdress "Apt 2" show as "Main St 5SpringfieldApt 2".
			viewHolder.tvAddress.setText(info.street + info.mCity
				 + info.fulladdress);
			viewHolder.tvPostcode.setText(String.valueOf(info.postcode));
			
		}

		viewHolder.ivEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Intent is built on the application context but started from the adapter's
				// context, and the AddressInfo travels as a Serializable extra under
				// "addressInfo".
				Intent intent = new Intent(AGApplication.getAppContext(),
						AddressActivity.class);
				AddressInfo data = (AddressInfo) v.getTag();
				  Bundle mBundle = new Bundle();
				  mBundle.putSerializable("addressInfo", data);
				  intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		});
		viewHolder.ivDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddressInfo data = (AddressInfo) v.getTag();
				 Intent intent = new Intent(BroadcastInfo.SHOW_ADDRESS_DIALOG);
				 intent.putExtra("addressId", data.id);
				context.sendBroadcast(intent);
			}
		});
		// A ListView holds a single item listener, so each getView call replaces the previous one;
		// the listener reads the item by position and the holder from the tapped row's tag.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressInfo infoAddress = (AddressInfo) getItem(position);
				ViewHolder vhView = (ViewHolder) view.getTag();
				chooseBox(vhView.ivChoseBtn, vhView.ivAddresIcon);
				// When isAddress is false, the chosen id is broadcast and AddressListActivity is
				// finished; when it is true, the tap only moves the highlight.
				if(!QPlayer.getInstance().isAddress){
					Intent intent = new Intent(BroadcastInfo.SEND_ADDRESS);
					intent.putExtra("id", infoAddress.id);
					context.sendBroadcast(intent);
					AddressListActivity.getInstance().finish();
				}
				
			}
		});
		return convertView;
	}

	/**
	 * Keeps at most one row highlighted. The pair stored in QPlayer by the previous call is
	 * hidden, the given pair is shown and then stored for the next call. On the first call the
	 * stored views are null, so nothing is hidden.
	 */
	public void chooseBox(ImageView ivAddressBox, ImageView ivAddresIcon) {
		if (QPlayer.getInstance().ivAddressBox != null && QPlayer.getInstance().ivAddresIcon != null) {
			QPlayer.getInstance().ivAddressBox.setVisibility(View.INVISIBLE);
			QPlayer.getInstance().ivAddresIcon.setVisibility(View.INVISIBLE);
		}
		ivAddressBox.setVisibility(View.VISIBLE);
		ivAddresIcon.setVisibility(View.VISIBLE);
		QPlayer.getInstance().ivAddressBox = ivAddressBox;
		QPlayer.getInstance().ivAddresIcon = ivAddresIcon;

	}

	@Override
	public void onClick(View v) {
		// Only views with id tvEdit are handled. That case opens AddressActivity with the view's
		// tagged AddressInfo and also finishes the list screen, unlike the ivEdit listener, which
		// leaves it open.
		switch (v.getId()) {

		case R.id.tvEdit: {
			Intent in = new Intent(context, AddressActivity.class);
			AddressInfo data = (AddressInfo) v.getTag();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("addressInfo", data);
			in.putExtras(mBundle);
			context.startActivity(in);
			AddressListActivity.getInstance().finish();

		}
			break;
		}
	}

	private static class ViewHolder {

		TextView ivAddressContent;
		TextView tvName;
		TextView tvCity;
		TextView tvAddress;
		ImageView ivEdit;
		ImageView ivDelete;
		TextView tvPostcode;
		TextView tvPhone;
		ImageView ivAddresIcon;
		ImageView ivChoseBtn;
	}
}
