/*
 * Holds a reply's status, msg and the User given in data.
 */
package com.syvavel.cgzq.http.resp;

import com.syvavel.cgzq.model.User;

public class PostBattleResp {
    public int status;
    public String msg;
    public User data;
}
