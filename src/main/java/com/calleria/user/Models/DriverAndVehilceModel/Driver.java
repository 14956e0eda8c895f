/*
 * A driver's name and picture, filled by Gson; it has no setters or constructor.
 */
package com.calleria.user.Models.DriverAndVehilceModel;

public class Driver {

    private String firstName;
    private String lastName;
    private String picture;

    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getPicture() { return picture; }
}
