// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.rendering;

public class BeltezaPickUtil {

    /** The host's pick state: what is under the pointer, and whether the user is dragging it. */
    public static Object pickedObject = null;
    public static boolean dragging = false;

    public static Object getPickedObject() {return pickedObject;}

    public static boolean isDragging() {return dragging;}
}
