/*
 * Carries one run's settings and results between the command-line code, the parsing and writing
 * code and the caller. Anonymizer.parseData fills path, save, the three UIDs and debug from the
 * arguments, and validateParameters checks them. startAnonymize fills error, and fills log in
 * debug mode; anonymize then prints the log or turns the error into an AnonymizingException. The
 * static lists hold the tags that startAnonymize hands to the DICOM stage methods in modify,
 * empty, remove order, and every config shares the same lists.
 */
package melratec;

import java.util.Arrays;
import java.util.List;

/**
 * Group and element in the static Tag lists are written in decimal, except two entries given in
 * hex, so Tag(16,4096) is group 0x0010 element 0x1000, as DicomTag.getShortDump prints it.
 * Arrays.asList gives fixed-size lists, so entries can be replaced but not added or removed.
 */
public class AnonymizerConfig 
{
	 /**
	  * Stays empty unless debug is set, because startAnonymize copies the DICOM log only then;
	  * anonymize prints it only when it is non-empty.
	  */
	 String  log="";
	 /**
	  * An empty string means success, and anonymize throws whenever this is non-empty. Parse
	  * failures set a fixed message, while exceptions set the stack trace text with a trailing 2
	  * for the parse stage or 1 for the tag stages.
	  */
	 String  error="";
	 static String version="1.2";
	 /**
	  * An empty string marks a missing value: validateParameters rejects an empty path or save and
	  * checks that the path exists, but the setters below do no such checks, and the public
	  * anonymize(config) runs none.
	  */
	 String  path="";
	 String  save="";
	 /**
	  * Required on the command line: validateParameters stops with a message while any of the
	  * three UIDs is still empty.
	  */
	 String  studyUID="";
	 String  seriesUID="";
	 String  imageUID="";
	 /**
	  * Set by the -debug argument. validateParameters echoes each argument only once debug is on,
	  * so arguments before -debug are not echoed.
	  */
	 public boolean debug=false;
	 /**
	  * Consulted by DicomTag.getValue to look up the value representation of a tag whose vr is
	  * still empty.
	  */
	 DicomDictionary library=new DicomDictionary();

	    /**
	     * Get application error message
	     * @return error message
	     */
	    public String getError()
	    {
	        // The same text that anonymize puts into the thrown AnonymizingException.
	        return error;
	    }

	    /**
	     * Sets the input file directly, so unlike -in= no existence or free-space check follows.
	     */
	    public void setPath(String path) {
	        this.path = path;
	    }

	    public void setSave(String save) {
	        this.save = save;
	    }

	    public String getStudyUID() {
	        return studyUID;
	    }

	    public void setStudyUID(String studyUID) {
	        this.studyUID = studyUID;
	    }

	    public String getSeriesUID() {
	        return seriesUID;
	    }

	    public void setSeriesUID(String seriesUID) {
	        this.seriesUID = seriesUID;
	    }

	    public String getImageUID() {
	        return imageUID;
	    }

	    public void setImageUID(String imageUID) {
	        this.imageUID = imageUID;
	    }

	    @Override
	    public String toString() {
	        // Leaves out log, error and library, so printing a config shows only its inputs.
	        return "AnonymizerConfig{" +
	                "path='" + path + '\'' +
	                ", save='" + save + '\'' +
	                ", studyUID='" + studyUID + '\'' +
	                ", seriesUID='" + seriesUID + '\'' +
	                ", imageUID='" + imageUID + '\'' +
	                ", debug=" + debug +
	                '}';
	    }

	    /**
	     * add default modify value tags
	     */
	    static List<Tag> defaultModiy= Arrays.asList(
	            new Tag(2,18,"1.3.6.1.4.1.44316"),
	            new Tag(2,19,"DICOMLIBRARY-100"),
	            new Tag(2,22,"DICOMLIBRARY"),
	            new Tag(16,16,"Anonymized^^"),
	            new Tag(16,32,"0"),
	            new Tag(32,16,"1")
	    );

