// Stand-in for Baidu TTS (com.baidu.tts, a vendor jar no registry serves).
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
