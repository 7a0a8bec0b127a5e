package melratec;

import java.io.File;

/**
 * Command-line entry; each run reads one input file and writes one output file.
 */
public class Anonymizer
{
    /**
     * Anonymizer app start point
     * Creates objects it validates input parameters and starts anonymizing process
     * @param args comand line parameters
     */
    public static void main(String[] args)
    {
        new Anonymizer().anonymize(args);
    }

    /**
     * Controls parameter validation and anonymizing process
     * @param args comand line parameters
     */
    private void anonymize(String[] args)
    {
        // A fresh config is made for each run. Nothing is anonymized unless every parameter passes
        // validation, and failures are printed to standard error.
        AnonymizerConfig config=new AnonymizerConfig();
        if (validateParameters(args,config))
        {
        	try
        	{
                anonymize(config);
        	}
        	catch (AnonymizingException ex)
        	{
                System.err.println(ex.getMessage());
			}
        }
    }

    /**
     * start anonymizing process
     * @param config
     * @throws AnonymizingException
     */
    public void anonymize(AnonymizerConfig config) throws AnonymizingException 
    {
    	// Parse and anonymize failures are not thrown by startAnonymize; it records them in
    	// config.error. Any debug log is printed first, then a non-empty error is turned into the
    	// exception below.
    	startAnonymize(config);
    	
        if(config.log.length()>0)
        	System.out.println(config.log);               

        if(config.error.length()>0)
        	throw new AnonymizingException(config.error);
	}

    /**
     * Main anonymize controle method
     * it creates DICOM object and executes anonymize stages:
     * - anonymize UID
     * - anonymize modify tag values defined in config
     * - anonymize empty tags defined in config
     * - anonymize remove tags defined in config
     * - writes anonymized data to and output file
     * This method modifies config error if an error occurs
     * @param config
     */
    private void startAnonymize(AnonymizerConfig config)
    {
        DICOM dicom=new DICOM(config);

        try
        {
            // The parse status is checked before any stage runs; the early returns leave
            // config.error set and skip writing.
            DICOM.Status err= dicom.parse();
            if(err==DICOM.Status.ERR_NOT_DICOM)
            {
                config.error="NOT DICOM file!";
                return;
            }
            if(err==DICOM.Status.ERR_PARSE)
            {
                config.error="ERROR parsing file!";
                return;
            }
        }
        catch (Exception ex)
        {
            // The suffix tells the stages apart in the message: 2 for parsing, 1 for the anonymize
            // stages.
            config.error=printTrace(ex)+"2";
            dicom.clear();
            return;
        }
        try
        {
            // The stages run in this order on the same parsed data: UIDs, modified values, emptied
            // tags, then removals.
            dicom.anonymizeUID();
            dicom.anonymizeModifyTags(AnonymizerConfig.defaultModiy);
            dicom.anonymizeEmptyTags(AnonymizerConfig.defaultEmpty);
            dicom.anonymizeRemoveTags(AnonymizerConfig.defaultRemove);
            // The log is taken only after every stage succeeds, so a failed run sets no log.
            if(config.debug) config.log=dicom.getLog();
        }
        catch (Exception ex)
        {
            config.error=printTrace(ex)+"1";
            dicom.clear();
            return;
        }
        // Exceptions from writing are not caught here; they reach the caller directly, once the
        // files are closed, and are not put in config.error.
        try
        {
            dicom.writeData();
        }
        finally
        {
            dicom.clear();
        }
    }

    /**
     * prepare caught exception stack trace output
     * @param ex - exception to print
     * @return exception stack trace
     */
    private String printTrace(Exception ex)
    {
        // A null message appears as the text null, and each stack frame follows on its own line.
        String strtemp=ex.getMessage()+"\n";
        StackTraceElement[] trace=ex.getStackTrace();
        for(StackTraceElement element:trace)
        	strtemp+=element.toString()+"\n";
        return strtemp;
    }

