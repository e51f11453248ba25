/*
 * Holds one registration response as public serializable fields; new_ starts at 0 and every string
 * starts as null.
 */
package com.dropbox.mfsdk.entry;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Register  implements Serializable
{
	public String token;
	
	/**
	 * "new" is a Java keyword, so fastjson's JSONField annotation maps that JSON key onto this
	 * field.
	 */
	@JSONField(name = "new")
	public int new_;
	
	public String country_code;
	
	public String country_name;
	
	public String username;
	
	public String ip;

	public String time;

	public String from;

	public String signature;

	public String app_id;
}
