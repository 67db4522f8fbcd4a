// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Response_SupportedLinkProfiles extends ResponseMsg {
    public int RFModeIndex, BDR, PIE, MinTari, MaxTari, StepTari;
    public String M;

    public RESPONSE_TYPE getResponseType() { return RESPONSE_TYPE.SUPPORTEDLINKPROFILES; }
}
