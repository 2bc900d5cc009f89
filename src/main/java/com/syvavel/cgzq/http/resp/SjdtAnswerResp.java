/*
 * Reply with status, msg, int result and reward, and a User; toString prints all of these but msg.
 */
package com.syvavel.cgzq.http.resp;

import com.syvavel.cgzq.model.User;

public class SjdtAnswerResp {
    public int status;
    public String msg;
    public int result;
    public int reward;
    public User user;

    @Override
    public String toString() {
        return "SjdtAnswerResp{status=" + status + ", result=" + result + ", reward=" + reward + ", user=" + user + "}";
    }
}
