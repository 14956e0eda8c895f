/*
 * A vehicle's model, colour and plate, filled by Gson from the driver reply.
 */
package com.calleria.user.Models.DriverAndVehilceModel;

public class Vehicle {

    private String model;
    private String color;
    private String plate;

    public String getModel() { return model; }
    public String getColor() { return color; }
    public String getPlate() { return plate; }
}
