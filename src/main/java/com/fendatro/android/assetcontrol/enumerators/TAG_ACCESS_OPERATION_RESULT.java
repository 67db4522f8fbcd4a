/*
 * Outcome of a tag access operation, including lock error and timeout.
 */
package com.fendatro.android.assetcontrol.enumerators;

public enum TAG_ACCESS_OPERATION_RESULT {
    OK,
    TAG_LOCKED_ERROR,
    UNDEFINED,
    TIME_OUT
}
