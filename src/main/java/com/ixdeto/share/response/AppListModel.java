/*
 * Serializable holder for one installed app's display data and whether it is shown. The two value
 * constructors take the same strings in different orders. The five-argument one takes installed
 * and updated before packageName. The six-argument one takes packageName first, adds show, and
 * forwards to the five-argument one.
 */
package com.ixdeto.share.response;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One installed app. The icon is not serialized; the dates are formatted text.
 */
public class AppListModel implements Serializable {

    private String name;
    /**
     * transient fields are skipped by Java serialization, so a deserialized copy has a null icon
     * and AppsAdapter shows no image for it.
     */
    private transient Drawable icon;
    private String installed;
    private String updated;
    private String packageName;
    private boolean show;

    /**
     * Leaves every field null and show false.
     */
    public AppListModel() {
    }

    public AppListModel(String name, Drawable icon, String installed, String updated, String packageName) {
        this.name = name;
        this.icon = icon;
        this.installed = installed;
        this.updated = updated;
        this.packageName = packageName;
    }

    public AppListModel(String name, Drawable icon, String packageName, String installed, String updated, boolean show) {
        // Reorders the arguments into the five-argument constructor's order before setting show.
        this(name, icon, installed, updated, packageName);
        this.show = show;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getInstalled() {
        return installed;
    }

    public void setInstalled(String installed) {
        this.installed = installed;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
