/* Stand-in for the cocos2d-x engine's Java class org.cocos2dx.lib.Cocos2dxGLSurfaceView (outside code): a
   GLSurfaceView with no renderer and no GL thread; getInstance() gives the last one created. */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
		setFocusableInTouchMode(true);
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}
}
