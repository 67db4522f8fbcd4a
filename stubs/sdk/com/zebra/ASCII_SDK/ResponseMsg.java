// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public abstract class ResponseMsg implements IMsg {
    public MSG_TYPE getMsgType() { return MSG_TYPE.RESPONSE_MSG; }

    public abstract RESPONSE_TYPE getResponseType();
}
