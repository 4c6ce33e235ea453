/*
 * Turns evaluation XML into an EvaluationResult by walking the pull parser's start tags in order:
 * read_chapter sets the overall score, each sentence tag opens a new sentence, and each word tag
 * after it is added to the latest sentence opened.
 */
package com.syridex.core.ise.parser;

import android.util.Xml;

import com.syridex.core.ise.entity.WordScore;
import com.syridex.core.ise.result.EvaluationResult;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the evaluator's XML: read_chapter's total_score, and each sentence's words without the
 * silences ("sil", "fil").
 */
public class ResultParser {

    public EvaluationResult parse(String xml) {
        EvaluationResult result = new EvaluationResult();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                if ("read_chapter".equals(name)) {
                    result.baseScore = score(parser);
                } else if ("sentence".equals(name)) {
                    result.sentences.add(new EvaluationResult.Sentence());
                } else if ("word".equals(name) && !result.sentences.isEmpty()) {
                    String content = parser.getAttributeValue(null, "content");
                    if ("sil".equals(content) || "fil".equals(content)) continue;
                    WordScore word = new WordScore();
                    word.content = content;
                    word.score = score(parser);
                    result.sentences.get(result.sentences.size() - 1).words.add(word);
                }
            }
        } catch (Exception e) {
            // On malformed XML the result built so far is returned, partly filled, instead of the
            // error being thrown.
            e.printStackTrace();
        }
        return result;
    }

    private static float score(XmlPullParser parser) {
        String value = parser.getAttributeValue(null, "total_score");
        // A missing total_score reads as 0; a non-numeric one throws NumberFormatException, which
        // the catch in parse turns into an early, partial result.
        return value == null ? 0 : Float.parseFloat(value);
    }
}
