/*
 * Holds a list of MFSimpleAccount as one serializable value; the constructor and setter keep the
 * given list reference, and the getter returns that same reference.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;
import java.util.List;

public class DeviceUsers implements Serializable
{
	private List<MFSimpleAccount> accounts;

	public DeviceUsers(List<MFSimpleAccount> accounts) 
	{
		this.accounts = accounts;
	}
	public List<MFSimpleAccount> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<MFSimpleAccount> accounts) {
		this.accounts = accounts;
	}

}
