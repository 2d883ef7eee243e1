/*
 * Stand-in for ShareSDK's short message platform (not served): its name only, as no share
 * reaches it here.
 */
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
