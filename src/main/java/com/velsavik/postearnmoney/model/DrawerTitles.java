/*
 * Read-only holder for one drawer entry: an id, a title and an icon given as a string. No
 * constructor or setters are declared, so the fields keep their defaults unless they are set
 * reflectively.
 */
package com.velsavik.postearnmoney.model;

import android.support.annotation.Keep;

@Keep
public class DrawerTitles {
    private int id;
    private String drawerTitle;
    private String drawerIcon;

    public int getId() {
        return id;
    }

    public String getDrawerTitle() {
        return drawerTitle;
    }

    public String getDrawerIcon() {
        return drawerIcon;
    }
}
