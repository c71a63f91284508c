/*
 * Stores the last raw finger position on every event, so each move shifts the view by the finger's
 * change since the previous event; returning true keeps the rest of the gesture's events coming
 * here.
 */
package com.telmeLix.helpers;

import android.view.MotionEvent;
import android.view.View;

/**
 * A finger drag moves the touched view by as much as the finger moves: the inner picture of the
 * picture in picture and the face marks of the face swap.
 */
public class DragMoveListener implements View.OnTouchListener {

	float lastX, lastY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Screen coordinates, because the view moves under the finger.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			v.setX(v.getX() + event.getRawX() - lastX);
			v.setY(v.getY() + event.getRawY() - lastY);
		}
		lastX = event.getRawX();
		lastY = event.getRawY();
		return true;
	}
}
