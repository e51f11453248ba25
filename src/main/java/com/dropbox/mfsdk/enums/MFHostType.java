/*
 * Five plain constants; pro_hk is ordinal 0, verify_tw ordinal 4.
 */
package com.dropbox.mfsdk.enums;

//服务器环境，见 RemoteRequestUrl.setHostType
public enum MFHostType {
    pro_hk,
    pro_ko,
    pro_us_eu,
    pro_chess,
    verify_tw
}
