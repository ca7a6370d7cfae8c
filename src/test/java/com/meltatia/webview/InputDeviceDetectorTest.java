/*
 * Checks which messages InputDeviceDetector sends to a Unity GameObject by reading back what the
 * UnityPlayer stub logs under the "Unity" tag. Each test starts a detector for the GameObject "L"
 * and plugs and unplugs devices through the example's helpers. It then compares the full list of
 * messages, in order. The expected lists show that adding a listener first reports no mouse and
 * zero keyboards. After that, a message follows only when the mouse state or the keyboard count
 * changes.
 */
package com.meltatia.webview;

import static com.meltatia.webview.InputDeviceDetectorExample.device;
import static com.meltatia.webview.InputDeviceDetectorExample.plug;
import static com.meltatia.webview.InputDeviceDetectorExample.unplug;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.InputDevice;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InputDeviceDetectorTest {

    private static final String MOUSE = "L.HandleMouseConnectionStateChanged(";
    private static final String KEYBOARDS = "L.HandleNumberOfConnectedKeyboardsChanged(";
    /**
     * Every device is given this vendor id except the pointer that is expected to be left out.
     */
    private static final int VENDOR = 1133;

    @Before
    public void startActivity() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> sent() {
        // Returns the message text of every log entry with the "Unity" tag so far, in logging
        // order.
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static InputDevice mouse(int id, String name, int vendorId) {
        return device(id, name, vendorId, InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE);
    }

    private static InputDevice keyboard(int id, int keyboardType) {
        return device(id, "Keyboard", VENDOR, InputDevice.SOURCE_KEYBOARD, keyboardType);
    }

    @Test
    public void reportsWhetherAMouseIsConnected() {
        new InputDeviceDetector().addListener("L");
        plug(mouse(1, "Mouse", VENDOR));
        plug(device(2, "Gamepad", VENDOR, InputDevice.SOURCE_GAMEPAD, InputDevice.KEYBOARD_TYPE_NONE));
        unplug(2);
        unplug(1);
        // The gamepad adds nothing to the log, so only the initial pair and the mouse's two
        // changes appear.
        assertEquals(List.of(MOUSE + "false)", KEYBOARDS + "0)", MOUSE + "true)", MOUSE + "false)"), sent());
    }

    @Test
    public void reportsTheNumberOfKeyboards() {
        new InputDeviceDetector().addListener("L");
        plug(keyboard(1, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
        plug(keyboard(2, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
        unplug(1);
        // The count goes 0, 1, 2 and back to 1 when one of the two keyboards is unplugged.
        assertEquals(List.of(MOUSE + "false)", KEYBOARDS + "0)", KEYBOARDS + "1)", KEYBOARDS + "2)", KEYBOARDS + "1)"), sent());
    }

    @Test
    public void leavesOutDevicesThatAreNotMiceOrKeyboards() {
        new InputDeviceDetector().addListener("L");
        // This device differs from an accepted mouse only in its vendor id.
        plug(mouse(1, "Headset pointer", 10291));
        // This device differs from an accepted mouse only in its name.
        plug(mouse(2, "Daydream Controller", VENDOR));
        plug(keyboard(3, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC));
        // This keyboard is alphabetic, so its negative id is what is expected to keep it out.
        plug(keyboard(-1, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
        // None of the four devices changes the state, so only the two messages sent by addListener
        // remain.
        assertEquals(List.of(MOUSE + "false)", KEYBOARDS + "0)"), sent());
    }

    @Test
    public void sendsNothingWithoutAListener() {
        new InputDeviceDetector().addListener(null);
        plug(mouse(1, "Mouse", VENDOR));
        // With a null GameObject name, not even the initial state is sent.
        assertEquals(List.of(), sent());
    }
}
