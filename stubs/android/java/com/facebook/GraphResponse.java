// Stand-in for the Facebook SDK's GraphResponse (com.facebook), not the real SDK: the answer of a
// GraphRequest, here always an error without data.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    /** The answer's data; null, since no request reaches Facebook. */
    public JSONObject getJSONObject() {
        return null;
    }

    @Override
    public String toString() {
        return "{Response: error: " + error + "}";
    }
}
