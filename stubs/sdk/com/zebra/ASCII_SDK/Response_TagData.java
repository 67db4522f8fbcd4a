// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Response_TagData extends ResponseMsg {
    public String EPCId, RSSI, response;
    public AcessOperation[] tagAcessOprations;

    public RESPONSE_TYPE getResponseType() { return RESPONSE_TYPE.TAGDATA; }
}
