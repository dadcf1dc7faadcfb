package com.belnevel.symphony;

/**
 * One physical network interface, for the engine: its name and hardware address.
 */
public class NetworkInterfaceDesc
{
	private String mInterfaceName;
	/**
	 * The array is kept and returned as is, without a copy; it is null until setMacAddress is
	 * called.
	 */
	private byte[] mMacAddress;

	public NetworkInterfaceDesc()
	{
	}

	public String getInterfaceName()
	{
		return mInterfaceName;
	}

	public void setInterfaceName(String interfaceName)
	{
		mInterfaceName = interfaceName;
	}

	public byte[] getMacAddress()
	{
		return mMacAddress;
	}

	public void setMacAddress(byte[] macAddress)
	{
		mMacAddress = macAddress;
	}
}
