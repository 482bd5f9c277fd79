package unnamed;

// The device has no speech recognition.
public class SpeechUnavailableException extends Exception {
    public SpeechUnavailableException() {
        super("Speech recognition is not available");
    }
}
