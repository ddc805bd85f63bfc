/*
 * Holds either a loaded value or the exception that stopped the load; success means only that no
 * exception was stored.
 */
package com.pelderix.android.support.task;

public class TaskLoaderResult<T>
{
	private final T data;
	private final Exception error;

	public TaskLoaderResult(T data)
	{
		this.data = data;
		error = null;
	}

	public TaskLoaderResult(Exception error)
	{
		this.error = error;
		data = null;
	}

	public boolean isSuccess()
	{
		return (error == null);
	}
	
	public boolean isError()
	{
		return (error != null);
	}
	
	public Exception getError()
	{
		return this.error;
	}

	public String getErrorMessage()
	{
		if (error != null)
		{
			String message = error.getMessage();

			// A null or empty message falls back to the exception's toString, which includes its
			// class name.
			return ((message != null) && (message.length() > 0)) ? message : error.toString();
		}

		return null;
	}

	public T getData()
	{
		return data;
	}
}
