package com.belteza.clipbox;

import static org.junit.jupiter.api.Assertions.*;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.rendering.RenderSettings;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/** The plug-in as the host joins it: started by its Activator in a Felix framework, used through its handler service. */
class ClipBoxTest {

    static final Vec4 POSITION = new Vec4(0, 0, 0);

    Framework framework;
    BundleContext context;
    Activator activator = new Activator();
    DataObjectHandlerInterface handler;
    String dialogTitle;

    @BeforeEach
    void start() throws Exception {
        framework = new FrameworkFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-test",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        context = framework.getBundleContext();
        activator.start(context);
        handler = context.getService(context.getServiceReference(DataObjectHandlerInterface.class));
    }

    @AfterEach
    void stop() throws Exception {
        activator.stop(context);
        framework.stop();
        framework.waitForStop(0);
    }

    /** Adds a clip box as the user does, answering the name dialog with the text (null: Cancel); gives the newest box. */
    ClipBoxObject create(String answer) throws Exception {
        Thread user = new Thread(() -> answer(answer));
        user.start();
        handler.load(null, POSITION);
        user.join();
        return (ClipBoxObject)objects().stream().reduce((a, b) -> b).orElse(null);
    }

    List<DataObject> objects() throws Exception {
        List<DataObject> objects = new ArrayList<>();
        context.getServiceReferences(DataObject.class, null).stream()
                .sorted(Comparator.comparing(r -> (Long)r.getProperty(Constants.SERVICE_ID)))
                .forEach(r -> objects.add(context.getService(r)));
        return objects;
    }

    void answer(String text) {
        try {
            JDialog dialog = null;
            while (dialog == null) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {if (w instanceof JDialog && w.isShowing()) {dialog = (JDialog)w;}}
            }
            JDialog shown = dialog;
            String button = UIManager.getString(text == null ? "OptionPane.cancelButtonText" : "OptionPane.okButtonText");
            SwingUtilities.invokeAndWait(() -> {
                dialogTitle = shown.getTitle();
                if (text != null) {find(shown, JTextField.class).get(0).setText(text);}
                find(shown, AbstractButton.class).stream().filter(b -> button.equals(b.getText())).findFirst().get().doClick();
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
    void addingAClipBoxRegistersANamedBoxThatClipsTheScene() throws Exception {
        ClipBoxObject box = create("Cut");
        assertEquals("Create Clip Box", dialogTitle);
        assertEquals("Cut", box.getName());
        assertTrue(RenderSettings.clipBoxes.contains(box.clipbox));
    }
}
