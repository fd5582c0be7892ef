/*
 * Turns a pinch into steps of the shared UserData.ZOOM factor, 0.2 at a time and held between 1
 * and 3. It acts only in single view with at least one device online. Each step needs the finger
 * span to change by more than 20 px from the span at the last step. Returning to 1 clears the pan
 * offsets.
 */
package com.jallevan.listener;

import android.view.ScaleGestureDetector;

import com.jallevan.utils.UserData;

public class MyScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
	 // 开始的距离
    private float oldDist;
    // 结束的距离
    private float newDist;
    
    private float NewSpace;
    private float OldSpace;
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if(!UserData.IsDuoLu && UserData.OnLineNum > 0)
		{
			newDist = detector.getCurrentSpan();
			// OldSpace is 0 after onScaleBegin and after each step, so this is growth since the
			// last step: a span going from 300 to 325 gives 25, over 20, so ZOOM goes from 1.0 to
			// 1.2 and 325 becomes the new base.
			NewSpace = newDist - oldDist;
			
			if(NewSpace >= 0)
			{
				if(NewSpace - OldSpace > 20)
				{
					float zoom = UserData.ZOOM + 0.2f;
					if(zoom > 3)
						UserData.ZOOM = 3f;
					else
						UserData.ZOOM = zoom;
					OldSpace = 0;
					oldDist = newDist;
				}
			}
			else
			{
				if(OldSpace - NewSpace > 20)
				{
					float zoom = UserData.ZOOM - 0.2f;
					if(zoom < 1)
						UserData.ZOOM = 1f;
					else
						UserData.ZOOM = zoom;
					OldSpace = 0;
					oldDist = newDist;
				}
			}
			// At zoom 1 the picture fits the view, so any pan offset is dropped.
			if(UserData.ZOOM != 1)
				UserData.IsZoom = true;
			else
			{
				UserData.IsZoom = false;
				UserData.SpaceX = 0;
				UserData.SpaceY = 0;
			}
		}
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		//开始记录当前的距离。  
		oldDist = detector.getCurrentSpan();
		newDist = detector.getCurrentSpan();
		NewSpace = Math.abs(newDist - oldDist);
		OldSpace = Math.abs(newDist - oldDist);
		// Returning true is what lets the detector go on to call onScale.
		return true;  
       
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}

}
