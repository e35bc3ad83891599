/*
 * A scene data object that owns one ClipBox registered with RenderSettings, keeping it in step
 * with its own location, rotation, enabled flag, colour and highlight. When the object is
 * selected, render draws the box's planes, edges and handles in the object's local frame. During
 * picking passes, a drag on one of this box's edges or planes becomes a mouse ray on the Swing
 * thread, which moveEdge or movePlane applies. The eight corner points are saved to and restored
 * from the DBNode properties P0X to P7Z, and animate interpolates between two such nodes.
 */
package com.belteza.clipbox;

import com.jogamp.opengl.GL2;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.demo.BeanBinder;
import com.belteza.api.Language;
import com.belteza.api.BeltezaUtils;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaPickUtil;
import com.belteza.api.rendering.clipbox.ClipBox;
import com.belteza.api.rendering.clipbox.Edge;
import com.belteza.api.rendering.clipbox.Plane;
import com.belteza.api.ui.helpers.LocationHelper;

import gov.nasa.worldwind.geom.Line;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.osgi.framework.BundleContext;

public class ClipBoxObject extends DataObject {
    
    /**
     * Assigned only after the constructor's first setLocationAsVec4 call, which is why the
     * overridden location and rotation setters check it for null.
     */
    public final ClipBox clipbox;
    
    /**
     * Drag state used only by movePlane. When objectStartPoint is Vec4.INFINITY, the next drag
     * step records the plane's start position and the first mouse point.
     */
    private Vec4 previousMousePoint = Vec4.ZERO;
    private Vec4 currentMousePoint = Vec4.ZERO;
    private Vec4 objectStartPoint = Vec4.ZERO;
    private Color clipColour = Color.RED;
    /**
     * Defaults to true, which matches the clip box type 2 set in the constructor.
     */
    private boolean highlight = true;
    
    private float X = 0;
    private float Y = 0;
    private float Z = 0;
    

    public ClipBoxObject(BundleContext context, String name, Vec4 position) {
        super(context, new ImageIcon(ClipBoxObject.class.getClassLoader().getResource("icons/clip.png")), true, true, true, true);
        this.name = name;
        // History tracking stays off while the location and clip box are set up, and is switched
        // back on once the clip box exists.
        historyTracking = false;
        setLocationAsVec4(position);
        
        // The size passed to ClipBox is a quarter of the eye-to-position distance. For example, a
        // box placed 400 units from the eye gets 100.
        double distance = RenderSettings.camera.eye.subtract3(getLocationAsVec4()).getLength3() / 4;
        clipbox = new ClipBox(distance, getLocationAsVec4(), getRotationQuaternion());
        // Type 2 is what setHighlight uses for true; setHighlight(false) switches to type 0.
        clipbox.setType(2);
        RenderSettings.addClipBox(clipbox);
        historyTracking = true;
        new BeanBinder(this, sheet, new ClipBoxBeanInfo());
        setEnabled(true);
    }

    /**
     * Eases the fraction with a sigmoid when easing is positive, then moves each of the eight
     * corners linearly from the from node to the to node. For example, a corner X of 0 in from and
     * 10 in to at fraction 0.3 gives 3. Both nodes need every P{i}X/Y/Z property, or parseDouble
     * fails.
     */
    @Override
    public void animate(DBNode from, DBNode to, double percentage) {
        super.animate(from, to, percentage);
        if (easing > 0) {percentage = BeltezaUtils.SigmoidEase(percentage, easing);}
        // Copies the current enabled flag to the clip box; the corners and position are updated
        // only when the object is enabled.
        clipbox.setEnabled(enabled);
        if (enabled) {
            Vec4[] points = new Vec4[8];
            for (int i = 0;i < 8;i++) {
                Vec4 v1 = new Vec4(Double.parseDouble(from.getProperty("P" + i + "X")), Double.parseDouble(from.getProperty("P" + i + "Y")), Double.parseDouble(from.getProperty("P" + i + "Z")));
                Vec4 v2 = new Vec4(Double.parseDouble(to.getProperty("P" + i + "X")), Double.parseDouble(to.getProperty("P" + i + "Y")), Double.parseDouble(to.getProperty("P" + i + "Z")));
                points[i] = v1.add3(v2.subtract3(v1).multiply3(percentage));
            }
            clipbox.setPosition(getLocationAsVec4());
            clipbox.setPoints(points);
        }
    }    
    
