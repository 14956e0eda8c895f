package com.calleria.user.Models;

/**
 * A favourite address: the server's _id, its coordinates and its address text.
 */
public class MyFavouriteDataModel {
    private String id;
    private double lat;
    private double lng;
    private String name;

    public MyFavouriteDataModel(String id, double lat, double lng, String name) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }
}
