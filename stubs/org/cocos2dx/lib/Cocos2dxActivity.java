/*
 * Stand-in for the cocos2d-x engine's Activity: the engine and its GL view are not rebuilt here.
 * It keeps only what this project calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

public abstract class Cocos2dxActivity extends Activity {

	public Context getContext() {
		return this;
	}

	/**
	 * The engine queues the Runnable for its GL thread. There is no GL thread here, so it runs at
	 * once on the calling thread.
	 */
	public void runOnGLThread(final Runnable pRunnable) {
		pRunnable.run();
	}
}