    public void setClipColour(Color clipColour) {
        this.clipColour = clipColour;
        clipbox.setColour(clipColour);
    }

    public Color getClipColour() {
        return clipColour;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        if (highlight) {clipbox.setType(2);}
        else {clipbox.setType(0);}
    }

    public boolean getHighlight() {
        return highlight;
    }

    /**
     * Returns the distance between stored corners 0 and 5.
     */
    public double getDiameter() {
        return clipbox.getPoints()[0].distanceTo3(clipbox.getPoints()[5]);
    }
        
    /**
     * Disables the box and takes it out of RenderSettings, so it no longer takes part in
     * rendering.
     */
    @Override
    public void close() {
        super.close();
        setEnabled(false);
        RenderSettings.removeClipBox(clipbox);
    }

    public static String getXMLTag() {
        return "Clip Box";
    }
    
    /**
     * The constructor calls this before clipbox is assigned, so the clip box is updated only once
     * it exists.
     */
    @Override
    public void setLocationAsVec4(Vec4 location) {
        super.setLocationAsVec4(location);
        if (clipbox != null) {clipbox.setPosition(location);}
    }
    
    /**
     * Passes the rotation as stored by the superclass, not the argument, so the object and the
     * clip box share one value.
     */
    @Override
    public void setRotationQuaternion(Quaternion rotation) {
        super.setRotationQuaternion(rotation);
        if (clipbox != null) {clipbox.setRotation(getRotationQuaternion());}
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        clipbox.setEnabled(enabled);
    }
    
    /**
     * Draws only while this object is in selectedObjects. Handles and edges are sized at a fifth
     * of the eye distance, so a box 50 units away gets size 10.
     */
    public void render(GL2 gl, Vec4 eyePoint, boolean picking) {
        if (selectedObjects.contains(this)) {
            float size = (float)(getLocationAsVec4().subtract3(eyePoint).getLength3() / 5);
            gl.glMatrixMode(GL2.GL_MODELVIEW);
            gl.glPushMatrix();
            // Translates by the offset from eyePoint and then rotates by the object's quaternion,
            // so the plane and edge geometry is drawn in the box's local frame.
            Vec4 v = getLocationAsVec4().subtract3(eyePoint);
            Quaternion q = getRotationQuaternion();
            gl.glTranslated(v.x, v.y, v.z);
            gl.glRotated(q.getAngle().degrees, q.getAxis().x, q.getAxis().y, q.getAxis().z);
            
            for (Plane p : clipbox.getPlanes()) {
                // Plane handles are not drawn while the position tool is active.
                if (!positionToolActive) {p.renderHandles(gl, picking, size);}
                p.renderPlanes(gl, picking, 1.00f * RenderSettings.getSuperSample());
            }
            for (Edge e : clipbox.getEdges()) {e.render(gl, picking, size);}
            gl.glPopMatrix();
            // Drag input is handled only in picking passes, and only when the picked object is one
            // of this box's edges or planes.
            if (picking) {
                if (BeltezaPickUtil.isDragging()) {
                    Object o = BeltezaPickUtil.getPickedObject();
                    if (pickedObject(o)) {
                        moveClipBox(gl, o);
                    }
                }
                else { // not dragging
                    // Resetting the marker between drags makes movePlane capture a fresh start
                    // point on the next drag.
                    objectStartPoint = Vec4.INFINITY;
                }
            }
        }
    }

