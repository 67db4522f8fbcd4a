package com.fendatro.android.assetcontrol.interfaces;

/**
 * A parameter that is described with a name
 */
public interface ParameterEntity {

    /**
     * Name accessors shared by entities that are described only by a name.
     */
    String getName();
    void setName(String name);
}
