/*
 * Sign-in result object. LoginViewNew turns it back into JSON with fastjson's toJSONString and
 * hands that string to the listener as the SWITCH success data.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

//当前登录的用户，JSON 字段: token, uuid, username, user_type, new
public class User implements Serializable {

    //登录凭证
    private String token;
    //用户唯一id
    private String uuid;
    //账号名
    private String username;
    //账号类型，游客为 "Visitor"
    private String user_type;
    //新用户为 1
    private int isNew;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    /**
     * fastjson names the property after the getter, so this int is written under the key "new",
     * not "isNew".
     */
    public int getNew() {
        return isNew;
    }

    public void setNew(int isNew) {
        this.isNew = isNew;
    }
}
