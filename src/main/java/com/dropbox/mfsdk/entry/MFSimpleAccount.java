/*
 * Plain public-field record; being Serializable, ECache.put(String, Serializable) can store it.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

//本设备登录过的账号的基础信息
public class MFSimpleAccount implements Serializable {

    public String uuid;

    public String username;

    public String user_type;
}
