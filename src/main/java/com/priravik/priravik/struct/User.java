package com.priravik.priravik.struct;


/**
 * The signed-in user as the app keeps it: phone, the auth key the server gave, and the city.
 * code carries the token of the code request until the code is confirmed.
 */
public class User extends JsonParcelable {

    public Long userId;
    public String phone;
    public Long phoneId;
    public String authKey;
    public City city;
    public String callCentre;
    public String code;
    public String photoUrl;
    public String picture;

    /** The user's id (the name the identity screens read). */
    public Long getId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getAuthKey() {
        return authKey;
    }

    public City getCity() {
        return city;
    }

    public City city() {
        return city;
    }

    /** The city (the name the analytics call). */
    public City j() {
        return city;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** A copy that later edits of this user leave alone. */
    public User copy() {
        return copy(this);
    }

    public static final Creator<User> CREATOR = new Creator<>(User.class);
}
