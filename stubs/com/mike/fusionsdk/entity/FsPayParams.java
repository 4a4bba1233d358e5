package com.mike.fusionsdk.entity;

/**
 * Replacement for the FusionSDK aggregator's pay parameters (not the real library): what the game
 * sets for one purchase; FusionSDK turns it into an MKOrder. payMoney is in yuan.
 */
public class FsPayParams {
    private String cpExt;
    private int payMoney;
    private String goodsDesc;
    private String cpOrderId;
    private String goodsId;
    private String goodsName;

    public String getCpExt() { return cpExt; }
    public void setCpExt(String cpExt) { this.cpExt = cpExt; }
    public int getPayMoney() { return payMoney; }
    public void setPayMoney(int payMoney) { this.payMoney = payMoney; }
    public String getGoodsDesc() { return goodsDesc; }
    public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }
    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    /** The MK SDK's pay page chooses the pay way, so the game's pay type is not used. */
    public void setPayType(int payType) { }
}
