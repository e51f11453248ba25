/*
 * cn() returns name(), so renaming a constant changes the reported name.
 */
package com.dropbox.mfsdk.enums;

//广告来源
public enum ADSource {
    admob,
    facebook;

    //打点时上报的名字
    public String cn() {
        return name();
    }
}
