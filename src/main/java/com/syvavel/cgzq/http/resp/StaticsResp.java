/*
 * Reply with status, msg and three Analyse lists; any list left unset stays null.
 */
package com.syvavel.cgzq.http.resp;

import com.syvavel.cgzq.model.Analyse;

import java.util.List;

public class StaticsResp {
    public int status;
    public String msg;
    public List<Analyse> answer_statics;
    public List<Analyse> rate_statics;
    public List<Analyse> category_statics;
}
