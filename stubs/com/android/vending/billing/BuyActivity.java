/*
 * Stand-in for Google Play's buy screen: there is no payment here, so it answers at once that the
 * user canceled.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BillingStore.RESULT_USER_CANCELED));
		finish();
	}
}
