/*
 * Collects full-text match options, where each setter refuses a value that conflicts with one
 * already set and throws err:FTST0019. Int options treat 0 as unset, and object options allow only
 * one non-null value. merge folds another instance's set options into this one through the same
 * setters, so conflicts between the two are reported the same way.
 */
package com.valsalia.xml;

public class FullTextMatchOptions {
    
    /**
     * Only options set on other are copied, since null and 0 are skipped. If this has stemming 1
     * and other has stemming 2, setStemming throws and the language, wildcards and thesaurus
     * already merged stay applied.
     */
    protected void merge(FullTextMatchOptions other) throws XmlException {
        if (other.language != null) {
            setLanguage(other.language);
        }
        if (other.wildcards != 0) {
            setWildcards(other.wildcards);
        }
        if (other.thesaurus != null) {
            setThesaurus(other.thesaurus);
        }
        if (other.stemming != 0) {
            setStemming(other.stemming);
        }
        if (other.diacritics != 0) {
            setDiacritics(other.diacritics);
        }
        if (other.stopWords != null) {
            setStopWords(other.stopWords);
        }
        if (other.caseMode != 0) {
            setCaseMode(other.caseMode);
        }
        if (other.extension != null) {
            setExtension(other.extension);
        }
    }
    
    public void setLanguage(String language) throws XmlException {
        // Only "en" is accepted; any other value, null included, throws err:FTST0009 before the
        // conflict check.
        if ("en".equals(language)) {
            if (this.language != null && !this.language.equals(language)) {
                throw new XmlException(2, "err:FTST0019",
                        this.language+" and "+language+" are conflicting language match options");
            }
            this.language = language;
        }else{
            throw new XmlException(2, "err:FTST0009",
                    "Full text for "+language+" doesn't be supported now");
        }
    }
    
    /**
     * With wildcards 1 set, 1 again is kept, while 2 or 0 throws, so once set the value can't go
     * back to unset.
     */
    public void setWildcards(int wildcards) throws XmlException {
        if (this.wildcards == 0 || this.wildcards == wildcards) {
            this.wildcards = wildcards;
        }else{
            throw new XmlException(2, "err:FTST0019",
                "'wildcards' and 'no wildcards' are conflicting match options");
        }
    }

    public void setThesaurus(TypeHolder thesaurus) throws XmlException {
        // A null argument passes and replaces the current value with null; only a second non-null
        // value throws.
        if (thesaurus != null && this.thesaurus != null) {
            throw new XmlException(2, "err:FTST0019",
                "'FTThesaurusOption can't be defined more than one time");
        }
        this.thesaurus = thesaurus;
    }

    /**
     * Same rule as setWildcards: 0 means unset and only an equal value may follow.
     */
    public void setStemming(int stemming) throws XmlException {
        if (this.stemming == 0 || this.stemming == stemming) {
            this.stemming = stemming;
        }else{
            throw new XmlException(2, "err:FTST0019",
                "'stemming' and 'no stemming' are conflicting match options");
        }
    }

    public void setDiacritics(int diacritics) throws XmlException {
        if (this.diacritics == 0 || this.diacritics == diacritics) {
            this.diacritics = diacritics;
        }else{
            throw new XmlException(2, "err:FTST0019",
                "'diacritics insensitive' and 'diacritics sensitive' are conflicting match options");
        }
    }

    /**
     * Same rule as setThesaurus: a second non-null value throws, null clears.
     */
    public void setStopWords(AxisPair stopWords) throws XmlException {
        if (stopWords != null && this.stopWords != null) {
            throw new XmlException(2, "err:FTST0019",
                "'FTStopWordOption can't be defined more than one time");
        }
        this.stopWords = stopWords;
    }

    public void setCaseMode(int caseMode) throws XmlException {
        if (this.caseMode == 0 || this.caseMode == caseMode) {
            this.caseMode = caseMode;
        }else{
            throw new XmlException(2, "err:FTST0019",
                "conflicting full text case options");
        }
    }

    public void setExtension(QualifiedName extension) throws XmlException {
        if (extension != null && this.extension != null) {
            throw new XmlException(2, "err:FTST0019",
                "conflicting full text extension options");
        }
        this.extension = extension;
    }

    /**
     * Null or 0 in these fields means the option was not set, which merge relies on when deciding
     * what to copy.
     */
    protected String language;
    protected int wildcards;
    protected TypeHolder thesaurus;
    protected int stemming;
    protected int diacritics;
    protected AxisPair stopWords;
    protected int caseMode;
    protected QualifiedName extension;
}
