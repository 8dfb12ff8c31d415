// Stand-in for the maker's framework class com.eva.framework.dto.DataFromServer: only the members this app calls.
package com.eva.framework.dto;

/**
 * The result of a call to the server: whether it succeeded and what it returned.
 */
public class DataFromServer
{
	private boolean success = false;
	private Object returnValue = null;

	public static DataFromServer createDefaultFailed()
	{
		return new DataFromServer();
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}

	public void setReturnValue(Object returnValue)
	{
		this.returnValue = returnValue;
	}
}
