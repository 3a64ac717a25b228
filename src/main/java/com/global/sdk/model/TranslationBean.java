package com.global.sdk.model;

/**
 * Reply of the translate request: the text sent, the target language and the translation.
 */
public class TranslationBean {

    /**
     * Only getters: the fields are set from the translate reply.
     */
    private String text;
    private String language;
    private String translation;

    public String getText() {
        return text;
    }

    public String getLanguage() {
        return language;
    }

    public String getTranslation() {
        return translation;
    }
}
