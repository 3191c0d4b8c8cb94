// Stand-in for the Twilio chat SDK (not served): the client's users, reduced to its own user.
package com.twilio.chat;

public class Users {

    private final User myUser;

    Users(User myUser) {
        this.myUser = myUser;
    }

    public User getMyUser() {
        return myUser;
    }
}
