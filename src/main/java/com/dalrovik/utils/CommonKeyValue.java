/*
 * Holds one process-wide sparse map from integer keys to strings, shared statically.
 */
package com.dalrovik.utils;

import android.util.SparseArray;

public class CommonKeyValue {
	public static SparseArray<String> prodPromo = new SparseArray<String>();
}
