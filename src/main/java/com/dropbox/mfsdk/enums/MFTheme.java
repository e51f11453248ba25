/*
 * Names four UI themes; string() turns each constant into its text form for comparison with theme
 * settings held as strings.
 */
package com.dropbox.mfsdk.enums;

public enum MFTheme
{


	/*
	 * 	正常主题UI
	 * */
	
	
	imf,
	
	/*
	 * 爱消除UI
	 * 
	 */
	
	hms,
	
	lky,
	
	emt;


	 /**
	  * Returns the constant's own name, so lky gives "lky". The default branch would leave "", but
	  * every constant has its own case.
	  */
	 public  String string() 
	 {    
		    String str = "";
	        switch (this)
	        {

	         	
	            case imf:
	                str = "imf" ;
	                break;
	            case hms:
	                str = "hms";
	                break;

		   	     case lky:
				     str = "lky";
				     break;

			 	 case emt:
				 	str = "emt";
				 	break;

	         	default:
	                break;
	        }
	        return str ; 
	    }
}
