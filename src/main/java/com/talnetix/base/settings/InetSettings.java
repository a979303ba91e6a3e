package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The network interfaces (InetInterface) of the recorder, as sent to and from the remote UI.
 */
public class InetSettings implements Serializable
{
	private static final long serialVersionUID = 1948306625357105512L;

	private final List inetList;

	public InetSettings(List inetList)
	{
		if (inetList == null) {
			throw new IllegalArgumentException("Request does not specify network interfaces");
		}
		this.inetList = new ArrayList(inetList);
	}

	public List getInetList()
	{
		return inetList;
	}

	/** The addresses of the interfaces that have one, in list order. */
	public String[] getAllIPAddresses()
	{
		List addresses = new ArrayList();
		for (int i = 0; i < inetList.size(); i++) {
			String ip = ((InetInterface) inetList.get(i)).getIpAddress();
			if (ip != null) {
				addresses.add(ip);
			}
		}
		return (String[]) addresses.toArray(new String[addresses.size()]);
	}

	public String[] getAllNames()
	{
		String[] names = new String[inetList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((InetInterface) inetList.get(i)).getName();
		}
		return names;
	}

	public String toString()
	{
		return "InetSettings" + inetList;
	}
}
