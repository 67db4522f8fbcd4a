// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class AcessOperation {
    public String operationStatus, memoryBank, memoryBankData, opration;
}
