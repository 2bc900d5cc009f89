package com.syvavel.cgzq.model;

import java.util.Date;

public class User {
    static final String[] LEVEL_NAMES = new String[]{"青铜", "白银", "黄金", "铂金", "钻石", "王者"};

    public String user_id;
    public String user_name;
    public String head_img;
    public int sex;
    public int energy;
    public int max_energy;
    public int balance;
    public Date next_gold_time;
    public String last_reward;
    public int level;

    /**
     * Robot play, set by dealRobotAI: answerTime is the delay in ms after a question opens,
     * rightRate a percentage; robotAnswerTime is the same moment as an absolute time in ms and
     * robotRightRate the same chance as a fraction.
     */
    public int answerTime;
    public int rightRate;
    public long robotAnswerTime;
    public float robotRightRate;

    public String levelToStr() {
        return LEVEL_NAMES[Math.max(0, Math.min(level, LEVEL_NAMES.length - 1))];
    }

    /**
     * A robot of a higher level answers sooner and more often right: 40% right at level 0, up to
     * 65% at the top level, answering 2 to 7 s after the question opens.
     */
    public void dealRobotAI() {
        answerTime = 2000 + (int) (Math.random() * 5000);
        rightRate = 40 + 5 * Math.max(0, Math.min(level, LEVEL_NAMES.length - 1));
        robotAnswerTime = System.currentTimeMillis() + answerTime;
        robotRightRate = rightRate / 100f;
    }

    @Override
    public String toString() {
        return "User{" + user_id + "," + user_name + ",energy=" + energy + "/" + max_energy + ",balance=" + balance
                + ",level=" + level + "}";
    }
}
