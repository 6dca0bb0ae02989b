package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI device control, which no registry serves. It stands for the
 * device's light control; there are no lights here, so it does nothing.
 */
public final class DeviceControl {

    private DeviceControl() {
    }

    /**
     * Ignores both arguments; Nokia's setLights changes the device's lights.
     */
    public static void setLights(int light, int level) {
    }
}
