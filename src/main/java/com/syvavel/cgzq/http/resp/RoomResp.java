/*
 * Reply with status, msg, a token string and BattleElement data.
 */
package com.syvavel.cgzq.http.resp;

import com.syvavel.cgzq.model.BattleElement;

public class RoomResp {
    public int status;
    public String msg;
    public String token;
    public BattleElement data;
}
