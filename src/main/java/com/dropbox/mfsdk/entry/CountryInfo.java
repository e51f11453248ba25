/*
 * Carries the result passed to OnLocalCountryListener.onSuccess. fastjson binds through the
 * @JSONField names, so the Java fields can be renamed while the JSON keys stay fixed. Being
 * Serializable, it can go through Java serialization whole.
 */
package com.dropbox.mfsdk.entry;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

//本地国家信息，JSON 字段: country_code, country_name
public class CountryInfo implements Serializable {

    @JSONField(name = "country_code")
    private String countryCode;

    @JSONField(name = "country_name")
    private String countryName;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
