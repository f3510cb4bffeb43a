package com.alibaba.sdk.android.session.model;

/**
 * The signed-in user.
 */
public class User {

    public String id;
}
