/*
 * Drives InputDeviceDetector under Robolectric the way the Unity side and the Android system
 * would. It gives UnityPlayer an activity and registers a GameObject name. It then changes the
 * shadow InputManager's device list and delivers each change to the registered input device
 * listeners. The static device, plug and unplug helpers are also reused by
 * InputDeviceDetectorTest. Each change reaches the shadow InputManager first, then goes out as a
 * listener message, and the main looper is run so the callbacks have finished before the next
 * step.
 */
package com.meltatia.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.view.InputDevice;
import android.view.KeyCharacterMap;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Does Unity's part: starts the detector for the GameObject "InputListener", then plugs in a mouse and a
 * keyboard and unplugs the mouse. Run with: mvn -q test -Dtest=InputDeviceDetectorExample
 */
@RunWith(RobolectricTestRunner.class)
public class InputDeviceDetectorExample {

    @Test
    public void run() {
        // Sends log output to the console, which is where the UnityPlayer stub's messages appear
        // when this is run by hand.
        ShadowLog.stream = System.out;
        // An activity has to be in place before the detector is started.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new InputDeviceDetector().addListener("InputListener");
        plug(device(1, "USB Mouse", 1133, InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE));
        plug(device(2, "USB Keyboard", 1133, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
        unplug(1);
    }

    static InputDevice device(int id, String name, int vendorId, int sources, int keyboardType) {
        // Every device gets the virtual keyboard's KeyCharacterMap, whatever its sources or
        // keyboard type.
        return InputDeviceBuilder.newBuilder().setId(id).setName(name).setVendorId(vendorId).setSources(sources)
                .setKeyboardType(keyboardType).setKeyCharacterMap(KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD))
                .build();
    }

    static void plug(InputDevice device) {
        // The device is added before listeners hear of it, so a listener that looks it up by id
        // can find it.
        shadowOf(inputManager()).addInputDevice(device);
        tellListeners(1, device.getId());
    }

    static void unplug(int deviceId) {
        // The device is removed first, so a listener that queries it after the removal message no
        // longer sees it.
        shadowOf(inputManager()).removeInputDevice(deviceId);
        tellListeners(2, deviceId);
    }

    private static InputManager inputManager() {
        return RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
    }

    // As the system does: 1 added, 2 removed, 3 changed.
    private static void tellListeners(int what, int deviceId) {
        // Reflection is needed because this InputManagerGlobal method is not public.
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, deviceId));
        // The listener messages are posted to handlers, so the main looper is run to make the
        // callbacks fire before this method returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
