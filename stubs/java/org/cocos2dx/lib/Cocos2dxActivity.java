/* Stand-in for the cocos2d-x engine's Java class org.cocos2dx.lib.Cocos2dxActivity (outside code): shows the
   subclass's onCreateView() view in a FrameLayout and keeps the activity for getContext(). No GL rendering. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		FrameLayout frame = new FrameLayout(this);
		frame.addView(onCreateView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(frame);
	}
}
