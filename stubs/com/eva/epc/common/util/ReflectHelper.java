// Stand-in for the maker's framework class com.eva.epc.common.util.ReflectHelper: only the members this app calls.
package com.eva.epc.common.util;

import java.lang.reflect.Method;

public class ReflectHelper
{
	/**
	 * Calls the method name(paramTypes) declared by cls on target; setAccessible allows a
	 * protected or private one.
	 */
	public static Object invokeMethod(Class<?> cls, Object target, String name
			, Class<?>[] paramTypes, Object[] args, boolean setAccessible)
	{
		try
		{
			Method m = cls.getDeclaredMethod(name, paramTypes);
			if(setAccessible)
				m.setAccessible(true);
			return m.invoke(target, args);
		}
		catch (Exception e)
		{
			throw new RuntimeException("invokeMethod " + cls.getName() + "." + name + " failed", e);
		}
	}
}
