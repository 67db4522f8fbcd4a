// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public enum RESPONSE_TYPE {
    TAGDATA, STATUS, LISTCONNECTIONSRESPONSE, SUPPORTEDLINKPROFILES, SUPPORTEDREGIONS, REGULATORYCONFIG, CAPABILITIES
}
