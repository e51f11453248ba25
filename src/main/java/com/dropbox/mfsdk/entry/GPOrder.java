package com.dropbox.mfsdk.entry;

import java.io.Serializable;

/**
 * A serializable pair of public order_id and signature strings, both null until assigned.
 */
public class GPOrder implements Serializable{

	public String order_id;
	public String signature;
}