	    /**
	     *  add default empty tags list
	     */
	    static List<Tag> defaultEmpty =Arrays.asList(
	        new Tag(2,0x100),
	        new Tag(2,0x102),
	        //Patient
	        new Tag(16,33),
	        new Tag(16,34),
	        new Tag(16,48),
	        new Tag(16,50),
	        new Tag(16,4096),
	        new Tag(16,4097),
	        new Tag(16,4101),
	        new Tag(16,4160),
	        new Tag(16,4176),
	        new Tag(16,4192),
	        new Tag(16,4224),
	        new Tag(16,4225),
	        new Tag(16,4240),
	        new Tag(16,8528),
	        new Tag(16,8530),
	        new Tag(16,8532),
	        new Tag(16,8544),
	        new Tag(16,8576),
	        new Tag(16,8624),
	        new Tag(16,8640),
	        new Tag(16,8656),
	        new Tag(16,8707),
	        new Tag(16,8853),
	        new Tag(16,8855),
	        new Tag(16,8856),
	        new Tag(16,8857),
	        new Tag(8,80),
            new Tag(8,112),
	        new Tag(8,128),
	        new Tag(8,129),
	        new Tag(8,144),
	        new Tag(8,146),
	        new Tag(8,148),
            new Tag(8,278),
            new Tag(8,4112),
	        new Tag(8,4160),
            new Tag(8,4168),
            new Tag(8,4176),
            new Tag(8,4192),
            new Tag(8,4208),
            new Tag(8,4240),
	        new Tag(56,16),
	        new Tag(56,17),
            new Tag(56,22),
            new Tag(56,26),
	        new Tag(56,27),
	        new Tag(56,28),
            new Tag(56,29),
            new Tag(56,30),
	        new Tag(56,32),
	        new Tag(56,33),
	        new Tag(56,48),
	        new Tag(56,50),
            new Tag(56,64),
            new Tag(56,768),

	        new Tag(56,1024),
	        new Tag(56,1280),
	        new Tag(50,10),
            new Tag(50,12),
	        new Tag(50,18),
	        new Tag(50,50),
	        new Tag(50,51),
	        new Tag(50,52),
	        new Tag(50,53),
	        new Tag(50,4096),
	        new Tag(50,4097),
	        new Tag(50,4112),
	        new Tag(50,4113),
	        new Tag(50,4128),
	        new Tag(50,4129),
	        new Tag(50,4144),
	        new Tag(50,4146),
	        new Tag(50,4147),
	        new Tag(50,4160),
	        new Tag(50,4161),
	        new Tag(50,4176),
	        new Tag(50,4177),
	        new Tag(50,4181),
            new Tag(50,4192),
            new Tag(50,4208),
            new Tag(50,16384),

	        new Tag(64,8200),
	        new Tag(64,8201),
	        new Tag(64,8208),
	        new Tag(64,1),
	        new Tag(64,6),
	        new Tag(64,16),
            new Tag(64,17),
            new Tag(64,18),
	        new Tag(64,577),
	        new Tag(64,578),
	        new Tag(64,579),
	        new Tag(16392,66),
	        new Tag(16392,268),
	        new Tag(16392,276),
	        new Tag(16392,281),
	        new Tag(16392,282),
	        new Tag(16392,514),
	        new Tag(24,4096),
	        new Tag(24,4118),
	        new Tag(24,4119),
	        new Tag(24,4120),
	        new Tag(24,4121),
	        new Tag(24,4122),
	        new Tag(24,4123),
	        new Tag(24,4128),
	        new Tag(24,4608),
	        new Tag(24,4609),
	        new Tag(24,28684),
	        new Tag(24,28686),
	        new Tag(24,28688),
	        new Tag(24,28689)
	);

	    /**
	     * add default remove tags
	     */
	    static List<Tag> defaultRemove =Arrays.asList(
	        new Tag(16,80),                //remove tags
	        new Tag(16,257),
	        new Tag(16,258),
	        new Tag(16,4098),
	        new Tag(16,8688),
	        new Tag(16,8706),
	        new Tag(16,8851),
	        new Tag(16,8852),
	        new Tag(16,8854),
	        new Tag(8,130),
	        new Tag(8,150),
	        new Tag(8,4169),
	        new Tag(8,4178),
	        new Tag(8,4194),
	        new Tag(8,4210),
	        new Tag(56,68),
			new Tag(50,4145),
			new Tag(50,4196),
	        new Tag(64,11),
	        new Tag(64,662)
	    );

}
