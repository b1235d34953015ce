/*
 * Base customer listener in which every hook, from the interface's item and list results to the
 * recharge result and the raw JSON hooks, defaults to an empty body.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.CustomerModel;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CustomerCallback implements ICustomerCallback {
	@Override
	public void onData(CustomerModel.CustomerData data) {}

	@Override
	public void onArray(ArrayList<CustomerModel.CustomerData> array) { }

	public void onRecharge(CustomerModel.RechargeData data) {}

	public void onJsonObject(JSONObject jsonObj) { }
	public void onJsonArray(JSONArray jsonArray) { }
}
