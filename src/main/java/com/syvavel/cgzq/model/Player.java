/*
 * Plain fields for one player: id, nickname, head image, sex and points.
 */
package com.syvavel.cgzq.model;

public class Player {
    public String user_id;
    public String nickName;
    public String headImg;
    public int sex;
    public int cur_answer_point;
}
