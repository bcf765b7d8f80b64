/*
 * STAND-IN for the Unity engine's player (com.unity3d.player), a whole engine that is not
 * rebuilt here.
 */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
