/*
 * Lazily creates one process-wide Kakao client and keeps its tokens in private SharedPreferences
 * named by PREF_KEY. On first use it builds the client from the DSXKakaoCommon credentials,
 * registers a listener that mirrors token updates into preferences, and then hands back any
 * previously saved tokens.
 */
package com.melletia.lib.kakao.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kakao.api.Kakao;

public class DSXKakaoManager {

    private static Kakao kakao;

    public static Kakao getKakao(Context context){
        // Later calls reuse the cached client and skip setup.
        if (kakao != null)
            return kakao;

        try {
            kakao = new Kakao(context, DSXKakaoCommon.CLIENT_ID, DSXKakaoCommon.CLIENT_SECRET, DSXKakaoCommon.CLIENT_REDIRECT_URI);
        }catch (Exception e){
            e.printStackTrace();
            // Construction failed, so kakao is still null and the caller receives null.
            return kakao;
        }

        kakao.setLogLevel(Kakao.LogLevel.Release);

        final SharedPreferences pref = context.getSharedPreferences(DSXKakaoCommon.PREF_KEY, Context.MODE_PRIVATE);
        // Persist tokens whenever the SDK updates them; clear them when either is missing
        Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
            @Override
            public void onSetTokens(final String accessToken, final String refreshToken) {
                // Both tokens must be non-empty to be saved; otherwise both keys are removed
                // together.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                    pref.edit()
                            .putString("access_token", accessToken)
                            .putString("refresh_token", refreshToken)
                            .commit();
                } else {
                    pref.edit()
                            .remove("access_token")
                            .remove("refresh_token")
                            .commit();
                }
            }
        };
        kakao.setTokenListener(tokenListener);

        // Both are null on first run or after tokens were cleared.
        final String accessToken = pref.getString("access_token", null);
        final String refreshToken = pref.getString("refresh_token", null);
        kakao.setTokens(accessToken, refreshToken);

        return kakao;
    }



}
