/*
 * Moves a point along a circular arc around center, starting at the origin (0,0), and returns the
 * point's x or y coordinate for each animation fraction.
 */
package com.gallano.ui.whatsnew;

import android.graphics.Point;

import com.nineoldandroids.animation.TypeEvaluator;

public class SemicircularCurveTypeEvaluator implements TypeEvaluator<Float>{
	int xOry;
	private Point center;
	private float degree;

	private float deltaX;
	private float deltaY;
	private float radius;
	private float startDegree;

	public SemicircularCurveTypeEvaluator(int xOry,Point center,float degree) {
		this.xOry = xOry;
		this.center = center;
		this.degree = degree;
		this.deltaX = center.x;
		this.deltaY = center.y;
		// The radius is center's distance from the origin, and startDegree is the angle from
		// center back to the origin, so fraction 0 lands on (0,0).
		this.radius = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		this.startDegree = (float) Math.atan2(-deltaY , -deltaX);
	}
	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		// degree is in radians and is subtracted. For example, with center (0,100) and degree π,
		// the angle runs from -π/2, giving (0,0), to -3π/2, giving (0,200).
		float deg = startDegree - degree * fraction;
		float xPoint = (float) Math.cos(deg) * radius;
		float yPoint = (float) Math.sin(deg) * radius;
		return xOry == 0 ?deltaX + xPoint:deltaY + yPoint;
	}

}
