/*
 * Converts overlay alpha to slider progress and back, for example 0.1 to 70 and 70 back to 0.1,
 * and alpha 0.1 to brightness 90.
 */
package pl.MileZo.htcnightmode.utils;

public class Utils
{
	public static int alphaToProgress(float alpha_value)
	{
		return 80 - Math.round(alpha_value * 100);
	}

	public static float progressToAlpha(int progress)
	{
		return 1 - (float) (progress + 20) / 100;
	}

	public static int alphaToBrightness(float alpha_value)
	{
		return 100 - Math.round(alpha_value * 100);
	}

	/**
	 * Prepends spaces until the length reaches n; longer strings are returned unchanged.
	 */
	public static String padLeftToN(String s, int n)
	{
		while (s.length() < n)
		{
			s = " " + s;
		}

		return s;
	}

}
