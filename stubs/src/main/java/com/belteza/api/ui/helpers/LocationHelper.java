// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.ui.helpers;

import com.belteza.api.rendering.RenderSettings;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Point;

public class LocationHelper {

    /** The pointer on the host's 3D view, null when outside it. */
    public static Point mousePosition = null;
    /** The point the user picked in the 3D view, null when none. */
    public static Vec4 savedPosition = null;

    public static Point getMousePosition() {return mousePosition == null ? null : new Point(mousePosition);}

    /** A window point (z from 0, the near plane, to 1, the far plane) to a world point, through the host's camera. */
    public static Vec4 unProject(Vec4 windowPoint) {
        int[] v = RenderSettings.viewport;
        Matrix view = Matrix.fromViewLookAt(RenderSettings.camera.eye, RenderSettings.camera.center, Vec4.UNIT_Y);
        Matrix projection = Matrix.fromPerspective(Angle.fromDegrees(45), v[2], v[3], 1, 10000);
        Vec4 ndc = new Vec4(2 * (windowPoint.x - v[0]) / v[2] - 1, 2 * (windowPoint.y - v[1]) / v[3] - 1, 2 * windowPoint.z - 1, 1);
        Vec4 world = ndc.transformBy4(projection.multiply(view).getInverse());
        return world.divide3(world.w);
    }

    public static void clearSavedPosition() {savedPosition = null;}

    public static Vec4 getCursorPositionAsVector() {return savedPosition == null ? RenderSettings.camera.center : savedPosition;}
}
