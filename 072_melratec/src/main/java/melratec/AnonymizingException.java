package melratec;

/**
 * Anonymizing exception - to differentiate runtime exceptions from those created by Anonymizer.
 *
 */
public class AnonymizingException extends Exception 
{	
	/**
	 * Carries config.error, which Anonymizer prints to standard error.
	 */
	public AnonymizingException(String message) 
	{
		super(message);
	}
}
