// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.rendering.clipbox;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.List;

/**
 * A box that clips the host's scene, centred on its world position and rotated.
 * Planes: 0 +Z, 1 -Z, 2 +X, 3 -X, 4 +Y, 5 -Y; edges: the four parallel to Z;
 * points: both ends of each edge in turn. All of them are local: relative to the centre, unrotated.
 */
public class ClipBox {

    private static final int[][] FACE_POINTS = {{0, 2, 4, 6}, {1, 3, 5, 7}, {0, 1, 7, 6}, {2, 3, 5, 4}, {0, 1, 3, 2}, {4, 5, 7, 6}};

    private final List<Plane> planes = List.of(new Plane(this, Vec4.UNIT_Z), new Plane(this, Vec4.UNIT_NEGATIVE_Z),
            new Plane(this, Vec4.UNIT_X), new Plane(this, Vec4.UNIT_NEGATIVE_X), new Plane(this, Vec4.UNIT_Y), new Plane(this, Vec4.UNIT_NEGATIVE_Y));
    private final List<Edge> edges = List.of(new Edge(this, planes.get(2), planes.get(4)), new Edge(this, planes.get(3), planes.get(4)),
            new Edge(this, planes.get(3), planes.get(5)), new Edge(this, planes.get(2), planes.get(5)));
    private final Vec4[] points = new Vec4[8];
    private Vec4 position;
    private Quaternion rotation;
    Color colour = Color.RED;
    int type = 0;
    private boolean enabled = true;

    public ClipBox(double size, Vec4 position, Quaternion rotation) {
        this.position = position;
        this.rotation = rotation;
        build(size / 2, size / 2, size / 2);
    }

    private void build(double x, double y, double z) {
        for (int i = 0;i < 4;i++) {
            Edge edge = edges.get(i);
            Vec4 corner = new Vec4(Math.signum(edge.xFace.getNormal().x) * x, Math.signum(edge.yFace.getNormal().y) * y, 0);
            edge.position = corner;
            points[2 * i] = new Vec4(corner.x, corner.y, z);
            points[2 * i + 1] = new Vec4(corner.x, corner.y, -z);
        }
        Vec4 half = new Vec4(x, y, z);
        for (int i = 0;i < 6;i++) {
            Plane plane = planes.get(i);
            plane.setPosition(plane.getNormal().multiply3(half.dot3(plane.getNormal().getAbs3())));
            for (int c = 0;c < 4;c++) {plane.corners[c] = points[FACE_POINTS[i][c]];}
        }
    }

    /** Re-centres the box on its faces: the world position follows, and everything is rebuilt about the new centre. */
    public void updatePosition() {
        Vec4 x = planes.get(2).getPosition(), y = planes.get(4).getPosition(), z = planes.get(0).getPosition();
        Vec4 minX = planes.get(3).getPosition(), minY = planes.get(5).getPosition(), minZ = planes.get(1).getPosition();
        Vec4 offset = new Vec4(x.x + minX.x, y.y + minY.y, z.z + minZ.z).divide3(2);
        position = position.add3(offset.transformBy3(rotation));
        build((x.x - minX.x) / 2, (y.y - minY.y) / 2, (z.z - minZ.z) / 2);
    }

    public void setPoints(Vec4[] corners) {
        DoubleSummaryStatistics x = Arrays.stream(corners).mapToDouble(p -> p.x).summaryStatistics();
        DoubleSummaryStatistics y = Arrays.stream(corners).mapToDouble(p -> p.y).summaryStatistics();
        DoubleSummaryStatistics z = Arrays.stream(corners).mapToDouble(p -> p.z).summaryStatistics();
        planes.get(0).setPosition(new Vec4(0, 0, z.getMax()));
        planes.get(1).setPosition(new Vec4(0, 0, z.getMin()));
        planes.get(2).setPosition(new Vec4(x.getMax(), 0, 0));
        planes.get(3).setPosition(new Vec4(x.getMin(), 0, 0));
        planes.get(4).setPosition(new Vec4(0, y.getMax(), 0));
        planes.get(5).setPosition(new Vec4(0, y.getMin(), 0));
        updatePosition();
    }

    public Vec4[] getPoints() {return points;}

    public List<Plane> getPlanes() {return planes;}

    public List<Edge> getEdges() {return edges;}

    public Vec4 getPosition() {return position;}

    public void setPosition(Vec4 position) {this.position = position;}

    public void setRotation(Quaternion rotation) {this.rotation = rotation;}

    public void setColour(Color colour) {this.colour = colour;}

    /** 2: highlighted edges, 0: plain. */
    public void setType(int type) {this.type = type;}

    public boolean isEnabled() {return enabled;}

    public void setEnabled(boolean enabled) {this.enabled = enabled;}
}
