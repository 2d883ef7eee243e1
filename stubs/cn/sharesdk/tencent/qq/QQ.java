/*
 * Stand-in for ShareSDK's QQ platform (not served): its name only, as no share reaches it
 * here.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
