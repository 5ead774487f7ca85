/*
 * Shared menu items are created once as static objects, so every screen that uses, for example,
 * SET_PRIVATE sees and changes the same label and toggle state. EXIT and EXIT_ALT are distinct
 * objects with identical text, as are SIGN_OFF and SIGN_OFF_ALT. A handler can tell them apart
 * only by reference, as carried in MenuSelectedEvent.
 */
package com.obnetra.common.ui;

public final class CommonMenus {
    public static final TextItem START = new TextItem("Start");
    public static final TextItem STOP = new TextItem("Stop");
    public static final TextItem EXIT = new TextItem("Exit");

    /**
     * ToggleItem takes the off label first, so this item starts out showing "Set Private" and
     * shows "Set Public" after setOn(true).
     */
    public static final ToggleItem SET_PRIVATE = new ToggleItem("Set Private", "Set Public");
    public static final TextItem EDIT_VIDEO_DETAILS = new TextItem("Edit Video Details");

    public static final TextItem INSTALL = new TextItem("Install");
    public static final TextItem SKIP = new TextItem("Skip");

    public static final TextItem HELP = new TextItem("Help");
    public static final TextItem ABOUT = new TextItem("About");


    public static final TextItem OK = new TextItem("OK");
    public static final TextItem EXIT_ALT = new TextItem("Exit");

    public static final ToggleItem TOGGLE_CHAT = new ToggleItem("Turn Chat Off", "Turn Chat On");
    public static final ToggleItem TOGGLE_DETAILS = new ToggleItem("Turn Details On",
            "Turn Details Off");


    public static final TextItem SIGN_OFF = new TextItem("Sign off");
    public static final TextItem SIGN_OFF_ALT = new TextItem("Sign off");

    public static final TextItem BACK = new TextItem("Back");
    public static final TextItem MY_PROFILE = new TextItem("My Profile");

    public static final TextItem IGNORE = new TextItem("Ignore");

    public static int HASH_SEED = -805260363;
}
