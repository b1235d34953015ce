/*
 * Contract for product results, passed either as a single item or as a list.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.ProductModel;

public interface IProductCallback {

	public void onData(ProductModel.ProductData data);
	public void onArray(ArrayList<ProductModel.ProductData> array);

}
