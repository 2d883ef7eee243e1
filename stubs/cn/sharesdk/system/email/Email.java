/* Stand-in for ShareSDK's Email platform (not served): the system share, by Android's chooser. */
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {
    public static final String NAME = "Email";

    public Email() {
        super(NAME);
    }
}
