package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class Notice  implements Serializable
{
     //更新强制状态　MUST/OPTION
     public String force;
     //更新内容
     public String content;
     //下载url
     public String href;
	 //是否展示公告 ，1展示，0不展示
	public int show;



}
