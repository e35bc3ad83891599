// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.rendering.clipbox;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;

/** A face of a ClipBox: a point on the box's axis and an outward unit normal, both local to the box. */
public class Plane {

    private final ClipBox box;
    private final Vec4 normal;
    private Vec4 position = Vec4.ZERO;
    final Vec4[] corners = new Vec4[4];

    Plane(ClipBox box, Vec4 normal) {
        this.box = box;
        this.normal = normal;
    }

    public Vec4 getPosition() {return position;}

    public void setPosition(Vec4 position) {this.position = position;}

    public Vec4 getNormal() {return normal;}

    public void renderPlanes(GL2 gl, boolean picking, float lineWidth) {
        Color c = box.colour;
        gl.glColor3f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
        gl.glLineWidth(lineWidth);
        gl.glBegin(GL2.GL_LINE_LOOP);
        for (Vec4 v : corners) {gl.glVertex3d(v.x, v.y, v.z);}
        gl.glEnd();
    }

    public void renderHandles(GL2 gl, boolean picking, float size) {
        gl.glPointSize(8);
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex3d(position.x, position.y, position.z);
        gl.glEnd();
    }
}
