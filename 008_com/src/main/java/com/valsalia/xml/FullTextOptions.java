package com.valsalia.xml;

/**
 * The full-text match options of a query prolog, where 0 or null means not set. The prolog's
 * option declarations are merged into one: an int option may be repeated only with the same value,
 * an object option only once, else err:FTST0019.
 */
public class FullTextOptions {
    protected String language;
    protected int wildcards;
    protected Object thesaurus;
    protected int stemming;
    protected int diacritics;
    protected Object stopWords;
    protected int caseMode;
    protected Object extension;

    /** Takes over the options set on the argument; a conflict stops the merge where it is found. */
    protected void mergeFrom(FullTextOptions option) throws XmlException2 {
        if (option.language != null) {
            if (language != null && !language.equals(option.language))
                throw conflict(language + " and " + option.language + " are conflicting language match options");
            language = option.language;
        }
        wildcards = mergeInt(wildcards, option.wildcards, "'wildcards' and 'no wildcards'");
        thesaurus = mergeOnce(thesaurus, option.thesaurus, "'FTThesaurusOption can't be defined more than one time");
        stemming = mergeInt(stemming, option.stemming, "'stemming' and 'no stemming'");
        diacritics = mergeInt(diacritics, option.diacritics,
                "'diacritics insensitive' and 'diacritics sensitive'");
        stopWords = mergeOnce(stopWords, option.stopWords, "'FTStopWordOption can't be defined more than one time");
        caseMode = mergeInt(caseMode, option.caseMode, "conflicting full text case");
        extension = mergeOnce(extension, option.extension, "conflicting full text extension options");
    }

    private static int mergeInt(int current, int value, String options) throws XmlException2 {
        if (value == 0)
            return current;
        if (current != 0 && current != value)
            throw conflict(options + " are conflicting match options");
        return value;
    }

    private static Object mergeOnce(Object current, Object value, String message) throws XmlException2 {
        if (value == null)
            return current;
        if (current != null)
            throw conflict(message);
        return value;
    }

    private static XmlException2 conflict(String message) {
        return new XmlException2(XmlException2.CODE_DEFAULT, "err:FTST0019", message);
    }
}
