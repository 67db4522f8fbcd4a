/*
 * Holds one set of reader settings (power, link profile index, tari, tag population, region,
 * frequency hopping and enabled channels) for passing to Device.configure. Every setter also
 * raises a matching public flag, so a consumer can apply only the settings that were set and leave
 * the rest of the reader untouched. DeviceALRH450, for example, reads only the power and tag
 * population flags.
 */
package com.fendatro.android.assetcontrol.devices;

public class Configuration {

    // Device Reader configuration properties
    private short power;
    private short linkProfileIndex;
    private int tari;
    private int tagPopulation;
    private String region;
    private boolean hoppingEnabled;
    private String enabledChannels;

    // Variables to detect changes from original setup
    public boolean powerChanged;
    public boolean linkProfileIndexChanged;
    public boolean tariChanged;
    public boolean tagPopulationChanged;
    public boolean regionChanged;
    public boolean hoppingEnabledChanged;
    public boolean enabledChannelsChanged;

    // -- Variables access methods --

    public short getPower() {
        return power;
    }
    public void setPower(short power) {
        this.power = power;
        powerChanged = true;
    }

    public short getLinkProfileIndex() {
        return linkProfileIndex;
    }
    public void setLinkProfileIndex(short index) {
        this.linkProfileIndex = index;
        linkProfileIndexChanged = true;
    }

    public int getTari() {
        return tari;
    }
    public void setTari(int tari) {
        this.tari = tari;
        tariChanged = true;
    }

    public int getTagPopulation() {
        return tagPopulation;
    }
    public void setTagPopulation(int tagPopulation) {
        this.tagPopulation = tagPopulation;
        tagPopulationChanged = true;
    }

    public String getRegion() {
        return region;
    }
    public void setRegion(String region) {
        this.region = region;
        regionChanged = true;
    }

    public boolean isHoppingEnabled() {
        return hoppingEnabled;
    }
    public void setHoppingEnabled(boolean enabled) {
        this.hoppingEnabled = enabled;
        hoppingEnabledChanged = true;
    }

    public String getEnabledChannels() {
        return enabledChannels;
    }
    public void setEnabledChannels(String enabledChannels) {
        this.enabledChannels = enabledChannels;
        enabledChannelsChanged = true;
    }

}
