package com.melletia.CookieRunForKakao;

/**
 * Made by the build from its properties libgame.sha1 and libgame.md5 (see pom.xml).
 */
public final class BuildConfig {
	public static final String LIBGAME_SHA1 = "${libgame.sha1}";
	public static final String LIBGAME_MD5 = "${libgame.md5}";
}
