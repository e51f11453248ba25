/*
 * Starts a Device once and passes only if some message UnityPlayer recorded contains an OnSDKInit
 * answer with code 1; if it fails, the assertion prints every recorded message.
 */
package com.telnezo.bee;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.Device;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch chain: APP, the launcher, DefaultActivity, SDKListener, MF init, AutoSelectHost. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startSignsInAndTellsUnity() throws Exception {
        new Device().start();
        assertTrue(UnityPlayer.messages.toString(),
                UnityPlayer.messages.stream().anyMatch(m -> m.contains("OnSDKInit@@{\"code\":1")));
    }
}
