/*
 * Collects full-text match options and rejects contradictory ones, raising err:FTST0019 for
 * conflicts and err:FTST0009 for an unsupported language. A zero int or a null reference means an
 * option is unset. Each setter fills an unset option, accepts a repeat of the same int value, or
 * throws. mergeFrom pushes every set option of another instance through those same setters, so
 * merging follows the same conflict rules as direct calls.
 */
package com.valsalia.xml;

public class FullTextOptions{
    
    /**
     * Only "en" can be stored through setLanguage; null means no language has been chosen yet.
     */
    protected String language;
    protected int wildcards;
    protected Binding thesaurus;
    protected int stemming;
    protected int diacritics;
    protected Pair stopWords;
    protected int caseMode;
    protected NamedRef extension;
    
    /**
     * Copies only the options that are set in option, so unset ones never clear values here.
     * Setters run in field order and a failure stops the merge, leaving earlier options already
     * copied. For example, merging stemming 1 into stemming 2 throws after any language, wildcards
     * and thesaurus values have been copied.
     */
    protected void mergeFrom(FullTextOptions option) throws XmlException{
        if (option.language != null){
            setLanguage(option.language);
        }
        if (option.wildcards != 0){
            setWildcards(option.wildcards);
        }
        if (option.thesaurus != null){
            setThesaurus(option.thesaurus);
        }
        if (option.stemming != 0){
            setStemming(option.stemming);
        }
        if (option.diacritics != 0){
            setDiacritics(option.diacritics);
        }
        if (option.stopWords != null){
            setStopWords(option.stopWords);
        }
        if (option.caseMode != 0){
            setCaseMode(option.caseMode);
        }
        if (option.extension != null){
            setExtension(option.extension);
        }
    }
    
    public void setLanguage(String language) throws XmlException{
        // Any language other than "en", including null, fails with err:FTST0009. Setting "en" a
        // second time is accepted, and a different stored value would fail with err:FTST0019.
        if ("en".equals(language)) {
            if (this.language == null || this.language.equals(language)) {
                this.language = language;
            } else {
                throw new XmlException(787202,
                        "err:FTST0019",
                        this.language
                        + " and " + language
                        + " are conflicting language match options"
                );
            }
        } else{
            throw new XmlException(787202,
                        "err:FTST0009",
                        "Full text for " + language
                        + " doesn't be supported now"
                );
        }
    }
    
    public void setWildcards(int wildcards) throws XmlException{
        // A repeat of the stored value passes. Once a nonzero value is stored, any different value
        // conflicts, including 0, so a set option cannot be cleared through this setter. Example:
        // 1 then 1 is fine, but 1 then 2 throws.
        if (this.wildcards != 0 && this.wildcards != wildcards){
            throw new XmlException(787202,
                        "err:FTST0019",
                        "'wildcards' and 'no wildcards' are conflicting match options"
                );
        }
        this.wildcards = wildcards;
    }
        
    public void setThesaurus(Binding thesaurus) throws XmlException{
        // Unlike the int options, a second thesaurus always fails, even when it is the same
        // object; stop words and the extension follow the same one-time rule.
        if (this.thesaurus != null){
            throw new XmlException(787202,
                        "err:FTST0019",
                        "'FTThesaurusOption can't be defined more than one time"
                );
        }
        this.thesaurus = thesaurus;
    }
        
    public void setStemming(int stemming) throws XmlException{
        if (this.stemming != 0 && this.stemming != stemming){
            throw new XmlException(787202,
                        "err:FTST0019",
                        "'stemming' and 'no stemming' are conflicting match options"
                );
        }
        this.stemming = stemming;
    }
        
    public void setDiacritics(int diacritics) throws XmlException{
        if (this.diacritics != 0 && this.diacritics != diacritics){
            throw new XmlException(787202,
                        "err:FTST0019",
                        "'diacritics insensitive' and "
                        + "'diacritics sensitive' are conflicting match options"
                );
        }
        this.diacritics = diacritics;
    }
        
    public void setStopWords(Pair p) throws XmlException{
        if (stopWords != null){
            throw new XmlException(787202,
                        "err:FTST0019",
                        "'FTStopWordOption can't be defined more than one time"
                );
        }
        this.stopWords = p;
    }
        
    public void setCaseMode(int caseMode) throws XmlException{
        if (this.caseMode != 0 && this.caseMode != caseMode){
            throw new XmlException(787202,
                        "err:FTST0019",
                        "conflicting full text case options"
                );
        }
        this.caseMode = caseMode;
    }
        
    public void setExtension(NamedRef ext) throws XmlException{
        if (extension != null){
            throw new XmlException(787202,
                        "err:FTST0019",
                        "conflicting full text extension options"
                );
        }
        this.extension = ext;
    }
    
}
