package com.mike.fusionsdk.entity;

/**
 * Replacement for the FusionSDK aggregator's init parameters (not the real library). The MK channel
 * reads nothing from it.
 */
public class FsInitParams {
    public boolean showSubmitDataTipDialog;
}
