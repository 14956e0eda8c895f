/*
 * Holds one shipment record whose values are fixed at construction: the constructor sets every
 * field once and the class offers only getters. Screens hand the object on through an Intent,
 * which works because it is Serializable and all its fields are Strings or doubles. With no
 * serialVersionUID declared, Java computes one from the class's shape, so changing the fields
 * changes it.
 */
package com.calleria.user.Models;

import java.io.Serializable;

/**
 * One shipment of the user's history as MyDeliveriesActivity reads it from the server; passed to
 * DeliveryDetailsActivity as an intent extra.
 */
public class MyDeliveriesDataModel implements Serializable {
    /**
     * The fields are not final but have no setters, so an instance keeps the values it was built
     * with.
     */
    private String shipment_id;
    private String shipmentType;
    private String driver_id;
    private String order_id;
    private String pkg_size;
    private String pickup_address;
    private String destination_address;
    private String createdAt;
    private String pickupDate;
    private String pickupTime;
    private String price;
    private String distance;
    /**
     * The coordinates are plain doubles, so a missing value shows up as 0.0 rather than null.
     */
    private double sLat;
    private double sLng;
    private double eLat;
    private double eLng;
    private String senderName;
    private String senderPhone;
    private String receiverName;
    private String receiverPhone;
    private String status;
    /**
     * The user's rating of the driver, kept as a double.
     */
    private double user_rating_driver;

    /**
     * shipment_id is the server's _id, order_id the shipment code shown to the user; price and
     * distance are display text; the s/e coordinates are the pickup and destination.
     */
    public MyDeliveriesDataModel(String shipment_id, String shipmentType, String driver_id, String order_id, String pkg_size,
                                 String pickup_address, String destination_address, String createdAt, String pickupDate,
                                 String pickupTime, String price, String distance, double sLat, double sLng, double eLat,
                                 double eLng, String senderName, String senderPhone, String receiverName, String receiverPhone,
                                 String status, double user_rating_driver) {
        // The parameters are positional, and many neighbouring ones are Strings, so swapping two
        // of them at a call site still compiles. Each value is assigned in declaration order.
        this.shipment_id = shipment_id;
        this.shipmentType = shipmentType;
        this.driver_id = driver_id;
        this.order_id = order_id;
        this.pkg_size = pkg_size;
        this.pickup_address = pickup_address;
        this.destination_address = destination_address;
        this.createdAt = createdAt;
        this.pickupDate = pickupDate;
        this.pickupTime = pickupTime;
        this.price = price;
        this.distance = distance;
        this.sLat = sLat;
        this.sLng = sLng;
        this.eLat = eLat;
        this.eLng = eLng;
        this.senderName = senderName;
        this.senderPhone = senderPhone;
        this.receiverName = receiverName;
        this.receiverPhone = receiverPhone;
        this.status = status;
        this.user_rating_driver = user_rating_driver;
    }

    public String getShipment_id() {
        return shipment_id;
    }

    public String getShipmentType() {
        return shipmentType;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPkg_size() {
        return pkg_size;
    }

    public String getPickup_address() {
        return pickup_address;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPrice() {
        return price;
    }

    public String getDistance() {
        return distance;
    }

    public double getsLat() {
        return sLat;
    }

    public double getsLng() {
        return sLng;
    }

    public double geteLat() {
        return eLat;
    }

    public double geteLng() {
        return eLng;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    /**
     * The status text is stored as given, with no check against a fixed set.
     */
    public String getStatus() {
        return status;
    }

    public double getUser_rating_driver() {
        return user_rating_driver;
    }
}
