package com.syridex.core.ise.result;

import com.syridex.core.ise.entity.WordScore;

import java.util.ArrayList;

/**
 * A speaking evaluation: the overall score and the scored words of each sentence.
 */
public class EvaluationResult {
    public float baseScore;
    public ArrayList<Sentence> sentences = new ArrayList<>();

    public static class Sentence {
        public ArrayList<WordScore> words = new ArrayList<>();
    }
}
