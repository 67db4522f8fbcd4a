// Stand-in for the Zebra scanner control SDK: no scanner hardware; only the members the app calls.
package com.zebra.scannercontrol;

public class DCSSDKDefs {
    public enum DCSSDK_RESULT { DCSSDK_RESULT_SUCCESS, DCSSDK_RESULT_FAILURE, DCSSDK_RESULT_SCANNER_ALREADY_ACTIVE }

    public enum DCSSDK_MODE { DCSSDK_OPMODE_BT_NORMAL }

    public enum DCSSDK_COMMAND_OPCODE { DCSSDK_RSM_ATTR_SET }

    public enum DCSSDK_EVENT {
        DCSSDK_EVENT_SCANNER_APPEARANCE, DCSSDK_EVENT_SCANNER_DISAPPEARANCE, DCSSDK_EVENT_SESSION_ESTABLISHMENT,
        DCSSDK_EVENT_SESSION_TERMINATION, DCSSDK_EVENT_BARCODE;

        public final int value = 1 << ordinal();
    }
}
