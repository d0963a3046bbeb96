/*
 * A serializable tree node with an id, a name and a checked flag; child nodes sit in list, and
 * toString prints them after the node's own fields.
 */
package com.belnetix.resourceplatform.entity;

import java.io.Serializable;
import java.util.List;

public class EduBase implements Serializable {
    public String id;
    public String name;
    public List<EduBase> list;
    public boolean isChecked = false;
    public String id_name;

    @Override
    public String toString() {
        String result = "name:" + name + ", id:" + id + ", isChecked:" + isChecked;
        if (list != null && !list.isEmpty()) {
            result += "  " + list.toString();
        }
        return result;
    }
}
