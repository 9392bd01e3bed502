package com.melletia.lib.kakao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.api.Kakao;
import com.melletia.lib.DSXKakaoHelper;
import com.melletia.lib.kakao.common.DSXKakaoManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Runs the Kakao calls of DSXKakaoHelper on the SDK instance that DSXKakaoManager keeps, and reports
 * each outcome through DSXKakaoHelper's static callbacks. A missing SDK instance is reported as a
 * failure.
 */
public class DSXKakao {

    private final Activity mActivity;

    public DSXKakao(final Activity activity) {
        mActivity = activity;
    }

    // DSXKakaoManager returns null while the SDK cannot be built.
    private Kakao kakao() {
        return DSXKakaoManager.getKakao(mActivity.getApplicationContext());
    }

    /**
     * Builds the SDK early, so the saved tokens are back before the first call.
     */
    public void onCreate(Bundle savedInstanceState) {
        kakao();
    }

    // The SDK signs in without a screen of its own, so it keeps no screen state or result.
    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void setupKakao() {
        if (kakao() == null) {
            DSXKakaoHelper.kakaoErrorOccur();
        }
    }

    public void login() {
        final Kakao kakao = kakao();
        if (kakao == null) {
            DSXKakaoHelper.kakaoLoginDidFinish(false);
            return;
        }
        kakao.login(new Kakao.KakaoResponseHandler() {
            @Override
            public void onResponse(int errorCode, JSONObject result) {
                DSXKakaoHelper.kakaoLoginDidFinish(errorCode == Kakao.ERROR_NONE);
            }
        });
    }

    public void logout() {
        final Kakao kakao = kakao();
        if (kakao == null) {
            DSXKakaoHelper.kakaoLogoutDidFinish(false);
            return;
        }
        kakao.logout(new Kakao.KakaoResponseHandler() {
            @Override
            public void onResponse(int errorCode, JSONObject result) {
                DSXKakaoHelper.kakaoLogoutDidFinish(errorCode == Kakao.ERROR_NONE);
            }
        });
    }

    public void unregister() {
        final Kakao kakao = kakao();
        if (kakao == null) {
            DSXKakaoHelper.kakaoUnregisterDidFinish(false);
            return;
        }
        kakao.unregister(new Kakao.KakaoResponseHandler() {
            @Override
            public void onResponse(int errorCode, JSONObject result) {
                DSXKakaoHelper.kakaoUnregisterDidFinish(errorCode == Kakao.ERROR_NONE);
            }
        });
    }

    /**
     * The profile calls have no failure callback of their own, so a failure goes to
     * kakaoErrorOccur.
     */
    public void userInfo() {
        final Kakao kakao = kakao();
        if (kakao == null) {
            DSXKakaoHelper.kakaoErrorOccur();
            return;
        }
        kakao.localUser(new Kakao.KakaoResponseHandler() {
            @Override
            public void onResponse(int errorCode, JSONObject result) {
                if (errorCode == Kakao.ERROR_NONE) {
                    DSXKakaoHelper.kakaoUserInfoDidFinish(result.toString());
                } else {
                    DSXKakaoHelper.kakaoErrorOccur();
                }
            }
        });
    }

    public void friendsInfo() {
        final Kakao kakao = kakao();
        if (kakao == null) {
            DSXKakaoHelper.kakaoErrorOccur();
            return;
        }
        kakao.friends(new Kakao.KakaoResponseHandler() {
            @Override
            public void onResponse(int errorCode, JSONObject result) {
                if (errorCode == Kakao.ERROR_NONE) {
                    DSXKakaoHelper.kakaoFriendsInfoDidFinish(result.toString());
                } else {
                    DSXKakaoHelper.kakaoErrorOccur();
                }
            }
        });
    }

    public boolean authnticated() {
        final Kakao kakao = kakao();
        return kakao != null && kakao.hasTokens();
    }

    /**
     * Throws without an SDK instance; DSXKakaoHelper.accessToken turns that into "".
     */
    public String accessToken() {
        return kakao().getAccessToken();
    }

    public void sendLinkMessage(String receiverID, String templateId, HashMap<String, Object> tagDic) {
        final Kakao kakao = kakao();
        if (kakao == null) {
            DSXKakaoHelper.sendLinkMessageDidFinish(false, Kakao.ERROR_INVALID_REQUEST);
            return;
        }
        kakao.sendLinkMessage(receiverID, templateId, tagDic, new Kakao.KakaoResponseHandler() {
            @Override
            public void onResponse(int errorCode, JSONObject result) {
                DSXKakaoHelper.sendLinkMessageDidFinish(errorCode == Kakao.ERROR_NONE, errorCode);
            }
        });
    }
}
