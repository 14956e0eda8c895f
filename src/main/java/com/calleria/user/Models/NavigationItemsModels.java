package com.calleria.user.Models;

/**
 * One row of the home screen's drawer: its icon and its name.
 */
public class NavigationItemsModels {
    private int imageResource;
    private String itemName;

    public NavigationItemsModels(int imageResource, String itemName) {
        this.imageResource = imageResource;
        this.itemName = itemName;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getItemName() {
        return itemName;
    }
}
