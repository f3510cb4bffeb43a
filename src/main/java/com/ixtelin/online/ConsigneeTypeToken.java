/*
 * Gson TypeToken subclass capturing MsgBean<Consignee>, so a single-result consignee response can
 * be parsed with its generic type kept intact.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.Consignee;
import com.ixtelin.service.util.MsgBean;

class ConsigneeTypeToken extends TypeToken<MsgBean<Consignee>> {
        final AddAddress addressActivity;

        ConsigneeTypeToken(AddAddress addAddress) {
            addressActivity = addAddress;
        }
    }
