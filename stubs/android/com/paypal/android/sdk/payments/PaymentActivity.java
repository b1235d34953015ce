// Stand-in for the PayPal Android SDK's PaymentActivity (com.paypal.android.sdk.payments, a billing
// service; not served). Nothing is ever paid: started for a result, it returns RESULT_CANCELED at once.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
