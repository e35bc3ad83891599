// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

public abstract class BeltezaRenderLayer {

    public BeltezaRenderLayer(int order, boolean visible, boolean pickable) {
    }

    public abstract void render(GL2 gl, Vec4 eyePoint, boolean picking);
}
