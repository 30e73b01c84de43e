package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * The app's own Picasso transformation (kept in Picasso's package beside {@link PicassoTools}):
 * crops the picture to the largest centred square and cuts that to a circle; outside the circle
 * the result is transparent.
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// The offsets centre the square. A 400×300 picture gives a 300 square taken from x 50, y
		// 0.
		Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		// For a picture that is already square, createBitmap may hand back the source itself, and
		// recycling it would destroy the square about to be drawn.
		if (squared != source) {
			source.recycle();
		}
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = size / 2f;
		new Canvas(circle).drawCircle(radius, radius, radius, paint);
		// The circle holds its own pixels once drawn, so the square can be recycled.
		squared.recycle();
		return circle;
	}

	@Override
	public String key() {
		return "circle";
	}
}
