package com.syvavel.cgzq.model;

public class Battle {
    public String token;
    /**
     * One of Config.FRIEND_BATTLE_STATUS.
     */
    public int status;
}
