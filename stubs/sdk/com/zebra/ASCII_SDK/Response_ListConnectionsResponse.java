// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Response_ListConnectionsResponse extends ResponseMsg {
    public int RFIDSerialPort;

    public RESPONSE_TYPE getResponseType() { return RESPONSE_TYPE.LISTCONNECTIONSRESPONSE; }
}
