// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.data;

import com.belteza.api.Language;

import java.util.ListResourceBundle;

public class DataObjectRB extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        return new Object[][] {{"name", Language.getTranslatedText("Api", "name")}, {"enabled", Language.getTranslatedText("Api", "enabled")}};
    }
}
