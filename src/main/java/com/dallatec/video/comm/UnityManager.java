/*
 * Holds one UnityFunCall for the whole process. The game stores it with setFunCall and callers
 * read it with getAPI; it stays null until it is set.
 */
package com.dallatec.video.comm;

/**
 * Process-wide holder of the Unity call target.
 */
public class UnityManager {

    private static final UnityManager sInstance = new UnityManager();

    private UnityFunCall mFunCall;

    public static UnityManager getInstance() {
        return sInstance;
    }

    public void setFunCall(UnityFunCall funCall) {
        mFunCall = funCall;
    }

    public UnityFunCall getAPI() {
        return mFunCall;
    }
}