    /**
     * validate application params
     * if all params valid then add params to config file
     * @param args comand line items
     * @param config - config
     * @return boolean value true-params valid, false params not valid
     */
    private Boolean validateParameters(String[] args,AnonymizerConfig config)
    {
        // With no arguments the manual is printed and false is returned. Otherwise every item must
        // parse, the input, output and all three UIDs must be non-empty, and the input file must
        // exist.
        int count=args.length;

        if(count>0)//parse comand line items
        {
            for(String item:args)
            {
                // Items are echoed only after -debug has been parsed, so -debug must come first
                // for all of them to be echoed.
                if(config.debug==true) System.out.println("comand line item:"+item);
                // The first unrecognized item stops validation, and later items are not parsed.
                if(!parseData(item,config))
                {
                    System.out.println("unknown parameter:"+item);
                    return false;
                }
            }
            if(config.debug==true)
            {
                System.out.println("Leave required tags:");
                System.out.println("\nparsed result:");
                System.out.println("path:"+config.path);
                System.out.println("save:"+config.save);
                System.out.println("studyUID:"+config.studyUID);
                System.out.println("seriesUID:"+config.seriesUID);
                System.out.println("imageUID:"+config.imageUID);
                System.out.println("debug:"+config.debug);
            }
            if(config.path.equals(""))
            {
                System.out.println("Missing input DICOM file");
                return false;
            }
            File pathfile=new File(config.path);
            if(pathfile.exists()==false)//input file not exist
            {
                System.out.println("File \""+config.path+"\" do not exists");
                return false;
            }
            //check params
            if(config.save.equals(""))
            {
                System.out.println("Missing output DICOM file");
                return false;
            }
            Long filesize=pathfile.length();
            // A missing output folder is left to the write, which names it.
            File savefolder=new File(config.save).getAbsoluteFile().getParentFile();
            Long freespace=savefolder.isDirectory()?savefolder.getUsableSpace():-1;
            if(freespace!=-1 && freespace<filesize)
            {
                System.out.println("ERROR:Not enought free space");
                System.out.println("Free space:"+freespace.toString());
                System.out.println("File size:"+filesize.toString());
                return false;
            }
            if(config.studyUID.equals(""))
            {
                System.out.println("Missing study UID");
                return false;
            }
            if(config.seriesUID.equals(""))
            {
                System.out.println("Missing series UID");
                return false;
            }
            if(config.imageUID.equals(""))
            {
                System.out.println("Missing image UID");
                return false;
            }
            return true;
        }
        else // prepae app manual
        {
            System.out.println("Copyright (c) 2019 by Example Vendor\nVersion "+AnonymizerConfig.version);
            System.out.println("Manual:");
            System.out.println("----------------------------------------------------------------------");
            System.out.println("IMPORTANT");
            System.out.println("User is responsible for tag changes - assigned tag values and emty tags");
            System.out.println("are not validated by DICOM standart");
            System.out.println("----------------------------------------------------------------------");
            System.out.println("java -jar anonymizer.jar -in=<DICOM file path> -out=<Anonymized DICOM file path>" );
            System.out.println("\nOptional:");
            System.out.println("-stUID=<studyUID> - define new study uid, if empty - will generate");
            System.out.println("-ssUID=<seriesUID> - define new series uid, if empty - will generate");
            System.out.println("-imUID=<imageUID>  - define new image uid, if empty - will generate");
            System.out.println("-debug  - print debug information:tags assigments algorithm, modified tags");
            System.out.println("\nExample:");
            System.out.println("anonymizer.exe -in=\"c:\\file.dcm\" -out=\"c:\\file-anonimized.dcm\" -stUID=\"111\"  -ssUID=\"22\"");
            System.out.println("----------------------------------------------------------------------");
        }
        return false;
    }

    /**
     * Parse all input parameters and assign to config data
     * @param item - parameters line item
     * @param config - config data
     * @return boolean value true - item math comand line parameter pattern, false - item do not match pattern
     */
    private Boolean parseData(String item,AnonymizerConfig config)
    {
        // Matching uses contains and runs in this order, so the first pattern found anywhere in an
        // item wins. A repeated parameter overwrites the earlier value.
        if(item.contains("-in=")) 
        {
            config.path=cleanSting(item,"-in=");
            return true;
        }
        if(item.contains("-out=")) 
        {
            config.save=cleanSting(item,"-out=");
            return true;
        }
        if(item.contains("-stUID=")) 
        {
            config.studyUID=cleanSting(item,"-stUID=");
            return true;
        }
        if(item.contains("-ssUID=")) 
        {
            config.seriesUID=cleanSting(item,"-ssUID=");
            return true;
        }
        if(item.contains("-imUID=")) 
        {
            config.imageUID=cleanSting(item,"-imUID=");
            return true;
        }
        // -debug must match exactly, unlike the value parameters.
        if(item.equals("-debug"))
        {
            config.debug=true;
            return true;
        }
        return false;
    }

    /**
     * Removes from the parameter name and quotation marks
     * @param item - parameter name and value data
     * @param patern - parameter name
     * @return parameter value
     */
    private String cleanSting(String item,String patern)
    {
        // The item is assumed to start with the pattern, since the pattern's length is cut from
        // the front. One leading and one trailing double quote are each removed if present:
        // -in="a.dcm" gives a.dcm, and a lone quote gives an empty value.
        item=item.substring(patern.length());
        if(!item.isEmpty() && item.charAt(0)=='\"')
        	item=item.substring(1);
        if(!item.isEmpty() && item.charAt(item.length()-1)=='\"')
        	item=item.substring(0,item.length()-1);
        return item;
    }
}
