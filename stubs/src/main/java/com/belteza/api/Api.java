// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api;

import java.awt.Image;

import javax.swing.ImageIcon;

public class Api {

    public static ImageIcon resizeIcon(ImageIcon icon, int size) {
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }
}
