// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.rendering;

import com.belteza.api.rendering.clipbox.ClipBox;
import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.MouseListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RenderSettings {

    public static class Camera {
        public Vec4 eye = new Vec4(0, 0, 20);
        public Vec4 center = Vec4.ZERO;
    }

    public static boolean animating = false;
    public static final Camera camera = new Camera();
    public static final int[] viewport = {0, 0, 800, 600};
    public static final List<ClipBox> clipBoxes = new CopyOnWriteArrayList<>();
    private static final List<BeltezaRenderLayer> layers = new CopyOnWriteArrayList<>();
    public static final List<MouseListener> mouseListeners = new CopyOnWriteArrayList<>();

    public static float getSuperSample() {return 1;}

    public static void addClipBox(ClipBox clipBox) {clipBoxes.add(clipBox);}

    public static void removeClipBox(ClipBox clipBox) {clipBoxes.remove(clipBox);}

    public static void addRenderLayer(BeltezaRenderLayer layer) {layers.add(layer);}

    public static void addMouseListener(MouseListener listener) {mouseListeners.add(listener);}

    /** The host's per-frame draw. */
    public static void render(GL2 gl, boolean picking) {
        for (BeltezaRenderLayer layer : layers) {layer.render(gl, camera.eye, picking);}
    }
}
