/*
 * Stand-in for ShareSDK's WeChat Moments platform (not served): its name only, as no share
 * reaches it here.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
