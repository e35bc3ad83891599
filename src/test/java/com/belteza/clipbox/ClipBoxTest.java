/*
 * Runs the Clip Box plug-in inside an embedded Apache Felix OSGi framework. Its Activator is
 * started by hand, and the plug-in is reached only through the DataObjectHandlerInterface service
 * it registers and the DataObject services it adds. Each box is created through the real modal
 * name dialog, which a second thread answers by clicking the look-and-feel's OK or Cancel button.
 * Drawing is checked through a generated GL2 that logs each void call into the shared calls list,
 * and frame clears that list before each rendered frame. Drags are simulated by setting the host's
 * static pointer and pick state and then running picking frames, and every test resets that static
 * state afterwards.
 */
package com.belteza.clipbox;

import static org.junit.jupiter.api.Assertions.*;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.BeltezaPickUtil;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LocationHelper;
import com.jogamp.opengl.GL2;
import com.l2fprod.common.propertysheet.Property;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.matcher.ElementMatchers;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/** The plug-in as the host joins it: started by its Activator in a Felix framework, used through its handler service. */
public class ClipBoxTest {

    /**
     * The boxes' place in the world is 16 units in front of the default camera eye at (0, 0, 20),
     * and the expected box size and pixel scale are both derived from that distance.
     */
    static final Vec4 POSITION = new Vec4(0, 0, 4);
    /** A GL2 that records each call as its name and arguments, e.g. "glBegin[2]". */
    static GL2 gl;
    /**
     * Calls from any thread land here; frame clears the list, so a count only covers the last
     * frame.
     */
    static final List<String> calls = new ArrayList<>();

    @BeforeAll
    static void recordGL() throws Exception {
        // Builds an Object subclass implementing GL2 whose void methods delegate to record, the
        // public static handler in this class; only methods returning void are intercepted.
        gl = (GL2)new ByteBuddy().subclass(Object.class).implement(GL2.class).method(ElementMatchers.returns(void.class))
                .intercept(MethodDelegation.to(ClipBoxTest.class)).make().load(GL2.class.getClassLoader()).getLoaded()
                .getDeclaredConstructor().newInstance();
    }

    public static void record(@Origin(cache = false) String method, @AllArguments Object[] args) {
        // For a method text ending in "GL2.glBegin(int)", cutting before '(' and then after the
        // last '.' leaves "glBegin"; arguments {2} then make "glBegin[2]".
        String name = method.substring(0, method.indexOf('('));
        calls.add(name.substring(name.lastIndexOf('.') + 1) + Arrays.toString(args));
    }

    Framework framework;
    BundleContext context;
    Activator activator = new Activator();
    DataObjectHandlerInterface handler;
    String dialogTitle;

    @BeforeEach
    void start() throws Exception {
        // Storage under target is wiped on each framework's first init, so no bundle state carries
        // over between tests.
        framework = new FrameworkFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-test",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        context = framework.getBundleContext();
        // The Activator runs against the system bundle's context and is not installed as a bundle,
        // so its services are registered in this framework at once.
        activator.start(context);
        handler = context.getService(context.getServiceReference(DataObjectHandlerInterface.class));
    }

    @AfterEach
    void stop() throws Exception {
        // The selection and these host flags are static, so they outlive the test and would
        // otherwise change what the next test's frames draw.
        DataObject.selectedObjects.clear();
        DataObject.positionToolActive = RenderSettings.animating = BeltezaPickUtil.dragging = false;
        activator.stop(context);
        framework.stop();
        // A timeout of 0 waits with no limit until the framework has stopped.
        framework.waitForStop(0);
    }

    /** Adds a clip box as the user does, answering the name dialog with the text (null: Cancel); gives the newest box. */
    ClipBoxObject create(String answer) throws Exception {
        // load blocks until the modal name dialog closes, so it runs on its own thread while this
        // thread answers the dialog.
        Thread host = new Thread(() -> handler.load(null, POSITION));
        host.start();
        answer(answer);
        // Waits until load has finished adding the box (or, on Cancel, not adding it).
        host.join();
        // After a Cancel this gives the newest earlier box, or null if there is none.
        return (ClipBoxObject)objects().stream().findFirst().orElse(null);
    }

