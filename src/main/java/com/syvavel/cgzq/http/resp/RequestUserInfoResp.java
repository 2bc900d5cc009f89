/*
 * Reply carrying status, msg and the User returned in data.
 */
package com.syvavel.cgzq.http.resp;

import com.syvavel.cgzq.model.User;

public class RequestUserInfoResp {
    public int status;
    public String msg;
    public User data;
}
