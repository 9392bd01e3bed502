package com.melletia.lib;

public class DSXHelper
{
	/**
	 * Implemented by the game's Activity. The helpers hand every native callback to it.
	 */
	public static interface DSXHelperListener {
		public void runOnGLThread(final Runnable pRunnable);
	}
}
