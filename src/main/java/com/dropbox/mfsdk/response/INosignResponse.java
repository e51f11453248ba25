/*
 * Parses the payload into the subclass's type argument and passes it to the typed onSuccess
 * without the signature check IResponse makes. Both success hooks are empty.
 */
package com.dropbox.mfsdk.response;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.ParameterizedType;

public class INosignResponse<T> extends IResponse<T> {

    public void onSuccess(String signature_result) {
        onSuccess(JSONObject.parseObject(signature_result, (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]));
    }

    public void onSuccess(T data) {

    }

    public void onSuccess2(Object signature_result) {

    }

}
