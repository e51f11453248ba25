/*
 * Holds application settings as private fields, each with a plain getter and setter and no checks.
 * Every flag and mode is kept as text, so callers compare strings such as "0" or "1" rather than
 * booleans. A new instance has every string field null and cache_time at 0 until a setter runs.
 * Init carries one of these as its config field.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class MFConfig implements Serializable
{
    //应用id
    private String app_id;
	//UI主题["imf(活力版)","hms(爱消除)"]
	private String theme;
	//认证模式 ["Twin","Single"]
	private String verify_mode;
	//认证版本["v3","v4"]
	private String verify_version;
	//verifyMode等于"Twin"情况下生效,version为v4不生效
	private String sandbox_version;
	//gamHub 地址
	private String gamehub_url;
	//个人中心的开关
	private String user_center;
	//天帝开关,0 为关闭，1为开启
	private String dr_limit;
	//gamHub 地址，弹窗客服
	private String cs_ctrl;
	//客服的地址，mail，telegram或其它的地址，或者北美THOR地址
	private String customer;
	//	评分开关
	private String assess_ctrl;
	//	gamHub facebook地址
	private String facebook_page;
	//thor facebook地址
	private String with_messenger;
	//nga 渠道开关
	private String login_portal;
	//nga 缓存时间 毫秒
	private int cache_time;


	/**
	 * Returns null until setApp_id has been called, like every other string getter here.
	 */
	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getTheme() {
		return theme;
	}

	/**
	 * Takes any string; nothing limits the value to the theme names listed above. MFTheme.string()
	 * yields matching text such as "imf" or "hms".
	 */
	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getVerify_mode() {
		return verify_mode;
	}

	public void setVerify_mode(String verify_mode) {
		this.verify_mode = verify_mode;
	}

	public String getVerify_version() {
		return verify_version;
	}

	public void setVerify_version(String verify_version) {
		this.verify_version = verify_version;
	}

	public String getSandbox_version() {
		return sandbox_version;
	}

	public void setSandbox_version(String sandbox_version) {
		this.sandbox_version = sandbox_version;
	}

	public String getGamehub_url() {
		return gamehub_url;
	}

	public void setGamehub_url(String gamehub_url) {
		this.gamehub_url = gamehub_url;
	}

	public String getUser_center() {
		return user_center;
	}

	public void setUser_center(String user_center) {
		this.user_center = user_center;
	}

	/**
	 * The result is text, so the documented off and on values are compared as "0" and "1".
	 */
	public String getDr_limit() {
		return dr_limit;
	}

	public void setDr_limit(String dr_limit) {
		this.dr_limit = dr_limit;
	}

	/**
	 * Kept separate from gamehub_url, so the two addresses can differ.
	 */
	public String getCs_ctrl() {
		return cs_ctrl;
	}

	public void setCs_ctrl(String cs_ctrl) {
		this.cs_ctrl = cs_ctrl;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getAssess_ctrl() {
		return assess_ctrl;
	}

	public void setAssess_ctrl(String assess_ctrl) {
		this.assess_ctrl = assess_ctrl;
	}

	public String getFacebook_page() {
		return facebook_page;
	}

	public void setFacebook_page(String facebook_page) {
		this.facebook_page = facebook_page;
	}

	public String getWith_messenger() {
		return with_messenger;
	}

	public void setWith_messenger(String with_messenger) {
		this.with_messenger = with_messenger;
	}

	/**
	 * Returns the stored text unchanged, with no default applied.
	 */
	public String getLogin_portal() {
		return login_portal;
	}

	public void setLogin_portal(String login_portal) {
		this.login_portal = login_portal;
	}

	/**
	 * Returns 0 when no value has been set; the unit is milliseconds, as the field comment states.
	 */
	public int getCache_time() {
		return cache_time;
	}

	/**
	 * Accepts any int, including zero or negative values, without checks.
	 */
	public void setCache_time(int cache_time) {
		this.cache_time = cache_time;
	}

}
