/*
 * Tracks whether any mouse is attached and how many physical alphabetic keyboards are attached,
 * and reports each change by name to a Unity GameObject through UnitySendMessage. addListener
 * stores the object name, gets the InputManager from the current activity, forces one report of
 * both values, then registers a single device listener. Every add, change or removal event rescans
 * all device IDs and sends a message only when the result differs from the cached field. The scans
 * use inputManager, so nothing here works before addListener has run.
 */
package com.meltatia.webview;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;

import com.unity3d.player.UnityPlayer;

public class InputDeviceDetector {

    /**
     * Stays null until addListener runs, and both scan methods dereference it.
     */
    private InputManager inputManager;
    private InputManager.InputDeviceListener inputDeviceListener;
    // The GameObject that will be sent callbacks when the mouse or keyboard configuration changes.
    private String listenerObjectName;
    private final String tag = "InputDeviceDetector";
    /**
     * Starts at 0, so a plain scan that finds no keyboards sends nothing; the forced first scan
     * reports that case anyway.
     */
    private int keyboardCount = 0;

    private boolean mouseConnected;

    /**
     * With force true the current state is sent even when it is unchanged, so a newly named
     * listener always gets an initial value.
     */
    private void notifyMouseConnectionChanged(boolean force) {
        // Iterate over all of the connected input devices to detect if there is at least 1 mouse connected.
        boolean mouseConnected = false;
        int[] deviceIds = inputManager.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            if (isMouseDevice(deviceId)) {
                mouseConnected = true;
            }
        }
        // For example, with the cached flag false and a mouse now found, the field becomes true
        // and "true" is sent.
        if (this.mouseConnected != mouseConnected || force) {
            this.mouseConnected = mouseConnected;
            if (this.listenerObjectName == null) {
              Log.i(this.tag, "Not notifying the application of a mouse configuration change, since the input change listener has not been set yet.");
            } else {
                UnityPlayer.UnitySendMessage(this.listenerObjectName, "HandleMouseConnectionStateChanged", mouseConnected ? "true" : "false");
            }
        }
    }

    /**
     * Counts only devices that report an alphabetic keyboard type, have a full key character map
     * and are not virtual.
     */
    private boolean isKeyboardDevice(int deviceId) {
        InputDevice device = inputManager.getInputDevice(deviceId);
        int keyboardType = device.getKeyboardType();
        int mappedKeyboardType = device.getKeyCharacterMap().getKeyboardType();
        boolean isVirtual = device.isVirtual();
        return keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC && mappedKeyboardType == KeyCharacterMap.FULL && !isVirtual;
    }

    private void notifyKeyboardCountChanged(boolean force) {
        // Iterate over all of the connected input devices to detect how many keyboards are connected.
        int keyboardCount = 0;
        int[] deviceIds = inputManager.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            if (isKeyboardDevice(deviceId)) {
                keyboardCount++;
            }
        }
        // For example, with a cached count of 1 and two keyboards now found, the field becomes 2
        // and "2" is sent.
        if (this.keyboardCount != keyboardCount || force) {
            this.keyboardCount = keyboardCount;
            if (this.listenerObjectName == null) {
                Log.i(this.tag, "Not notifying the application of a keyboard configuration change, since the keyboard change listener has not been set yet.");
            } else {
                UnityPlayer.UnitySendMessage(this.listenerObjectName, "HandleNumberOfConnectedKeyboardsChanged", Integer.toString(keyboardCount));
            }
        }
    }

    private boolean isMouseDevice(int deviceId) {
        InputDevice device = inputManager.getInputDevice(deviceId);
        int vendorId = device.getVendorId();
        boolean isVirtual = device.isVirtual();
        // Devices that are virtual or have vendor ID 0, 1 or 10291 are rejected before their
        // sources are checked.
        boolean isVirtualOculusMouse = isVirtual || vendorId == 0 || vendorId == 1 || vendorId == 10291;
        if (isVirtualOculusMouse) {
            return false;
        }
        // Devices whose name contains "daydream" are not counted as mice.
        boolean isDaydreamControllerPointer = device.getName().toLowerCase().contains("daydream");
        // Detect mouse devices by their input sources.
        boolean hasMouseSource = (device.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
        return !isDaydreamControllerPointer && hasMouseSource;
    }

    /**
     * Each callback ignores its deviceId and rescans all devices, mouse first and then keyboards.
     */
    private InputManager.InputDeviceListener getInputDeviceListener() {
        return new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                notifyMouseConnectionChanged(false);
                notifyKeyboardCountChanged(false);
            }
            @Override
            public void onInputDeviceChanged(int deviceId) {
                notifyMouseConnectionChanged(false);
                notifyKeyboardCountChanged(false);
            }
            @Override
            public void onInputDeviceRemoved(int deviceId) {
                notifyMouseConnectionChanged(false);
                notifyKeyboardCountChanged(false);
            }
        };
    }

    /**
     * A later call replaces the target name, and the forced scans send the current state to the
     * new object.
     */
    public void addListener(String listenerObjectName) {
        this.listenerObjectName = listenerObjectName;
        Activity currentActivity = UnityPlayer.currentActivity;
        if (inputManager == null) {
          inputManager = (InputManager) currentActivity.getSystemService(Context.INPUT_SERVICE);
        }
        notifyMouseConnectionChanged(true);
        notifyKeyboardCountChanged(true);
        // The device listener is registered once; it reads the listener name set by the latest call.
        if (inputDeviceListener == null) {
            inputDeviceListener = getInputDeviceListener();
            // With a null handler, Android delivers the callbacks on the calling thread's looper.
            inputManager.registerInputDeviceListener(inputDeviceListener, null);
        }
    }
}
