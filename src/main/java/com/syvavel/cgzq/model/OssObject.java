package com.syvavel.cgzq.model;

import java.io.Serializable;

public class OssObject implements Serializable {
    /**
     * The OSS key, for example "粤语/海港夜色.wav".
     */
    public String name;
    public String downloadPath;

    /**
     * The key without its folder and extension: "海港夜色".
     */
    public String getSongName() {
        String song = name.substring(name.lastIndexOf('/') + 1);
        int dot = song.lastIndexOf('.');
        return dot > 0 ? song.substring(0, dot) : song;
    }
}
