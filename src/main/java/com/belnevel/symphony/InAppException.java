package com.belnevel.symphony;

/**
 * A store call that could not be done: no service, or a bad answer.
 */
public class InAppException extends Exception
{
	/**
	 * Only a message is kept; no cause exception is attached.
	 */
	public InAppException(String message)
	{
		super(message);
	}
}