    /** The DataObject services, newest first. */
    List<DataObject> objects() throws Exception {
        // Among equal rankings, ServiceReference ordering puts a higher service id first, so the
        // ascending sort lists the latest registration first.
        return context.getServiceReferences(DataObject.class, null).stream().sorted().map(context::getService).toList();
    }

    void answer(String text) throws Exception {
        JDialog dialog = null;
        // Polls every 50 ms with no timeout until a dialog is showing; if several are showing, the
        // last one found wins.
        while (dialog == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {if (w instanceof JDialog && w.isShowing()) {dialog = (JDialog)w;}}
        }
        JDialog shown = dialog;
        // Uses the option pane's own OK and Cancel labels, so the button is matched whatever the
        // language.
        String button = UIManager.getString(text == null ? "OptionPane.cancelButtonText" : "OptionPane.okButtonText");
        // Swing components are read and clicked on the event thread; invokeAndWait returns only
        // after the click, so dialogTitle is set before answer returns.
        SwingUtilities.invokeAndWait(() -> {
            dialogTitle = shown.getTitle();
            // find walks the dialog depth-first in component order, so this is its first text
            // field.
            if (text != null) {find(shown, JTextField.class).get(0).setText(text);}
            find(shown, AbstractButton.class).stream().filter(b -> button.equals(b.getText())).findFirst().get().doClick();
        });
    }

    /** One frame of the host's 3D view, with the moves that it hands to the event queue done. */
    static void frame(boolean picking) throws Exception {
        calls.clear();
        RenderSettings.render(gl, picking);
        // An empty task queued behind everything the frame handed to the event queue; once it has
        // run, those earlier tasks have run too.
        SwingUtilities.invokeAndWait(() -> {});
    }

    /**
     * This is a prefix match, so "glBegin" counts every glBegin whatever its mode.
     */
    static long count(String call) {return calls.stream().filter(c -> c.startsWith(call)).count();}

    /** The user drags what is picked with the mouse at (x, y) on the 3D view, for some frames. */
    static void drag(int x, int y, int frames) throws Exception {
        LocationHelper.mousePosition = new Point(x, y);
        // The flag stays true after the loop, so the next drag continues the same gesture until a
        // test sets it to false.
        BeltezaPickUtil.dragging = true;
        for (int i = 0;i < frames;i++) {frame(true);}
    }

    /** Where a pixel's offset from the middle of the 3D view lies in the world, at the boxes' depth. */
    static double world(int pixels) {
        // 400 pixels is half of the 800-pixel viewport width and 22.5° is half of the camera's 45°
        // field of view; at distance 16, world(60) = 60 / 400 × 16 × tan 22.5° ≈ 0.994.
        return pixels / 400.0 * RenderSettings.camera.eye.subtract3(POSITION).getLength3() * Math.tan(Math.toRadians(22.5));
    }

