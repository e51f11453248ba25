/*
 * Holds update and settings values as static fields shared by the whole process rather than per
 * instance; string() joins most of them into one labelled line.
 */
package com.dropbox.mfsdk.entry;

public class UpdateInfo  
{
	public static String mContent = "";
    public static String mHref = "";
    public static String mForce = "";
    /**
     * Defaults to "USD" until code assigns a new value.
     */
    public static String moneyCode = "USD";
    public static String cs_ctrl = "0";
    public static String assess_ctrl = "0";
    public static String theme = "";
    public static String with_messenger = "0";

    /**
     * Left out of string(), so it never shows in that output.
     */
    public static String LTV_THRESHOLD = "";

    public static String string()
    {
        return "mContent:"+mContent+",mHref:"+mHref+",mForce:"+mForce
        +",moneyCode:"+moneyCode+",cs_ctrl:"+cs_ctrl
        + ",assess_ctrl:" + assess_ctrl 
        + ",theme:" + theme 
        +",with_messenger:"+with_messenger;
    }

}
