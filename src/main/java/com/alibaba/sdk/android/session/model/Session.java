package com.alibaba.sdk.android.session.model;

/**
 * The sign-in state: a session with a user is logged in, one without is logged out.
 */
public class Session {

    private final User user;

    public Session(User user) {
        this.user = user;
    }

    public boolean isLogin() {
        // A null user means logged out.
        return user != null;
    }

    public User getUser() {
        return user;
    }
}
