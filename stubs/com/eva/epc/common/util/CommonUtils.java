// Stand-in for the maker's framework class com.eva.epc.common.util.CommonUtils: only the members this app calls.
package com.eva.epc.common.util;

public class CommonUtils
{
	/**
	 * The int value of s, or def when s is null or not a number.
	 */
	public static int getIntValue(String s, int def)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public static int getIntValue(String s)
	{
		return getIntValue(s, 0);
	}

	public static boolean isStringEmpty(String s, boolean trim)
	{
		return s == null || (trim ? s.trim() : s).length() == 0;
	}
}
