/*
 * cn() returns name(), so table_screen reports exactly "table_screen".
 */
package com.dropbox.mfsdk.enums;

//广告类型: 激励视频、插屏、横幅
public enum ADType {
    encourage,
    table_screen,
    banner;

    //打点时上报的名字
    public String cn() {
        return name();
    }
}
