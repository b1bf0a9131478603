/*
 * Rotates a view about its vertical axis in 3D, sweeping linearly between two angles around a
 * fixed pivot. The Camera is created in initialize, which the animation framework calls before
 * applyTransformation uses it.
 */
package com.ixritia.android.ads;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation extends Animation {
	private final float toDegrees;
	private final float fromDegrees;
	private final float centerX;
	private final float centerY;
    private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees,
			float centerX, float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		final float fromDegrees = this.fromDegrees;
		// Linear sweep: going from 90 to 0 degrees, interpolatedTime 0.5 gives 45 degrees.
		float degrees = fromDegrees
				+ (toDegrees - fromDegrees) * interpolatedTime;
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = transformation.getMatrix();

		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// The Camera rotates about the origin, so the matrix first moves the pivot to the origin
		// and afterwards moves it back.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
