package com.jaltatia.common.logging.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/***
 * This class is responsible for converting the LogMsg parameters into a space separated parameter string.
 * 
 * Date: 
 * Value will be encoded in the following format: 
 * @yyyy-MM-dd/HH:mm:ss.SSS
 * 
 * Number:
 * values containing a decimal point are encoded with the pattern #.###E0, others as integers without grouping.
 *                
 * String:
 * value shall be encased in double quotes, embedded backslashes and quotes preceded by a backslash literal: \" 
 * 
 * ResourceKey:
 * the key value is written as is.
 */
public class ParameterCoder{

	/**
	 * Encodes a list of parameters into a single string, each parameter followed by a space.
	 * Parameters of other types than ResourceKey, Date, Number and String are written as an empty value.
	 */
	public static String decodeParameters(Object[] aParameterList){
		// Example: ("/var", 95) gives "\"/var\" 95 " with a trailing space; null or empty input
		// gives "".
		String resourceMsg = "";
		if(aParameterList != null){
			for (int i = 0; i < aParameterList.length; i++){
				if(aParameterList[i] instanceof ResourceKey){
					resourceMsg = resourceMsg + ((ResourceKey)aParameterList[i]).getValue();
				}	
				else if ((aParameterList[i]) instanceof Date){
					SimpleDateFormat formatter = new SimpleDateFormat("@yyyy-MM-dd/HH:mm:ss.SSS");
					String dateStr = formatter.format((Date)aParameterList[i]);
					if (dateStr != null)
						resourceMsg = resourceMsg + dateStr;
				}
				else if (aParameterList[i] instanceof Number){
					// Decimals use ROOT symbols, so 95.5 is "9.55E1" in every default locale.
					if (((aParameterList[i]).toString()).contains(".")){
						DecimalFormat df = new DecimalFormat();
						df.setGroupingUsed(false);
						df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
						df.applyPattern("#.###E0");
						resourceMsg = resourceMsg + df.format(aParameterList[i]);
					}
					else{
						NumberFormat nf = NumberFormat.getInstance();
						nf.setGroupingUsed(false);
						resourceMsg = resourceMsg + Long.valueOf(nf.format(aParameterList[i]));
					}
				}
				// Some manipulation done on string for escaping double quotes
				else if(aParameterList[i] instanceof String){
					// Backslashes are doubled before quotes are escaped; the other order would
					// double the backslash added for a quote. Example: a"b\ becomes "a\"b\\".
					String temp = ((String)aParameterList[i]).replace("\\", "\\\\");
					resourceMsg = resourceMsg + '\"' + temp.replace( "\"", "\\\"" )  + '\"';
				}	
				// The space is appended for every element, so an unsupported type or null shows up
				// as an empty value between spaces.
				resourceMsg = resourceMsg + ' ';
			}		
		}	
		
		return resourceMsg;
	}

}
