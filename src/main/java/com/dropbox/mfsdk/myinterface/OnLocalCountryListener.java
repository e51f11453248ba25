package com.dropbox.mfsdk.myinterface;

import com.dropbox.mfsdk.entry.CountryInfo;

/**
 * Result of the local country request.
 */
public interface OnLocalCountryListener {

    void onSuccess(CountryInfo info);

    void onFailure(String error);

}
