// Stand-in for the l2fprod demo class that the Clip Box plug-in calls and that no served jar holds.
package com.l2fprod.common.demo;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.beans.BeanInfo;

/** Shows a bean's properties, as its BeanInfo describes them, in a property sheet, and writes each change back. */
public class BeanBinder {

    public BeanBinder(Object bean, PropertySheetPanel sheet, BeanInfo info) {
        sheet.setProperties(info.getPropertyDescriptors());
        sheet.readFromObject(bean);
        sheet.addPropertySheetChangeListener(e -> {
            ((Property)e.getSource()).writeToObject(bean);
            sheet.readFromObject(bean);
        });
    }
}
