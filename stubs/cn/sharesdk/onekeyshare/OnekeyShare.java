/*
 * Stand-in for ShareSDK's OnekeyShare sheet (ShareSDK is not served): show runs the customize
 * callback for the system share platform (Email) and hands what it set, a picture, a file or text,
 * to Android's own share chooser. Nothing goes to any server.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.system.email.Email;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class OnekeyShare {
    private final Set<String> hiddenPlatforms = new HashSet<>();
    private ShareContentCustomizeCallback callback;

    /** Single sign-on is for the platforms' own apps; the system chooser signs nobody in. */
    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // Hiding Email makes show do nothing at all, and other hidden names have no effect;
        // ShareSDK's own sheet instead leaves just the hidden platform out of its grid.
        if (hiddenPlatforms.contains(Email.NAME)) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        if (callback != null) {
            callback.onShare(new Email(), params);
        }
        String path = params.getImagePath() != null ? params.getImagePath() : params.getFilePath();
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(params.getImagePath() != null ? "image/*" : path != null ? "*/*" : "text/plain")
                .putExtra(Intent.EXTRA_TEXT, params.getText());
        if (path != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        }
        context.startActivity(Intent.createChooser(intent, null));
    }
}
