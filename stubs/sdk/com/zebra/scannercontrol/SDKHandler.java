// Stand-in for the Zebra scanner control SDK: no scanner hardware; only the members the app calls.
package com.zebra.scannercontrol;

import android.content.Context;

import java.util.List;

/**
 * Unlike the SDK, finds no scanners: both lists stay untouched and sessions and commands always
 * return failure, while the other calls only store values.
 */
public class SDKHandler {
    private IDcsSdkApiDelegate delegate;
    private DCSSDKDefs.DCSSDK_MODE operationalMode;
    private boolean scannersDetection;
    private int subscribedEvents;

    public SDKHandler(Context context) {
    }

    public void dcssdkSetDelegate(IDcsSdkApiDelegate value) { delegate = value; }

    public void dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE value) { operationalMode = value; }

    public void dcssdkEnableAvailableScannersDetection(boolean value) { scannersDetection = value; }

    public void dcssdkSubsribeForEvents(int value) { subscribedEvents = value; }

    public void dcssdkGetAvailableScannersList(List<DCSScannerInfo> scanners) {
    }

    public void dcssdkGetActiveScannersList(List<DCSScannerInfo> scanners) {
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkEstablishCommunicationSession(int scannerId) {
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkExecuteCommandOpCodeInXMLForScanner(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opCode, String inXML, StringBuilder outXML, int scannerId) {
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
    }
}
