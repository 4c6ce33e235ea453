package com.syridex.core.ise.entity;

/**
 * One word of an evaluated sentence, scored 0 to 5.
 */
public class WordScore {
    public String content;
    public float score;
}
