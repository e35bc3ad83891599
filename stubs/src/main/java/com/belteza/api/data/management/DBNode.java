// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.data.management;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBNode {

    private String tagID = "";
    private final Map<String, String> properties = new LinkedHashMap<>();

    public String getTagID() {return tagID;}

    public void setTagID(String tagID) {this.tagID = tagID;}

    public String getProperty(String name) {return properties.getOrDefault(name, "");}

    public void setProperty(String name, String value) {properties.put(name, value);}

    @Override
    public String toString() {return tagID + " " + properties;}
}
