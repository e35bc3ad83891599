/*
 * A resource bundle of property display names. It extends the parent DataObjectRB table with five
 * rows: clipColour, highlight and the three spans. The merged table is built on the first
 * getContents call and cached in a static field that all instances share.
 */
package com.belteza.clipbox;

import com.belteza.api.Language;
import com.belteza.api.data.DataObjectRB;

public class ClipBoxObjectRB extends DataObjectRB {
    private static Object[][] results = null;
    protected Object[][] getContents() {
        if (results == null) {
            Object[][] dataArray = super.getContents();
            // Parent rows are copied first, so the new keys sit at indices length to length+4.
            // With 10 parent rows, they fill rows 10 to 14.
            results = new Object[dataArray.length + 5][2];
            for (int i = 0;i < dataArray.length;i++) {
                for (int t = 0;t < dataArray[i].length;t++) {results[i][t] = dataArray[i][t];}
            }
            results[dataArray.length][0] = "clipColour";
            results[dataArray.length][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "colour");
            results[dataArray.length + 1][0] = "highlight";
            results[dataArray.length + 1][1] = Language.getTranslatedText("Api", "colour_edge");
            results[dataArray.length + 2][0] = "x";
            results[dataArray.length + 2][1] = "Span X";
            results[dataArray.length + 3][0] = "y";
            results[dataArray.length + 3][1] = "Span Y";
            results[dataArray.length + 4][0] = "z";
            results[dataArray.length + 4][1] = "Span Z";
            
        }
        return results;
    }
}
