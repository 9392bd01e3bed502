/*
 * Stand-in for Kakao's game-shop payment screen: there is no payment service here, so it answers
 * unpaid at once (no success code, no order_token).
 */
package com.kakao.api;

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
