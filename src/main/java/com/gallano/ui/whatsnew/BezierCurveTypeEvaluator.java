/*
 * Maps an animation fraction to one coordinate of a cubic Bezier curve through startPoint, two
 * control points and endPoint. The start and end values the animator passes in are ignored.
 */
package com.gallano.ui.whatsnew;

import android.graphics.Point;
import android.graphics.PointF;

import com.nineoldandroids.animation.TypeEvaluator;

public class BezierCurveTypeEvaluator implements TypeEvaluator<Float> {
	int xOry;
	Point startPoint;
	Point controlPoint1;
	Point controlPoint2;
	Point endPoint;
	public BezierCurveTypeEvaluator(int xOry,Point startPoint, Point controlPoint1, Point controlPoint2, Point endPoint) {
		this.xOry = xOry;
		this.startPoint = startPoint;
		this.controlPoint1 = controlPoint1;
		this.controlPoint2 = controlPoint2;
		this.endPoint = endPoint;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		// The weights are (1-f)³, 3(1-f)²f, 3(1-f)f² and f³. At fraction 0.5 they are 0.125,
		// 0.375, 0.375 and 0.125; fraction 0 gives startPoint and fraction 1 gives endPoint.
		float t = 1 - fraction;
		float t2 = fraction * fraction;
		float t22 = t * t ;
		float t3 = t22 * t ;
		float t4 = t2 * fraction;
		PointF pointF = new PointF((float) startPoint.x * t3,(float) startPoint.y * t3);
		pointF.x += 3 * t22 * fraction * controlPoint1.x;
		pointF.y += 3 * t22 * fraction * controlPoint1.y;
		pointF.x += 3 * t * t2 * controlPoint2.x;
		pointF.y += 3 * t * t2 * controlPoint2.y;
		pointF.x += endPoint.x * t4;
		pointF.y += endPoint.y * t4;
		// Any xOry other than 0 selects the y coordinate.
		return xOry == 0?pointF.x:pointF.y;
	}

}
