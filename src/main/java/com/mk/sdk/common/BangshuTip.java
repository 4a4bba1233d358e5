/*
 * Holds one static HTML string, the anti-addiction notice on real-name registration, minors'
 * play-time limits and top-up limits, with its rules shown in red font tags.
 */
package com.mk.sdk.common;

public class BangshuTip {

    public static String addictedTip = "<p>  根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，本游戏承诺：</p>" +
            "<p><font  color=red>一、实行网络游戏用户账号实名注册制度。所有网络游戏用户均须使用有效身份信息方可进行游戏账号注册。</font></p>" +
            "<p><font color=red>二、严格控制未成年人使用网络游戏</font><font color=red>时段、时长。每周五、周六、周日和法定节假日每日20时至21时提供1小时网络游戏服务。</font></p>" +
            "<p><font color=red>三、规范向未成年人提供付费服务。不为未满16周岁的用户提供游戏服务</font><font color=red>16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。</font></p>";
}