    /**
     * Runs later on the Swing event thread. It builds a view ray by unprojecting the mouse pixel
     * at depth 0 and depth 1, after flipping y because OpenGL window rows count from the bottom.
     * It takes a history snapshot and turns off history tracking and peer notification for the
     * drag; ClipBoxTool's mouseReleased listener turns both back on.
     */
    private void moveClipBox(GL2 gl, Object o) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Point p = LocationHelper.getMousePosition();
                // A null mouse position skips this drag step entirely.
                if (p != null) {
                    p.y = RenderSettings.viewport[3] - p.y;
                    Vec4 pickPoint0 = new Vec4(p.x, p.y, 0.0);
                    Vec4 pickPoint1 = new Vec4(p.x, p.y, 1.0);
                    pickPoint0 = LocationHelper.unProject(pickPoint0);
                    pickPoint1 = LocationHelper.unProject(pickPoint1);
                    Line viewLine = new Line(pickPoint0, pickPoint1.subtract3(pickPoint0));

                    historySnapshot();
                    enableHistoryTracking(false);
                    setNotifySelectedPeers(false);
                    if (o instanceof Edge) {moveEdge((Edge)o, viewLine);}
                    else if (o instanceof Plane) {movePlane((Plane)o, viewLine);}
                    // Edge and plane moves go through clipbox.updatePosition, so the object's
                    // location is copied back from the clip box afterwards.
                    setLocationAsVec4(clipbox.getPosition());
                }
            }
        });
    }
    

    /**
     * The X span is the distance between the positions of planes 2 and 3. The Y span uses planes 4
     * and 5, and the Z span uses planes 0 and 1.
     */
    public float getX() {return (float)clipbox.getPlanes().get(2).getPosition().distanceTo3(clipbox.getPlanes().get(3).getPosition());}
    
    /**
     * Keeps each plane's direction from the origin and puts both planes at half the requested
     * size. For example, planes at (3,0,0) and (-7,0,0) with setX(10) become (5,0,0) and (-5,0,0),
     * so getX returns 10 and the pair is centred.
     */
    public void setX(float size) {
        float halfSize = size / 2;
        Vec4 p1 = clipbox.getPlanes().get(2).getPosition().normalize3();
        Vec4 p2 = clipbox.getPlanes().get(3).getPosition().normalize3();
        clipbox.getPlanes().get(2).setPosition(p1.multiply3(halfSize));
        clipbox.getPlanes().get(3).setPosition(p2.multiply3(halfSize));
        clipbox.updatePosition();
    }

    public float getY() {return (float)clipbox.getPlanes().get(4).getPosition().distanceTo3(clipbox.getPlanes().get(5).getPosition());}
    
    public void setY(float size) {
        float halfSize = size / 2;
        Vec4 p1 = clipbox.getPlanes().get(4).getPosition().normalize3();
        Vec4 p2 = clipbox.getPlanes().get(5).getPosition().normalize3();
        clipbox.getPlanes().get(4).setPosition(p1.multiply3(halfSize));
        clipbox.getPlanes().get(5).setPosition(p2.multiply3(halfSize));
        clipbox.updatePosition();        
    }

    public float getZ() {return (float)clipbox.getPlanes().get(0).getPosition().distanceTo3(clipbox.getPlanes().get(1).getPosition());}
        
    public void setZ(float size) {
        float halfSize = size / 2;
        Vec4 p1 = clipbox.getPlanes().get(0).getPosition().normalize3();
        Vec4 p2 = clipbox.getPlanes().get(1).getPosition().normalize3();
        clipbox.getPlanes().get(0).setPosition(p1.multiply3(halfSize));
        clipbox.getPlanes().get(1).setPosition(p2.multiply3(halfSize));
        clipbox.updatePosition();
    }


    /**
     * Checks by identity whether the picked object is one of this box's own edges or planes.
     */
    public boolean pickedObject(Object o) {
        for (Edge e : clipbox.getEdges()) if (e == o) {return true;}
        for (Plane p : clipbox.getPlanes()) if (p == o) {return true;}
        return false;
    }
    
    /**
     * Rotates and offsets the first three edges into world space, builds a plane through them and
     * intersects the view ray with it. The hit point is then converted back into the box's local
     * frame. The edge keeps its own z, so it only slides in local x and y.
     */
    public void moveEdge(Edge edge, Line viewLine) {
        Vec4 v1 = clipbox.getEdges().get(0).getPosition().transformBy3(getRotationQuaternion()).add3(getLocationAsVec4());
        Vec4 v2 = clipbox.getEdges().get(1).getPosition().transformBy3(getRotationQuaternion()).add3(getLocationAsVec4());
        Vec4 v3 = clipbox.getEdges().get(2).getPosition().transformBy3(getRotationQuaternion()).add3(getLocationAsVec4());
        gov.nasa.worldwind.geom.Plane plane = gov.nasa.worldwind.geom.Plane.fromPoints(v1, v2, v3);
        Vec4 intersection = plane.intersect(viewLine);
        intersection = intersection.subtract3(getLocationAsVec4());
        intersection = intersection.transformBy3(getRotationQuaternion().getInverse());
        intersection = new Vec4(intersection.x, intersection.y, edge.getPosition().z);
        edge.setPosition(intersection);
        clipbox.updatePosition();
    }

    /**
     * Limits the drag to the plane's normal. An auxiliary plane holds both the normal and the
     * normal crossed with the ray direction; the view ray hits that plane, and the hit is snapped
     * to the line through the plane's position along the normal.
     */
    public void movePlane(Plane plane, Line viewLine) {
        Vec4 pPosition = plane.getPosition().transformBy3(getRotationQuaternion()).add3(getLocationAsVec4());
        Vec4 pNormal = plane.getNormal().transformBy3(getRotationQuaternion());
        Vec4 va = pPosition;
        Vec4 vb = pPosition.add3(pNormal);
        Vec4 vc = pPosition.add3(pNormal.cross3(viewLine.getDirection()));
        currentMousePoint = gov.nasa.worldwind.geom.Plane.fromPoints(va, vb, vc).intersect(viewLine);
        Line moveLine = new Line(pPosition, pNormal);
        currentMousePoint = moveLine.nearestPointTo(currentMousePoint);
        if (objectStartPoint == Vec4.INFINITY) {
            objectStartPoint = plane.getPosition();
            previousMousePoint = currentMousePoint;
        }
        // previousMousePoint is set only at drag start, so the offset adds up from the start of
        // the drag and is halved. A 4-unit mouse move along the normal moves the plane 2 units.
        Vec4 offset = currentMousePoint.subtract3(previousMousePoint).divide3(2);
        offset = offset.transformBy3(getRotationQuaternion().getInverse());
        Vec4 endPosition = objectStartPoint.add3(offset);
        Line l = Line.fromSegment(endPosition, endPosition.add3(plane.getNormal()));
        for (Plane p : clipbox.getPlanes()) {
            if (p != plane) {
                // Above 100 degrees picks out planes facing roughly the other way, such as the
                // opposite face at 180 degrees. If such a plane is not behind the new position
                // along this plane's normal, this plane stops 0.1 units past it.
                if (p.getNormal().angleBetween3(plane.getNormal()).degrees > 100) {
                    if (!l.isPointBehindLineOrigin(p.getPosition())) {endPosition = p.getPosition().add3(plane.getNormal().normalize3().multiply3(0.1));}
                }
            }
        }
        plane.setPosition(endPosition);
        clipbox.updatePosition();
    }
    
    /**
     * Saves the eight corners as decimal strings, the colour as its packed RGB integer, and the
     * highlight flag.
     */
    @Override
    public DBNode toDBNode() {
        DBNode node = super.toDBNode();
        node.setTagID(getXMLTag());
        for (int i = 0;i < 8;i++) {
            node.setProperty("P" + i + "X", "" + clipbox.getPoints()[i].x);
            node.setProperty("P" + i + "Y", "" + clipbox.getPoints()[i].y);
            node.setProperty("P" + i + "Z", "" + clipbox.getPoints()[i].z);
        }
        node.setProperty("ClipColour", "" + clipColour.getRGB());
        node.setProperty("Highlight", "" + highlight);
        return node;
    }
    
    /**
     * Reads the eight corners back. Colour and highlight are applied only when the ClipColour
     * property is not blank; otherwise the current values are kept.
     */
    @Override
    public void fromDBNode(DBNode node) {
        super.fromDBNode(node);
        Vec4[] points = new Vec4[8];
        for (int i = 0;i < 8;i++) {
            points[i] = new Vec4(Double.parseDouble(node.getProperty("P" + i + "X")), Double.parseDouble(node.getProperty("P" + i + "Y")), Double.parseDouble(node.getProperty("P" + i + "Z")));
        }
        if (!node.getProperty("ClipColour").isBlank()) {
            setClipColour(new Color(Integer.parseInt(node.getProperty("ClipColour"))));
            setHighlight(Boolean.parseBoolean(node.getProperty("Highlight")));
        }
        clipbox.setPoints(points);
        // The rotation and colour are applied to the clip box again after the node is loaded, so
        // the box matches the object's state.
        clipbox.setRotation(getRotationQuaternion());
        clipbox.setColour(clipColour);
    }
    
    /**
     * Adds the five editable properties under the translated "advanced" category. The names match
     * the getter and setter pairs for clipColour, highlight, x, y and z.
     */
    public class ClipBoxBeanInfo extends BaseBeanInfo {
        public ClipBoxBeanInfo() {
            super(ClipBoxObject.class);
            populateBeanInfo(this);
            addProperty("clipColour").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
            addProperty("highlight").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
            addProperty("x").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
            addProperty("y").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
            addProperty("z").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
        }
    }

}
