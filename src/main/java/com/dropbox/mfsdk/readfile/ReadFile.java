/*
 * Reads an asset file whose name is passed as publicKey and returns its text, or "0" when there is
 * nothing to return.
 */
package com.dropbox.mfsdk.readfile;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ReadFile {

    /**
     * Lines are joined with no separator, so a multi-line file comes back as one unbroken string.
     * Returns "0" for an empty name, an empty file or an IOException. A null name throws
     * NullPointerException, which the IOException catch does not handle.
     */
    public static String readPublicKey(Context context, String publicKey) {


        try {

            if (!publicKey.equals("")) {

                InputStreamReader inputStreamReader = null;

                inputStreamReader = new InputStreamReader(context.getResources().getAssets().open(publicKey));

                BufferedReader reader = new BufferedReader(inputStreamReader);

                String line = "";

                String tempPublicKey = "";

                while ((line = reader.readLine()) != null) {

                    tempPublicKey += line;
                }
                if (!tempPublicKey.equals("")) {

                    return tempPublicKey;
                } else {

                    return "0";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "0";
    }
}
