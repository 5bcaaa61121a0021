/*
 * Sets only the black background; size, alpha and window placement come from whoever adds the
 * view, as PopupService does.
 */
package pl.MileZo.htcnightmode.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The dimming layer laid over the whole screen: solid black, so the alpha set on it decides how
 * dark the screen gets.
 */
public class OverlayView extends View
{
	public OverlayView(Context context)
	{
		super(context);
		setBackgroundColor(Color.BLACK);
	}
}
