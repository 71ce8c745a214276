/*
 * Turns each Android MotionEvent into per-slot touch state on a DefaultAndroidInput, plus pooled
 * TouchEvent entries queued on that input, with input.realId mapping Android pointer ids to slots.
 * onTouch reads the action and the changed pointer, then under the input's monitor claims a slot
 * on down, updates slots on move, frees one slot on up and clears all slots on cancel.
 * postTouchEvent queues each event and toGdxButton translates the button state. A render is
 * requested after every event, handled or not.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;

/** Translates Android {@link MotionEvent}s into the touch state and queued touch events of a {@link DefaultAndroidInput}.
 */
public class AndroidTouchHandler {


	public AndroidTouchHandler()
	{

	}

	public void onTouch (MotionEvent event, DefaultAndroidInput input)
	{
		// The low byte holds the action, and for pointer down/up the next byte holds the index of
		// the pointer that changed: getAction() 0x0105 gives action 5 (ACTION_POINTER_DOWN) and
		// index 1.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int pointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
		int pointerId = event.getPointerId(pointerIndex);
		long timeStamp = System.nanoTime();

		// All slot arrays and the event queue are changed only while holding input's monitor.
		synchronized (input) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Take a free touch slot, up to 20 of them.
				int touchIndex = input.getFreePointerIndex();
				// With no slot free the new pointer is dropped and its id is not stored in realId.
				if (touchIndex >= 20) break;
				
				input.realId[touchIndex] = pointerId;
				int x = (int)event.getX(pointerIndex);
				int y = (int)event.getY(pointerIndex);
				int button = toGdxButton(event.getButtonState());
				// An unmapped button state (-1) posts no down event and leaves the slot untouched,
				// but the id stays in realId, so later moves for it are queued as type 4 with
				// button 0.
				if (button != -1) postTouchEvent(input, 0, x, y, touchIndex, button, timeStamp);
				input.touchX[touchIndex] = x;
				input.touchY[touchIndex] = y;
				input.deltaX[touchIndex] = 0;
				input.deltaY[touchIndex] = 0;
				input.touched[touchIndex] = (button != -1) ? true : false;
				input.button[touchIndex] = button;
				input.pressure[touchIndex] = event.getPressure(pointerIndex);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_UP:
				touchIndex = input.lookUpPointerIndex(pointerId);
				if(touchIndex == -1) break;
				if (touchIndex >= 20) break;
				
				input.realId[touchIndex] = -1;
				x = (int)event.getX(pointerIndex);
				y = (int)event.getY(pointerIndex);
				// The up event reuses the button recorded at down time rather than reading the
				// event's button state.
				button = input.button[touchIndex];
				
				if (button != -1) postTouchEvent(input, 1, x, y, touchIndex, button, timeStamp);
				input.touchX[touchIndex] = x;
				input.touchY[touchIndex] = y;
				input.deltaX[touchIndex] = 0;
				input.deltaY[touchIndex] = 0;
				input.touched[touchIndex] = false;
				input.button[touchIndex] = 0;
				input.pressure[touchIndex] = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				int pointerCount = event.getPointerCount();
				for (int i = 0; i < pointerCount; i++) {
					pointerIndex = i;
					pointerId = event.getPointerId(pointerIndex);
					x = (int)event.getX(pointerIndex);
					y = (int)event.getY(pointerIndex);
					touchIndex = input.lookUpPointerIndex(pointerId);
					if(touchIndex == -1) continue;
					// This break leaves the for loop, not the switch, so the remaining pointers in
					// this event are not processed.
					if (touchIndex >= 20) break;
					button = input.button[touchIndex];
					if (button != -1) {
						postTouchEvent(input, 2, x, y, touchIndex, button, timeStamp);
					} else {
						postTouchEvent(input, 4, x, y, touchIndex, 0, timeStamp);
					}
					// Deltas are taken against the previous position before it is overwritten: a
					// move from x 100 to x 130 gives deltaX 30.
					input.deltaX[touchIndex] = x - input.touchX[touchIndex];
					input.deltaY[touchIndex] = y - input.touchY[touchIndex];
					input.touchX[touchIndex] = x;
					input.touchY[touchIndex] = y;
					input.pressure[touchIndex] = event.getPressure(pointerIndex);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				// Release every touch slot.
				for (int i = 0; i < input.realId.length; i++) {
					input.realId[i] = -1;
					input.touchX[i] = 0;
					input.touchY[i] = 0;
					input.deltaX[i] = 0;
					input.deltaY[i] = 0;
					input.touched[i] = false;
					input.button[i] = 0;
					input.pressure[i] = 0;
				}
				break;
			}
		}
		// Called after the lock is released, so rendering is requested even when the event was
		// ignored.
		Gdx.app.getGraphics().requestRendering();

	}

	/**
	 * The type is 0 for down, 1 for up, 2 for a move with a button, and 4 for a move without one,
	 * as passed from onTouch.
	 */
	public final void postTouchEvent (DefaultAndroidInput input, int type, int x, int y, int pointer, int button, long timeStamp) {
		DefaultAndroidInput.TouchEvent event = input.usedTouchEvents.obtain();
		event.timeStamp = timeStamp;
		event.pointer = pointer;
		event.x = x;
		event.y = y;
		event.type = type;
		event.button = button;
		input.touchEvents.add(event);
	}

	public boolean supportsMultitouch (Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	/** Maps an Android button state to left (0), right (1), middle (2), back (3) or forward (4), or -1 for any other state. */
	public final int toGdxButton(int button) {
		switch (button) {
			case MotionEvent.BUTTON_PRIMARY:
				return 0;
			case MotionEvent.BUTTON_SECONDARY:
				return 1;
			case MotionEvent.BUTTON_TERTIARY:
				return 2;
			case MotionEvent.BUTTON_BACK:
				return 3;
			case MotionEvent.BUTTON_FORWARD:
				return 4;
			// A state of 0, with no button held as on a finger touch, counts as left (0); a state
			// with two buttons held matches no case and gives -1.
			case 0:
				return 0;
			default:
				return -1;
		}
	}
}
