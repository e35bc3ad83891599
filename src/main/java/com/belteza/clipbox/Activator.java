package com.belteza.clipbox;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public static final String LANGUAGE_FILE_NAME = "ClipBox";
    private ClipBoxTool clip;

    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        clip = new ClipBoxTool(context);
        clip.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (clip != null) {clip.close();}
    }
    
}
