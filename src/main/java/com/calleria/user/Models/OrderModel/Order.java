/*
 * Gathers a delivery order field by field through setters, including the nested Parcel, Location
 * and Receiver values. Gson writes the object out by field name, so each field name, or its
 * @SerializedName, is the JSON key. Being Serializable lets it pass between screens, and every
 * nested class must be Serializable too. With Gson's default settings, null fields are left out,
 * while unset doubles are written as 0.0.
 */
package com.calleria.user.Models.OrderModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A delivery order as the home screen builds it; Gson sends it to the server as it stands.
 */
public class Order implements Serializable {

    /**
     * The JSON key is "shipment_type", so renaming this field changes nothing on the wire, while
     * changing the annotation does.
     */
    @SerializedName("shipment_type")
    private String shipmentType;
    private List<Parcel> parcels;
    private Location startLocation;
    private Location endLocation;
    /**
     * A double that was never set is sent as 0.0, not left out.
     */
    private double distance;
    private Receiver receiver;
    private String pickupDate;
    private String pickupTime;
    private double totalPrice;
    /**
     * Left out of the JSON while null, so an order without a payment intent has neither this key
     * nor client_secret.
     */
    private String paymentIntentId;
    private String client_secret;

    public String getShipmentType() { return shipmentType; }
    public void setShipmentType(String shipmentType) { this.shipmentType = shipmentType; }
    public void setParcels(List<Parcel> parcels) { this.parcels = parcels; }
    public Location getStartLocation() { return startLocation; }
    public void setStartLocation(Location startLocation) { this.startLocation = startLocation; }
    public Location getEndLocation() { return endLocation; }
    public void setEndLocation(Location endLocation) { this.endLocation = endLocation; }
    public void setDistance(double distance) { this.distance = distance; }
    public Receiver getReceiver() { return receiver; }
    public void setReceiver(Receiver receiver) { this.receiver = receiver; }
    public void setPickupDate(String pickupDate) { this.pickupDate = pickupDate; }
    public void setPickupTime(String pickupTime) { this.pickupTime = pickupTime; }
    public void setTotalPrice(double totalPrice) { this.totalPrice = totalPrice; }
    public void setPaymentIntentId(String paymentIntentId) { this.paymentIntentId = paymentIntentId; }
    public void setClient_secret(String client_secret) { this.client_secret = client_secret; }

    /** One parcel: its size ("S", "M" or "L") and how many. */
    public static class Parcel implements Serializable {
        /**
         * size and quantity are written under these names; the class has no getters, so only Gson
         * reads them.
         */
        private String size;
        private int quantity;

        public Parcel(String size, int quantity) {
            this.size = size;
            this.quantity = quantity;
        }
    }

    /** A pickup or destination place. */
    public static class Location implements Serializable {
        private String address;
        private double lat;
        private double lng;

        /**
         * The address text is sent next to the coordinates; nothing here checks that they match.
         */
        public Location(String address, double lat, double lng) {
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }

        public String getAddress() { return address; }
    }

    /**
     * Serializable like the other nested classes, since Order holds an instance of it.
     */
    public static class Receiver implements Serializable {
        private String name;
        private String phone;

        public Receiver(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }

        public String getName() { return name; }
    }
}
