/*
 * Server answer envelope: status, message, code, server info and a payload of type T.
 */
package com.dropbox.mfsdk.response;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {

    public int messageCode;
    public String serverVersion;
    public String status;
    public long serverTime;
    public String message;
    public T data;

}
