// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public interface IMsg {
    enum MSG_TYPE { COMMAND, METADATA, RESPONSE_MSG, NOTIFICATION }

    MSG_TYPE getMsgType();
}
