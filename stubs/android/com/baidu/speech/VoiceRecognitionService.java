// Stand-in for Baidu speech recognition (bdasr, a vendor jar no registry serves): the recognition
// service that android.speech.SpeechRecognizer binds to. Its microphone hears heardText, which comes
// back as the one result; with nothing heard it reports a speech timeout.
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

public class VoiceRecognitionService extends RecognitionService {

    public static String heardText;

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        try {
            listener.beginningOfSpeech();
            listener.endOfSpeech();
            if (heardText == null) {
                listener.error(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
                return;
            }
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(heardText)));
            listener.results(results);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStopListening(Callback listener) {
    }

    @Override
    protected void onCancel(Callback listener) {
    }
}
