package unnamed;

import java.util.List;

public interface SpeechListener {
    void onSpeechStart();

    // the best match, or "" when nothing was recognised
    void onSpeechResult(String result);

    void onRmsChanged(float rmsdB);

    void onPartialResults(List<String> partialResults);
}
