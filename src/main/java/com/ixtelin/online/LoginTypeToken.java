/*
 * Gson TypeToken subclass capturing MsgBean<User>, used to parse a login response into a typed
 * User result.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.User;
import com.ixtelin.service.util.MsgBean;

class LoginTypeToken extends TypeToken<MsgBean<User>> {
        final Login loginActivity;

        LoginTypeToken(Login login) {
            loginActivity = login;
        }
    }
