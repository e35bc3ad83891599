// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.data;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public abstract class DataObjectHandler implements DataObjectHandlerInterface {

    protected final BundleContext context;
    protected String name;
    protected String englishName;
    protected ImageIcon icon;
    protected final Map<DataObject, ServiceRegistration<?>> objects = new HashMap<>();

    public DataObjectHandler(BundleContext context) {
        this.context = context;
    }

    protected abstract void loadData(File[] files, Vec4 position);

    @Override
    public void load(File[] files, Vec4 position) {loadData(files, position);}

    @Override
    public void unload(DataObject object) {
        ServiceRegistration<?> registration = objects.remove(object);
        if (registration != null) {registration.unregister();}
        object.close();
    }

    public void open() {
    }

    public void close() {
        for (DataObject object : new ArrayList<>(objects.keySet())) {unload(object);}
    }
}
