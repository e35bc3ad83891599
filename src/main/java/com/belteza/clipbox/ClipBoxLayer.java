/*
 * Draws every enabled clip box in a shared list, and skips all drawing while
 * RenderSettings.animating is set. Outside picking passes, it sets up one two-sided light aimed
 * along the camera view before drawing and switches lighting off again in a finally block. Picking
 * passes draw with no lighting. The list is guarded by its own lock, so add, remove and render can
 * be called from different threads.
 */
package com.belteza.clipbox;

import com.jogamp.opengl.GL2;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaRenderLayer;

import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;

public class ClipBoxLayer extends BeltezaRenderLayer {
    
    private final ArrayList<ClipBoxObject> clipBoxes = new ArrayList<>();

    public ClipBoxLayer() {
        super(3, true, true);
    }
    
    @Override
    public void render(GL2 gl, Vec4 eyePoint, boolean picking) {
        if (!RenderSettings.animating) {
            try {
                if (!picking) {
                    float[] ambientLight = new float[]{0.2f, 0.2f, 0.2f, 1.0f};
                    float[] diffuseLight = new float[]{0.8f, 0.8f, 0.8f, 1.0f};
                    float[] specularLight = new float[]{0.5f, 0.5f, 0.5f, 1.0f};

                    // The vector is eye minus center. Because w is 0 in the position below, OpenGL
                    // treats it as a directional light coming from the camera's side of the scene.
                    Vec4 lightV = RenderSettings.camera.center.subtract3(RenderSettings.camera.eye).getNegative3();
                    float[] position = new float[]{(float)lightV.x, (float)lightV.y, (float)lightV.z, 0.0f};
                    
                    // Two-sided lighting lights the back faces of the box planes as well as the
                    // front.
                    gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, GL2.GL_TRUE);
                    gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, ambientLight, 0);
                    gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, diffuseLight, 0);
                    gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_SPECULAR, specularLight, 0);
                    gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, position, 0);
                    gl.glEnable(GL2.GL_LIGHTING);
                    gl.glEnable(GL2.GL_LIGHT0);
                    // With colour material on, the colours the clip box sets while drawing act as
                    // its material colours.
                    gl.glEnable(GL2.GL_COLOR_MATERIAL);
                }
                
                // Uses the same lock as addClipBox and removeClipBox, so the list cannot change in
                // the middle of the loop.
                synchronized(clipBoxes) {
                    for (ClipBoxObject clip : clipBoxes) {
                        if (clip.isEnabled()) {clip.render(gl, eyePoint, picking);}
                    }
                }
                
            } finally {
                // Runs even if a clip box throws, so the lighting turned on above does not stay
                // enabled for later layers.
                if (!picking) {
                    gl.glDisable(GL2.GL_LIGHTING);
                    gl.glDisable(GL2.GL_LIGHT0);
                    gl.glDisable(GL2.GL_COLOR_MATERIAL);
                }
            }
        }
    }

    public void addClipBox(ClipBoxObject clip) {
        synchronized(clipBoxes) {clipBoxes.add(clip);}
        
    }

    public void removeClipBox(ClipBoxObject clip) {
        synchronized(clipBoxes) {clipBoxes.remove(clip);}
    }
    
}
