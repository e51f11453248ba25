/*
 * Two page choices, plain constants with no extra data.
 */
package com.dropbox.mfsdk.enums;

//社群页面
public enum GroupType {
    discord,
    facebook
}
