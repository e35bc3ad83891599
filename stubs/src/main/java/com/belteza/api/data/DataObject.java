// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

public abstract class DataObject {

    /** The host's selection. */
    public static final Set<DataObject> selectedObjects = new HashSet<>();
    public static boolean positionToolActive = false;
    /** The host's undo list. */
    public static final List<DBNode> history = new ArrayList<>();

    public final PropertySheetPanel sheet = new PropertySheetPanel();
    protected String name = "";
    protected boolean historyTracking = true;
    protected boolean notifySelectedPeers = true;
    protected double easing = 0;
    protected boolean enabled = false;
    private Vec4 location = Vec4.ZERO;
    private Quaternion rotation = Quaternion.IDENTITY;

    public DataObject(BundleContext context, ImageIcon icon, boolean movable, boolean rotatable, boolean scalable, boolean removable) {
    }

    public String getName() {return name;}

    public void setName(String name) {this.name = name;}

    public boolean isEnabled() {return enabled;}

    public void setEnabled(boolean enabled) {this.enabled = enabled;}

    public Vec4 getLocationAsVec4() {return location;}

    public void setLocationAsVec4(Vec4 location) {this.location = location;}

    public Quaternion getRotationQuaternion() {return rotation;}

    public void setRotationQuaternion(Quaternion rotation) {this.rotation = rotation;}

    public void historySnapshot() {
        if (historyTracking) {history.add(toDBNode());}
    }

    public void enableHistoryTracking(boolean historyTracking) {this.historyTracking = historyTracking;}

    public void setNotifySelectedPeers(boolean notifySelectedPeers) {this.notifySelectedPeers = notifySelectedPeers;}

    public DBNode toDBNode() {
        DBNode node = new DBNode();
        node.setProperty("Name", name);
        node.setProperty("Location", location.x + "," + location.y + "," + location.z);
        node.setProperty("Rotation", rotation.getX() + "," + rotation.getY() + "," + rotation.getZ() + "," + rotation.getW());
        node.setProperty("Enabled", "" + enabled);
        return node;
    }

    public void fromDBNode(DBNode node) {
        name = node.getProperty("Name");
        setLocationAsVec4(location(node));
        setRotationQuaternion(rotation(node));
        setEnabled(Boolean.parseBoolean(node.getProperty("Enabled")));
    }

    public void animate(DBNode from, DBNode to, double percentage) {
        setLocationAsVec4(Vec4.mix3(percentage, location(from), location(to)));
        setRotationQuaternion(Quaternion.slerp(percentage, rotation(from), rotation(to)));
        setEnabled(Boolean.parseBoolean(to.getProperty("Enabled")));
    }

    public void close() {
        selectedObjects.remove(this);
    }

    public void populateBeanInfo(BaseBeanInfo info) {
        info.addProperty("name");
        info.addProperty("enabled");
    }

    private static Vec4 location(DBNode node) {
        double[] v = values(node.getProperty("Location"));
        return new Vec4(v[0], v[1], v[2]);
    }

    private static Quaternion rotation(DBNode node) {
        double[] v = values(node.getProperty("Rotation"));
        return new Quaternion(v[0], v[1], v[2], v[3]);
    }

    private static double[] values(String text) {
        String[] parts = text.split(",");
        double[] values = new double[parts.length];
        for (int i = 0;i < parts.length;i++) {values[i] = Double.parseDouble(parts[i]);}
        return values;
    }
}
