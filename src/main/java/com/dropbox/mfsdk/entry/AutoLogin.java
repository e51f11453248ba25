package com.dropbox.mfsdk.entry;

import java.io.Serializable;

//单个账号信息,即当前正在使用的账号
public class AutoLogin implements Serializable
{

	//账号的归属平台，可选["MBean","Facebook","Google","Apple"]
    public String platform = "";
    
    //账号的状态("0-有效；1-无效")

    public String account_status = "";
    
    //账号名(邮箱、手机号、外部平台邮箱)
    public String username = "";
    
    //登录签名，透传给服务器
    public String signature =  "";
    
    //是否存在虚拟币
    public String wallet = "";
    
    //唯一id
    public String uuid = "";
    
    //用户来源的硬件信息
    public String from = "";
    
    //用户昵称
    public String nickname = "";
    
}
