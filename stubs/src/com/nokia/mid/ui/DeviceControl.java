/*
 * Stand-in for the Nokia UI API's backlight call, which no package registry serves. The emulated
 * phone has no backlight, so it does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
