/*
 * Single-method callback that receives one Response_TagData object for handling.
 */
package com.fendatro.android.assetcontrol.interfaces;

import com.zebra.ASCII_SDK.Response_TagData;

public interface AccessOperationResponseTagHandler {
    void handleTagResponse(Response_TagData responseTagData);
}
