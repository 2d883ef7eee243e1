/*
 * Forwards each candidate point the decoder reports to the viewfinder overlay, which queues it so
 * that the next redraw shows it as a dot.
 */
package com.zenlavik.skycam.mian.scan.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class PossibleResultPointCallback implements ResultPointCallback {

    private final ViewfinderView view;

    public PossibleResultPointCallback(ViewfinderView view) {
        this.view = view;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        view.addPossibleResultPoint(point);
    }
}
