/*
 * Stand-in for Kakao's SDK: its sign-in, profile, link-message and game-shop services are not
 * rebuilt here. Written from this project's calls: sign-in issues tokens on the device, the other
 * calls answer from that signed-in state, and the payment screen answers unpaid.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class Kakao {

	public enum LogLevel { Release }

	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	/**
	 * Gets each answer: ERROR_NONE with its result, or an error code with null.
	 */
	public interface KakaoResponseHandler {
		void onResponse(int errorCode, JSONObject result);
	}

	public static final int ERROR_NONE = 0;
	public static final int ERROR_INVALID_REQUEST = -400;
	public static final int ERROR_NOT_AUTHORIZED = -401;
	public static final int PAYMENT_REQUEST_CODE = 2001;

	private KakaoTokenListener mTokenListener;
	private String mAccessToken;
	private String mRefreshToken;

	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
		if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirectUri)) {
			throw new IllegalArgumentException("clientId and redirectUri are required");
		}
	}

	/**
	 * The stand-in logs nothing at any level.
	 */
	public void setLogLevel(LogLevel logLevel) {
	}

	public void setTokenListener(KakaoTokenListener tokenListener) {
		mTokenListener = tokenListener;
	}

	public void setTokens(String accessToken, String refreshToken) {
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
	}

	public boolean hasTokens() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mRefreshToken);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void login(KakaoResponseHandler handler) {
		updateTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		handler.onResponse(ERROR_NONE, new JSONObject(Map.of("user_id", userId())));
	}

	public void logout(KakaoResponseHandler handler) {
		if (signedIn(handler)) {
			updateTokens(null, null);
			handler.onResponse(ERROR_NONE, new JSONObject());
		}
	}

	public void unregister(KakaoResponseHandler handler) {
		if (signedIn(handler)) {
			final String userId = userId();
			updateTokens(null, null);
			handler.onResponse(ERROR_NONE, new JSONObject(Map.of("user_id", userId)));
		}
	}

	public void localUser(KakaoResponseHandler handler) {
		if (signedIn(handler)) {
			handler.onResponse(ERROR_NONE, new JSONObject(Map.of("user_id", userId(), "nickname", "user" + userId())));
		}
	}

	/**
	 * There is no friend graph behind the stand-in, so the signed-in user has no friends.
	 */
	public void friends(KakaoResponseHandler handler) {
		if (signedIn(handler)) {
			handler.onResponse(ERROR_NONE, new JSONObject(Map.of("user_id", userId(), "friends_info", new JSONArray())));
		}
	}

	public void sendLinkMessage(String receiverId, String templateId, Map<String, Object> tags, KakaoResponseHandler handler) {
		if (!signedIn(handler)) {
			return;
		}
		if (TextUtils.isEmpty(receiverId) || TextUtils.isEmpty(templateId)) {
			handler.onResponse(ERROR_INVALID_REQUEST, null);
		} else {
			handler.onResponse(ERROR_NONE, new JSONObject(Map.of("receiver_id", receiverId, "template_id", templateId,
					"tags", new JSONObject(tags == null ? Map.of() : tags))));
		}
	}

	public void startPaymentActivity(Activity activity, String clientId, String clientSecret, String callbackUrl,
			String itemCode, String developerPayload, String memberId) {
		// Every argument but the activity is ignored, so no item code or payload reaches the
		// payment screen, unlike Kakao, which sends them to its shop service.
		activity.startActivityForResult(new Intent(activity, PaymentActivity.class), PAYMENT_REQUEST_CODE);
	}

	private boolean signedIn(KakaoResponseHandler handler) {
		if (!hasTokens()) {
			handler.onResponse(ERROR_NOT_AUTHORIZED, null);
		}
		return hasTokens();
	}

	/**
	 * The user id comes from the refresh token's hash, masked to an unsigned 32-bit number. Login
	 * draws fresh random tokens, so the id here changes with every sign-in, unlike Kakao's
	 * service, which returns the account's own id from its server.
	 */
	private String userId() {
		return Long.toString(mRefreshToken.hashCode() & 0xffffffffL);
	}

	private void updateTokens(String accessToken, String refreshToken) {
		setTokens(accessToken, refreshToken);
		if (mTokenListener != null) {
			mTokenListener.onSetTokens(accessToken, refreshToken);
		}
	}
}
