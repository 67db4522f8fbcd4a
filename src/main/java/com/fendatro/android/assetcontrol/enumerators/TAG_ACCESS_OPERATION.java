/*
 * Lists the access operations that can be run on a single tag.
 */
package com.fendatro.android.assetcontrol.enumerators;

public enum TAG_ACCESS_OPERATION {
    WRITE,
    READ_TID,
    READ_EPC,
    LOCK,
    PERMALOCK
}
