package unnamed;

// One translation request and its result.
public class TranslationData {
    public String sourceText;
    public String sourceLanguage;
    public String targetLanguage;
    public String translatedText = "";

    public String getTargetLang() {
        return targetLanguage;
    }
}
