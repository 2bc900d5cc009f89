/*
 * Reply fields: status, msg, an int gold amount and a User.
 */
package com.syvavel.cgzq.http.resp;

import com.syvavel.cgzq.model.User;

public class RecvGoldResp {
    public int status;
    public String msg;
    public int gold;
    public User data;
}
