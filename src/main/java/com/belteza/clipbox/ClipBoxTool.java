/*
 * A handler that creates, restores and unloads clip box objects and keeps them in one
 * ClipBoxLayer. The constructor registers that layer and a mouse listener with RenderSettings,
 * then publishes the handler as a DataObjectHandlerInterface service. Each new object, whether
 * made through the name dialog in loadData or rebuilt from a DBNode, is registered as a DataObject
 * service, stored in objects, added to the layer and has history tracking turned on. unload takes
 * the object out of the layer again.
 */
package com.belteza.clipbox;

import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaPickUtil;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.osgi.framework.BundleContext;

public class ClipBoxTool extends DataObjectHandler {
    
    private final ClipBoxLayer renderLayer = new ClipBoxLayer();
    
    public ClipBoxTool(BundleContext context) {
        super(context);
        name = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "clip_box");
        englishName = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "clip_box", Locale.ENGLISH);
        icon = new ImageIcon(ClipBoxTool.class.getClassLoader().getResource("icons/clip.png"));
        RenderSettings.addRenderLayer(renderLayer);
        // When the mouse is released over a picked clip box, this turns history tracking and peer
        // notification back on; ClipBoxObject's drag handling switched them off.
        RenderSettings.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (BeltezaPickUtil.getPickedObject() instanceof ClipBoxObject) {
                    ClipBoxObject cbo = (ClipBoxObject)BeltezaPickUtil.getPickedObject();
                    cbo.enableHistoryTracking(true);
                    cbo.setNotifySelectedPeers(true);
                }
            }
        });

        context.registerService(DataObjectHandlerInterface.class.getName(), this, null);
    }

    @Override
    protected void loadData(File[] files, Vec4 selectedPosition) {
        // Cancelling the dialog returns null and creates nothing. An empty entry falls back to the
        // tool's translated name.
        String name = (String)JOptionPane.showInputDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText("Api", "name") + ":\n", Language.getTranslatedText("Api", "create") + " " + this.name, JOptionPane.PLAIN_MESSAGE, Api.resizeIcon(icon, 32), null, this.name);
        if (name == null) {return;}
        if (name.isEmpty()) {name = this.name;}
        LocationHelper.clearSavedPosition();
        ClipBoxObject clip = new ClipBoxObject(context, name, selectedPosition);
        // objects maps each clip box to its service registration.
        objects.put(clip, context.registerService(DataObject.class.getName(), clip, null));
        renderLayer.addClipBox(clip);
        clip.enableHistoryTracking(true);
    }
    
    @Override
    public boolean supports(DataObject object) {return (object instanceof ClipBoxObject);}
    
    @Override
    public boolean isWorldWindOnly() {return false;}

    @Override
    public void unload(DataObject object) {
        // Objects of other types are ignored.
        if (supports(object)) {
            super.unload(object);
            object.setEnabled(false);
            renderLayer.removeClipBox((ClipBoxObject)object);
        }
    }
    
    @Override
    public DataObject createObjectDBNode(DBNode node) {
        // Any tag that contains "Clip Box" matches. The object is first built at the cursor
        // position with the tool's name, then fromDBNode applies the stored state. Nodes with
        // other tags return null.
        if (node.getTagID().contains(ClipBoxObject.getXMLTag())) {
            ClipBoxObject object = new ClipBoxObject(context, name, LocationHelper.getCursorPositionAsVector());
            object.fromDBNode(node);
            objects.put(object, context.registerService(DataObject.class.getName(), object, null));
            object.enableHistoryTracking(true);
            renderLayer.addClipBox(object);
            return object;
        }
        return null;
    }
    
}
