/*
 * A plain GLSurfaceView subclass that can only be built from code, since it has no constructor
 * taking an attribute set for XML inflation.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The surface the filters' renderer (GPUImage) draws on. */
public class GPUImageGLSurfaceView extends GLSurfaceView {

	public GPUImageGLSurfaceView(Context context) {
		super(context);
	}
}
