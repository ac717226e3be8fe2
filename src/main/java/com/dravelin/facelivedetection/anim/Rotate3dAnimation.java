/*
 * Flips a view about its vertical axis by rebuilding, on every animation frame, a matrix from a
 * Camera that turns by an angle interpolated between the two given degrees and shifts along Z.
 * initialize must run before applyTransformation, since it creates the Camera. The two
 * translations at the end make the turn pivot on the given centre instead of the view's top-left
 * corner.
 */
package com.dravelin.facelivedetection.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** 绕 Y 轴从 fromDegrees 转到 toDegrees 的 3D 翻转，可同时沿 Z 轴推远（reverse 时拉近）。 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees, toDegrees, centerX, centerY, depthZ;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float t, Transformation tr) {
		Matrix matrix = tr.getMatrix();
		camera.save();
		// Z offset by direction, with depthZ 300: forward gives 300 at t=0, 150 at t=0.5 and 0 at
		// t=1; reverse gives 0, 150 and 300.
		camera.translate(0f, 0f, reverse ? depthZ * t : depthZ * (1f - t));
		// Linear angle: from 0 to 90 at t=0.5 gives 45.
		camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * t);
		camera.getMatrix(matrix);
		// restore undoes the translate and rotate, so the next frame starts from the saved state
		// rather than piling onto this one.
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