    static Vec4 face(ClipBoxObject box, int plane) {
        // Adds the face's local position to the box's location with no rotation applied, so the
        // result matches the world only while the box is unrotated.
        return box.getLocationAsVec4().add3(box.clipbox.getPlanes().get(plane).getPosition());
    }

    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {found.add(type.cast(c));}
            if (c instanceof Container) {found.addAll(find((Container)c, type));}
        }
        return found;
    }

    @Test
    void startRegistersTheClipBoxHandlerAndStopUnloadsItsBoxes() throws Exception {
        ClipBoxObject box = create("Cut");
        // answer captured this title while the dialog was showing.
        assertEquals("Create Clip Box", dialogTitle);
        // Stopping the plug-in is expected to unregister each box's service and to take its clip
        // box out of the host's list.
        activator.stop(context);
        assertTrue(objects().isEmpty());
        assertFalse(RenderSettings.clipBoxes.contains(box.clipbox));
    }

    @Test
    void addingAClipBoxAsksForItsName() throws Exception {
        ClipBoxObject box = create("Cut");
        assertEquals("Cut", box.getName());
        assertEquals(POSITION, box.getLocationAsVec4());
        assertTrue(box.isEnabled() && box.clipbox.isEnabled());
        assertTrue(RenderSettings.clipBoxes.contains(box.clipbox));
        // The expected span is a quarter of the eye distance: 16 / 4 = 4 on each axis.
        double span = RenderSettings.camera.eye.subtract3(POSITION).getLength3() / 4;
        assertArrayEquals(new float[]{(float)span, (float)span, (float)span}, new float[]{box.getX(), box.getY(), box.getZ()}, 1e-5f);
        // An empty name falls back to "Clip Box".
        assertEquals("Clip Box", create("").getName());
        // Cancel adds nothing, so only the two boxes named so far remain.
        create(null);
        assertEquals(2, objects().size());
    }

    @Test
    void thePropertySheetEditsTheSpansColourAndHighlight() throws Exception {
        ClipBoxObject box = create("Cut");
        // A box is drawn only while selected, so the frames below draw this one.
        DataObject.selectedObjects.add(box);
        Map<String, Property> sheet = new HashMap<>();
        for (Property p : box.sheet.getProperties()) {sheet.put(p.getDisplayName(), p);}
        for (String name : List.of("Span X", "Span Y", "Span Z", "Colour", "Highlight")) {assertEquals("Advanced", sheet.get(name).getCategory());}
        sheet.get("Span X").setValue(10f);
        assertEquals(10, box.getX(), 1e-5);
        // A span of 10 is saved as half of it, "5.0".
        assertEquals("5.0", box.toDBNode().getProperty("P0X"));
        frame(false);
        // While highlighted, each of the four edges is drawn 3 pixels wide.
        assertEquals(4, count("glLineWidth[3.0]"));
        sheet.get("Highlight").setValue(false);
        sheet.get("Colour").setValue(Color.BLUE);
        frame(false);
        assertEquals(0, count("glLineWidth[3.0]"));
        // There is one colour call per face outline, six in all, and 0, 0, 1 is Color.BLUE scaled
        // to the range 0 to 1.
        assertEquals(6, count("glColor3f[0.0, 0.0, 1.0]"));
    }

    @Test
    void aSelectedEnabledBoxIsDrawn() throws Exception {
        ClipBoxObject box = create("Cut");
        frame(false);
        // The box is not selected yet, so nothing is drawn.
        assertEquals(0, count("glBegin"));
        DataObject.selectedObjects.add(box);
        frame(false);
        // GL_LINE_LOOP (2), GL_LINES (1) and GL_POINTS (0) give six face outlines, four edges and
        // one handle on each of the six faces.
        assertEquals(List.of(6L, 4L, 6L), List.of(count("glBegin[2]"), count("glBegin[1]"), count("glBegin[0]")));
        // The capability enabled during the frame must end it disabled: its last disable comes
        // after its last enable.
        assertTrue(calls.lastIndexOf("glDisable[2896]") > calls.lastIndexOf("glEnable[2896]"));
        DataObject.positionToolActive = true;
        frame(false);
        // With the position tool active, the face outlines stay and the face handles go.
        assertEquals(List.of(6L, 0L), List.of(count("glBegin[2]"), count("glBegin[0]")));
        RenderSettings.animating = true;
        frame(false);
        // While the host animates, nothing is drawn at all.
        assertTrue(calls.isEmpty());
    }

    @Test
    void draggingAFaceOrAnEdgeResizesTheBox() throws Exception {
        ClipBoxObject box = create("Cut");
        DataObject.selectedObjects.add(box);
        // The box spans 4 about x = 0, so face 2 (+X) starts at 2 and face 3 (-X) at -2.
        double face2 = face(box, 2).x, face3 = face(box, 3).x;
        BeltezaPickUtil.pickedObject = box.clipbox.getPlanes().get(2);
        frame(true);
        // The first dragged frame, 100 pixels right of centre, sets where the drag starts; the
        // next 40 frames at 560 move the face by the 60-pixel difference, about 0.994.
        drag(500, 300, 1);
        drag(560, 300, 40);
        assertEquals(face2 + world(60), face(box, 2).x, 1e-6);
        // The opposite face stays put while the centre moves to the midpoint between the two
        // faces.
        assertEquals(face3, face(box, 3).x, 1e-6);
        assertEquals(box.clipbox.getPosition(), box.getLocationAsVec4());
        assertEquals((face(box, 2).x + face3) / 2, box.getLocationAsVec4().x, 1e-6);
        // Ends the gesture, so the next drag starts afresh from 560.
        BeltezaPickUtil.dragging = false;
        frame(true);
        drag(560, 300, 1);
        drag(0, 300, 10);
        // Dragging 560 pixels to the left would carry face 2 past face 3, so it stops 0.1 beyond
        // it, at -2 + 0.1 = -1.9.
        assertEquals(face3 + 0.1, face(box, 2).x, 1e-6);

        // Edge 0 joins face 2 (+X) and face 4 (+Y).
        BeltezaPickUtil.pickedObject = box.clipbox.getEdges().get(0);
        // dragging is still true, so this single frame continues the gesture and puts the edge
        // under the pointer: 200 pixels right of centre and 100 pixels up (300 - 200, since screen
        // y grows downwards).
        drag(600, 200, 1);
        assertEquals(world(200), face(box, 2).x, 1e-6);
        assertEquals(world(100), face(box, 4).y, 1e-6);

        int history = DataObject.history.size();
        // History tracking is off during a drag, so this snapshot adds nothing.
        box.historySnapshot();
        assertEquals(history, DataObject.history.size());
        BeltezaPickUtil.pickedObject = box;
        // Sending a release to every mouse listener the host holds is expected to turn tracking
        // back on.
        for (MouseListener l : RenderSettings.mouseListeners) {l.mouseReleased(new MouseEvent(box.sheet, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false));}
        box.historySnapshot();
        assertEquals(history + 1, DataObject.history.size());
    }

    @Test
    void aSavedBoxLoadsAgain() throws Exception {
        ClipBoxObject box = create("Cut");
        box.setX(6);
        box.setClipColour(Color.BLUE);
        box.setHighlight(false);
        DBNode node = box.toDBNode();
        // Loading the saved node is expected to give back an equal node and to register the copy,
        // with its clip box, in the host.
        DataObject copy = handler.createObjectDBNode(node);
        assertEquals(node.toString(), copy.toDBNode().toString());
        assertTrue(objects().contains(copy) && RenderSettings.clipBoxes.contains(((ClipBoxObject)copy).clipbox));
        // An empty colour falls back to red, with the highlight on.
        node.setProperty("ClipColour", "");
        ClipBoxObject older = (ClipBoxObject)handler.createObjectDBNode(node);
        assertEquals(Color.RED, older.getClipColour());
        assertTrue(older.getHighlight());
        // A node with another tag is refused with null.
        node.setTagID("Other");
        assertNull(handler.createObjectDBNode(node));
    }

    @Test
    void animationGoesBetweenSavedStates() throws Exception {
        ClipBoxObject box = create("Cut");
        DBNode from = box.toDBNode();
        box.setX(8);
        DBNode to = box.toDBNode();
        // Halfway between spans of 4 and 8 is 6.
        box.animate(from, to, 0.5);
        assertEquals(6, box.getX(), 1e-5);
        // At 0.5 the clip box takes its Enabled state from the target node.
        to.setProperty("Enabled", "false");
        box.animate(from, to, 0.5);
        assertFalse(box.clipbox.isEnabled());
    }

    @Test
    void unloadDeletesOnlyClipBoxes() throws Exception {
        ClipBoxObject box = create("Cut");
        // An object that is not a clip box and was never registered as a service.
        DataObject other = new DataObject(context, null, true, true, true, true) {};
        DataObject.selectedObjects.addAll(List.of(box, other));
        handler.unload(box);
        // Unloading this object must leave it alone, so it stays selected.
        handler.unload(other);
        assertEquals(List.of(), objects());
        assertFalse(RenderSettings.clipBoxes.contains(box.clipbox));
        DataObject.selectedObjects.add(box);
        // A removed box draws nothing even when it is selected.
        frame(false);
        assertEquals(0, count("glBegin"));
        assertTrue(DataObject.selectedObjects.contains(other));
    }

    @Test
    void theDiameterRunsCornerToCorner() throws Exception {
        ClipBoxObject box = create("Cut");
        box.setX(2);
        box.setY(3);
        box.setZ(6);
        // Corner to corner: √(2² + 3² + 6²) = √49 = 7.
        assertEquals(7, box.getDiameter(), 1e-5);
    }
}
