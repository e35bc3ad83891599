// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;

public interface DataObjectHandlerInterface {

    void load(File[] files, Vec4 position);

    DataObject createObjectDBNode(DBNode node);

    void unload(DataObject object);

    boolean supports(DataObject object);

    boolean isWorldWindOnly();
}
