/*
 * Builds a signature by joining every map value in the map's iteration order, adding a fixed key
 * string at the end and hashing the result to 32-character lowercase hex MD5. Keys never enter the
 * digest.
 */
package com.dropbox.mfsdk.entry;

import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;

public class MapComparator
{
	public static String commonSingnature(Map<String, String> mFParams)
	{
		String mFSignkey = "YOUR_SIGN_KEY";
	
		
		
		Set<String>keys = mFParams.keySet();
		String signStr = "";
		for (String key : keys) 
		{
			// Values are joined with no separator, so {a="1", b="23"} and {a="12", b="3"} both
			// give "123" before the key is added. A null value adds the text "null".
			signStr = signStr + (mFParams.get(key));
		}
		signStr = signStr + mFSignkey;
		return md5(signStr);
	
	}
	private static String md5(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes("utf-8"));
			return getMD5String(messageDigest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when hashing throws, so the caller gets an empty string instead of an
		// exception.
		return "";
	}
    private static String getMD5String(byte[] bytes) {
    	  StringBuffer tot_sb = new StringBuffer("");
		for (int o = 0; o < bytes.length; o++) {
			// ** 如果该byte是负数，则它的整型值是它加上256
			int temp = bytes[o];
			// Java bytes are signed, so byte -1 becomes 255 and prints as "ff".
			if (temp < 0) {
				temp += 256;
			}
			// Pads values below 16, so byte 10 prints as "0a" and every byte takes exactly two hex
			// characters.
			if (temp < 16) {
				tot_sb.append("0");
			}
			tot_sb.append(Integer.toHexString(temp));
		}
		return tot_sb.toString();

    }
}
