package com.bun.miitmdid.supplier;

/** Stand-in for the device-identifier service's identifier holder (not the real library). */
public interface IdSupplier {
    String getOAID();
    String getVAID();
    String getAAID();
}
