/*
 * Collects full-text match options, where each setter enforces that an option, once set, is not
 * changed. Int options use 0 for unset and accept a repeat of the same value, but reject a
 * different one with err:FTST0019. Object options can be set only once, and language accepts only
 * "en". merge() folds another instance's set options into this one through the same setters, so it
 * raises the same conflicts.
 */
package com.valsalia.xml;

class FullTextOptions{
	protected String language;
	/**
	 * 0 means the option was never chosen; setting a nonzero value fixes it for the life of the
	 * object.
	 */
	protected int wildcards;
	protected SchemaHolder thesaurus;
	protected int stemming;
	protected int diacriticsSensitive;
	protected NamePair stopWords;
	protected int caseSensitive;
	protected NamedString extension;
	/**
	 * Options apply in field order, and a conflict throws after the earlier ones are already
	 * stored: if this has stemming 1 and option carries language "en" and stemming 2, language is
	 * set and then stemming throws.
	 */
	protected void merge(FullTextOptions option)
		throws XmlException
	{
		if(option.language != null){
			this.setLanguage(option.language);
		}
		if(option.wildcards != 0){
			this.setWildcards(option.wildcards);
		}
		if(option.thesaurus != null){
			this.setThesaurus(option.thesaurus);
		}
		if(option.stemming != 0){
			this.setStemming(option.stemming);
		}
		if(option.diacriticsSensitive != 0){
			this.setDiacriticsSensitive(option.diacriticsSensitive);
		}
		if(option.stopWords != null){
			this.setStopWords(option.stopWords);
		}
		if(option.caseSensitive != 0){
			this.setCaseSensitive(option.caseSensitive);
		}
		if(option.extension != null){
			this.setExtension(option.extension);
		}
	}
	protected void setLanguage(
		String language)
		throws XmlException
	{
		// Any value other than "en", null included, is rejected with err:FTST0009 before the
		// conflict check.
		if("en".equals(language)){
			if(this.language != null &&
			   !this.language.equals(language))
			{
				throw new XmlException(
                                        2,
                                        "err:FTST0019",
                                        this.language + " and " +
                                        language + " are conflicting language match options");
			}
			this.language = language;
		}else{
			throw new XmlException(
                                2,
                                "err:FTST0009",
                                "Full text for " + language + " doesn't be supported now");
		}
	}
	protected void setWildcards(
		int wildcards)
		throws XmlException
	{
		// For example, with wildcards at 1, setWildcards(1) keeps 1 and setWildcards(2) throws
		// err:FTST0019.
		if(this.wildcards != 0 &&
		   this.wildcards != wildcards)
		{
			throw new XmlException(
                                2,
                                "err:FTST0019",
                                "'wildcards' and 'no wildcards' are conflicting match options");
		}
		this.wildcards = wildcards;
	}
	protected void setThesaurus(
		SchemaHolder thesaurus)
		throws XmlException
	{
		// Object options cannot be set twice, even to the same object.
		if(this.thesaurus != null){
			throw new XmlException(
                                2,
                                "err:FTST0019",
                                "'FTThesaurusOption can't be defined more than one time");
		}
		this.thesaurus = thesaurus;
	}
	protected void setStemming(
		int stemming)
		throws XmlException
	{
		if(this.stemming != 0 &&
		   this.stemming != stemming)
		{
			throw new XmlException(
                                2,
                                "err:FTST0019",
                                "'stemming' and 'no stemming' are conflicting match options");
		}
		this.stemming = stemming;
	}
	protected void setDiacriticsSensitive(
		int diacriticsSensitive)
		throws XmlException
	{
		if(this.diacriticsSensitive != 0 &&
		   this.diacriticsSensitive != diacriticsSensitive)
		{
			throw new XmlException(
                                2,
                                "err:FTST0019",
                                "'diacritics insensitive' and 'diacritics sensitive' are conflicting match options");
		}
		this.diacriticsSensitive = diacriticsSensitive;
	}
	protected void setStopWords(
		NamePair stopWords)
		throws XmlException
	{
		if(this.stopWords != null){
			throw new XmlException(
                                2,
                                "err:FTST0019",
                                "'FTStopWordOption can't be defined more than one time");
		}
		this.stopWords = stopWords;
	}
	protected void setCaseSensitive(
		int caseSensitive)
		throws XmlException
	{
		if(this.caseSensitive != 0 &&
		   this.caseSensitive != caseSensitive)
		{
			throw new XmlException(
                                2,
                                "err:FTST0019",
                                "conflicting full text case options");
		}
		this.caseSensitive = caseSensitive;
	}
	protected void setExtension(
		NamedString extension)
		throws XmlException
	{
		if(this.extension != null){
			throw new XmlException(
                                2,
                                "err:FTST0019",
                                "conflicting full text extension options");
		}
		this.extension = extension;
	}
}
