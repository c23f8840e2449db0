package me.oblevo.v3d.general.assistance;

/**
 * Checks for the numbers in "permission;number" config entries.
 */
public class MatchApi
{
	// True only for a whole number that fits an int, so Integer.valueOf cannot fail on it.
	public static boolean isInteger(String s)
	{
		try
		{
			// A null string also throws NumberFormatException here, so it gives false; a leading
			// sign passes.
			Integer.parseInt(s);
			return true;
		} catch(NumberFormatException e)
		{
			return false;
		}
	}

	// Zero and negative numbers are not positive.
	public static boolean isPositivNumber(int i)
	{
		return i > 0;
	}
}
