/*
 * Contract for objects that expose a readable and writable full name.
 */
package com.fendatro.android.assetcontrol.interfaces;

/**
 * A Hierarchy Entity
 */
public interface HierarchyEntity {

    String getFullname();
    void setFullname(String fullname);
}
