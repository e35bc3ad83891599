// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.ui.helpers;

import javax.swing.JFrame;

public class LayoutHelper {

    private static JFrame mainFrame;

    public static synchronized JFrame getMainFrame() {
        if (mainFrame == null) {mainFrame = new JFrame("Belteza");}
        return mainFrame;
    }
}
