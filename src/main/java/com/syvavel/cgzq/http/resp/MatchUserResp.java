package com.syvavel.cgzq.http.resp;

import com.syvavel.cgzq.model.User;

public class MatchUserResp {
    public int status;
    public String msg;
    /**
     * The opponent; null when no match was made.
     */
    public User data;
    /**
     * The player after the match was paid for.
     */
    public User user;
}
