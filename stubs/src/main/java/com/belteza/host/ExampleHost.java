// Stand-in for the Belteza host: starts the Clip Box plug-in as the host does, adds one clip box and shows its property sheet.
package com.belteza.host;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.clipbox.Activator;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        Framework framework = new FrameworkFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-cache",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        BundleContext context = framework.getBundleContext();
        Activator activator = new Activator();
        activator.start(context);
        DataObjectHandlerInterface handler = context.getService(context.getServiceReference(DataObjectHandlerInterface.class));

        JFrame frame = LayoutHelper.getMainFrame();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        CountDownLatch closed = new CountDownLatch(1);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {closed.countDown();}
        });
        SwingUtilities.invokeAndWait(() -> {
            frame.setSize(400, 300);
            frame.setVisible(true);
        });

        handler.load(null, Vec4.ZERO);
        for (ServiceReference<DataObject> r : context.getServiceReferences(DataObject.class, null)) {
            DataObject box = context.getService(r);
            SwingUtilities.invokeAndWait(() -> {
                box.sheet.readFromObject(box);
                frame.add(box.sheet);
                frame.validate();
            });
        }
        closed.await();
        for (ServiceReference<DataObject> r : context.getServiceReferences(DataObject.class, null)) {
            System.out.println(context.getService(r).toDBNode());
        }
        activator.stop(context);
        framework.stop();
    }
}
