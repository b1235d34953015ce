/*
 * Contract for customer results, delivered either as a single record or as a list.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.CustomerModel;

public interface ICustomerCallback {
	public void onData(CustomerModel.CustomerData data);
	public void onArray(ArrayList<CustomerModel.CustomerData> array);
}
