package com.syvavel.cgzq.model;

import java.util.List;

/**
 * A friend room's state as the server keeps it: the battle and its players.
 */
public class BattleElement {
    public Battle battle;
    public List<Player> players;
}
