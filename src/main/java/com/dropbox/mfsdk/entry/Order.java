package com.dropbox.mfsdk.entry;

import java.io.Serializable;

//订单信息
public class Order implements Serializable
{
   //订单id
   public String id;
   
   //签名串
   public String signature;
}
