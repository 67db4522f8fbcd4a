// Stand-in for the Zebra scanner control SDK: no scanner hardware; only the members the app calls.
package com.zebra.scannercontrol;

public interface IDcsSdkApiDelegate {
    void dcssdkEventBarcode(byte[] barcodeData, int barcodeType, int scannerId);

    void dcssdkEventScannerAppeared(DCSScannerInfo scanner);

    void dcssdkEventAuxScannerAppeared(DCSScannerInfo scanner, DCSScannerInfo auxScanner);

    void dcssdkEventScannerDisappeared(int scannerId);

    void dcssdkEventCommunicationSessionEstablished(DCSScannerInfo scanner);

    void dcssdkEventCommunicationSessionTerminated(int scannerId);

    void dcssdkEventBinaryData(byte[] data, int scannerId);

    void dcssdkEventFirmwareUpdate(FirmwareUpdateEvent event);

    void dcssdkEventImage(byte[] image, int scannerId);

    void dcssdkEventVideo(byte[] frame, int scannerId);
}
