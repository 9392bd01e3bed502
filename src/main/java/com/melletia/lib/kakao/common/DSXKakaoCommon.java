/*
 * Central configuration constants for Kakao client authentication and token storage.
 */
package com.melletia.lib.kakao.common;

public class DSXKakaoCommon {

    public final static String PREF_KEY = "melletia.kakao.auth.pref.key";

    public static String CLIENT_ID = "YOUR_KAKAO_CLIENT_ID";
    public static String CLIENT_SECRET = "YOUR_KAKAO_CLIENT_SECRET";
    /**
     * Built once when the class loads, so later changes to CLIENT_ID do not update it.
     */
    public static String CLIENT_REDIRECT_URI = "kakao"+CLIENT_ID+"://exec";


}
