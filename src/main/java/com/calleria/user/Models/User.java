/*
 * Holds the signed-in user as Gson reads it from the login reply; setters change only email,
 * phone, picture and userToken, and the other fields stay as parsed.
 */
package com.calleria.user.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in customer as the server's login reply gives it ("user").
 */
public class User {

    /**
     * Gson fills id only because of this mapping from the reply's "_id" key.
     */
    @SerializedName("_id")
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String password;
    private String picture;
    // the FCM token the server holds for this user
    private String userToken;

    public String getId() { return id; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPassword() { return password; }
    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }
    /**
     * userToken has no getter here, but Gson still writes it into the JSON when the profile is
     * stored.
     */
    public void setUserToken(String userToken) { this.userToken = userToken; }
}
