/*
 * Reply holding status, msg and a list of User entries.
 */
package com.syvavel.cgzq.http.resp;

import com.syvavel.cgzq.model.User;

import java.util.List;

public class RankResp {
    public int status;
    public String msg;
    public List<User> data;
}
