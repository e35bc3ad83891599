// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.rendering.clipbox;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

/** An edge of a ClipBox parallel to Z, between its X face and its Y face; its position is local, at z = 0. */
public class Edge {

    private final ClipBox box;
    final Plane xFace;
    final Plane yFace;
    Vec4 position = Vec4.ZERO;

    Edge(ClipBox box, Plane xFace, Plane yFace) {
        this.box = box;
        this.xFace = xFace;
        this.yFace = yFace;
    }

    public Vec4 getPosition() {return position;}

    /** Moves the edge, and its X and Y faces with it. */
    public void setPosition(Vec4 position) {
        this.position = position;
        xFace.setPosition(new Vec4(position.x, 0, 0));
        yFace.setPosition(new Vec4(0, position.y, 0));
    }

    public void render(GL2 gl, boolean picking, float size) {
        double z = box.getPlanes().get(0).getPosition().z;
        gl.glLineWidth(box.type == 2 ? 3 : 1);
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex3d(position.x, position.y, z);
        gl.glVertex3d(position.x, position.y, -z);
        gl.glEnd();
    }
}
