package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret runtime's player interface: only the callback type that the game's
 * named calls arrive through.
 */
public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
