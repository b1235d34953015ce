/*
 * Base product listener with empty defaults for both interface hooks, so a subclass overrides only
 * what it needs.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.ProductModel;

public abstract class ProductCallback implements IProductCallback {

	@Override
	public void onData(ProductModel.ProductData data) { }

	@Override
	public void onArray(ArrayList<ProductModel.ProductData> array) { }

}
