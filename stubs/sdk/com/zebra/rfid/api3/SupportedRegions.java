// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public class SupportedRegions {
    private RegionInfo[] regions = {};

    public int length() { return regions.length; }

    public RegionInfo getRegionInfo(int index) { return regions[index]; }

    public static class RegionInfo {
        private String name;

        public String getName() { return name; }
    }
}
