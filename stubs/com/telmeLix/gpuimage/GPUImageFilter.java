package com.telmeLix.gpuimage;

import android.graphics.ColorMatrix;

/**
 * Stand-in for the GPU renderer's filter (the renderer is not rebuilt here): a filter is a color
 * matrix (4 x 5, as android.graphics.ColorMatrix takes it) that GPUImage applies on the CPU. The
 * plain filter leaves the colors as they are.
 */
public class GPUImageFilter {

	ColorMatrix matrix;

	public GPUImageFilter() {
		matrix = new ColorMatrix();
	}

	public GPUImageFilter(float[] colorMatrix) {
		matrix = new ColorMatrix(colorMatrix);
	}

	public ColorMatrix getColorMatrix() {
		return matrix;
	}
}
