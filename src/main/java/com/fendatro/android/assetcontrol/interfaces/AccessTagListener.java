/*
 * Callback that receives a tag's EPC, a data string, which access operation ran, and that
 * operation's result.
 */
package com.fendatro.android.assetcontrol.interfaces;

import com.fendatro.android.assetcontrol.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.assetcontrol.enumerators.TAG_ACCESS_OPERATION_RESULT;

public interface AccessTagListener {
    void onAccessTagListened(String epc, String data, TAG_ACCESS_OPERATION accessOperation,
                    TAG_ACCESS_OPERATION_RESULT accessOperationResult);
}
