package com.calleria.user.Models.DriverAndVehilceModel;

/**
 * The driver reply as Gson reads it: the driver and the vehicle they drive.
 */
public class DriverAndVehicleDetails {

    private Driver driver;
    private Vehicle vehicle;

    public Driver getDriver() { return driver; }
    public Vehicle getVehicle() { return vehicle; }
}
