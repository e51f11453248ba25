/*
 * Bundles config, notice, user and a device account list into one serializable object; each public
 * field stays null until assigned.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;
import java.util.List;

public class Init implements Serializable 
{
 
	
    public MFConfig config;
    
    public Notice notice;

    
    public User user;
    //用户基础信息，数据格式为MFSimpleAccount
    public List<MFSimpleAccount> device_users;
    
  
    
    
   
    

}
