package unnamed;

// The recognition service refused to start.
public class SpeechServiceException extends Exception {
    public SpeechServiceException(Throwable cause) {
        super(cause);
    }
}
