/*
 * Checks over progress 0 to 80 that alphaToProgress undoes progressToAlpha and that brightness
 * equals progress plus 20. It also checks that padLeftToN pads on the left and leaves a string
 * already N long unchanged.
 */
package pl.MileZo.htcnightmode.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest
{
	@Test
	public void alphaConversionsInvertProgressToAlpha()
	{
		for (int progress = 0; progress <= 80; progress++)
		{
			float alpha = Utils.progressToAlpha(progress);
			assertEquals(progress, Utils.alphaToProgress(alpha));
			assertEquals(progress + 20, Utils.alphaToBrightness(alpha));
		}
	}

	@Test
	public void padLeftToNPadsOnTheLeftToN()
	{
		assertEquals("  5%", Utils.padLeftToN("5%", 4));
		assertEquals("100%", Utils.padLeftToN("100%", 4));
	}
}
