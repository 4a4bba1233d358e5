package com.mike.fusionsdk.helper;

import com.mk.sdk.MkSDK;

/**
 * Replacement for the FusionSDK aggregator's config helper (not the real library): the sub game id
 * is the MK SDK's one setting (manifest meta-data mk_sub_game_id).
 */
public class FusionConfigParamsHelper {

    private static final FusionConfigParamsHelper instance = new FusionConfigParamsHelper();

    public static FusionConfigParamsHelper getInstance() {
        return instance;
    }

    public int getSubGameID() {
        return Integer.parseInt(MkSDK.getInstance().getSubGameId());
    }
}
