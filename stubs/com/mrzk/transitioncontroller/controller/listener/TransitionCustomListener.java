package com.mrzk.transitioncontroller.controller.listener;

import android.animation.Animator;

/**
 * Stand-in for the shared-element transition library's listener (not served): told when the enter
 * transition starts, ends or is cancelled.
 */
public interface TransitionCustomListener {
    void onTransitionStart(Animator animator);

    void onTransitionEnd(Animator animator);

    void onTransitionCancel(Animator animator);
}
