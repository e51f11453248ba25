/*
 * Lists four account platforms. Their names match the platform values listed in the comment on
 * AutoLogin.platform.
 */
package com.dropbox.mfsdk.enums;

public enum Platform 
{
    
    MBean,
    Facebook,
    Google,
    
    
    Apple
    
    
}
