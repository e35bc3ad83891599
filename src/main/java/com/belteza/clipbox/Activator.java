/*
 * Bundle lifecycle hook: start builds a ClipBoxTool from the bundle context and opens it, and stop
 * closes that tool only if start got far enough to create it.
 */
package com.belteza.clipbox;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public static final String LANGUAGE_FILE_NAME = "ClipBox";
    private ClipBoxTool tool;

    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        tool = new ClipBoxTool(context);
        tool.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (tool != null) {tool.close();}
    }
    
}
