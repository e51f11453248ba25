/*
 * Serializable raw list that payEvent caches as paid product IDs.
 */
package com.dropbox.mfsdk.mfevent;

import java.io.Serializable;
import java.util.ArrayList;

public class SList<T> extends ArrayList implements Serializable {


}
