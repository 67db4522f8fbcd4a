// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Response_RegulatoryConfig extends ResponseMsg {
    public boolean HoppingConfigurable;
    public String RegionCode, SupportedChannels;

    public RESPONSE_TYPE getResponseType() { return RESPONSE_TYPE.REGULATORYCONFIG; }
}
