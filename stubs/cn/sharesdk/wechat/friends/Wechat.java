/*
 * Stand-in for ShareSDK's WeChat platform (not served): its name only, as no share reaches it
 * here.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
