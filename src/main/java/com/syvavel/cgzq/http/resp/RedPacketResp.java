/*
 * Reply with status, msg, a show flag, a reward amount and a User.
 */
package com.syvavel.cgzq.http.resp;

import com.syvavel.cgzq.model.User;

public class RedPacketResp {
    public int status;
    public String msg;
    public boolean show;
    public int reward;
    public User data;
}
