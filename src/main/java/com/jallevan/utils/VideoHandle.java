/*
 * Maps a touch point to one of four video panes and applies drag offsets to the zoomed view,
 * reading and writing shared values in UserData.
 */
package com.jallevan.utils;

import android.content.Context;

public class VideoHandle {
	private Context mContext = null;	

	public VideoHandle() {
	}
	
	public int CheckWhich( float x, float y, int ScrWidth, int ScrHeight )
	{
		// Returns quadrant 0 to 3 of a 2x2 grid, left to right and then top to bottom. In
		// landscape, ScrHeight bounds x and ScrWidth bounds y. Points on a zero edge or outside
		// the screen return 0. In portrait at 1080x1920, x=700 and y=1200 give 3.
		int temp = 0;
		if( UserData.IsLandspace )
		{
			if( x > 0 && x < ScrHeight/2 && y > 0 && y < ScrWidth/2 )
			{
				temp = 0;
			}
			else if( x >= ScrHeight/2 && x < ScrHeight && y > 0 && y < ScrWidth/2 )
			{
				temp = 1;
			}
			else if( x > 0 && x < ScrHeight/2 && y >= ScrWidth/2 && y < ScrWidth )
			{
				temp = 2;
			}
			else if( x >= ScrHeight/2 && x < ScrHeight && y >= ScrWidth/2 && y < ScrWidth )
			{
				temp = 3;
			}
		}
		else
		{
			if( x > 0 && x < ScrWidth/2 && y > 0 && y < ScrHeight/2 )
			{
				temp = 0;
			}
			else if( x >= ScrWidth/2 && x < ScrWidth && y > 0 && y < ScrHeight/2 )
			{
				temp = 1;
			}
			else if( x > 0 && x < ScrWidth/2 && y >= ScrHeight/2 && y < ScrHeight )
			{
				temp = 2;
			}
			else if( x >= ScrWidth/2 && x < ScrWidth && y >= ScrHeight/2 && y < ScrHeight )
			{
				temp = 3;
			}
		}
		return temp;
	}
	
	public void ZoomX( float xx )
	{
		// OutX 0 accepts any move, 1 only negative moves and 2 only positive ones; other values
		// leave SpaceX unchanged.
		switch( UserData.OutX )
		{
		case 0:
			UserData.SpaceX += xx;
			break;
		case 1:
			if( xx < 0 )
			{
				UserData.SpaceX += xx;
			}
			break;
		case 2:
			if( xx > 0 )
			{
				UserData.SpaceX += xx;
			}
			break;
		}
	}
	
	public void ZoomY( float yy )
	{
		// The same rule for the vertical axis, driven by OutY and applied to SpaceY.
		switch( UserData.OutY )
		{
		case 0:
			UserData.SpaceY += yy;
			break;
		case 1:
			if( yy < 0 )
			{
				UserData.SpaceY += yy;
			}
			break;
		case 2:
			if( yy > 0 )
			{
				UserData.SpaceY += yy;
			}
			break;
		}

	}
}
