package org.selnetia.utils;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Classe utilitaire pour vérifier la validité de date.
 * Une date mise a vide ne provoque pas d'erreur.
 * 
 */
public class DateChecker {

	static Logger logger = Logger.getLogger(DateChecker.class);
	
	/**
	 * Vérifie si la date actuelle est entre date1 et date2
	 * @param strbegin date1 au format dd/mm/yyyy
	 * @param strend date2 au format dd/mm/yyyy
	 * @return true ou false
	 */
	public static boolean checkDate(String strbegin,String strend)
	{
		// now is taken once, so both bounds compare against the same instant.
		Date now=new Date();
		Date begin=parseDate(strbegin);
		Date end=parseDate(strend);
	
		// An empty or unparseable bound counts as absent, and with both absent the result is true.
		// Comparisons are strict, so now equal to a bound fails.
		boolean result=true;

		if (begin!=null && end!=null) {
			result=begin.before(now) && end.after(now);
			logger.debug( "begin date :"+begin.toGMTString()+"\nend date :"+end.toGMTString());
		}
		else
			if (begin!=null) {
				result=begin.before(now);
				logger.debug( "begin date :"+begin.toGMTString());
			}
			else
				if (end!=null) {
					result=end.after(now);
					logger.debug( "end date :"+end.toGMTString());
				}

		return result;
	}

	/**
	 * Renvoi une date à partir d'une string au format 
	 * JJ/MM/yyyy
	 * @param aDate chaine de caractère
	 * @return une date ou null
	 */
	public static Date parseDate(String aDate) {

		// A null argument throws NullPointerException here. Only "" returns null without logging.
		if (aDate.equals(""))
			return null;

		Date result=null;
		// vérification du format
		try {
			String day = aDate.substring(0, aDate.indexOf('/'));
			String monthyear = aDate.substring(aDate.indexOf('/') + 1);
			String month = monthyear.substring(0, monthyear.indexOf('/'));
			// Input with fewer than two slashes throws and yields null. Date's constructor is
			// lenient, so day 31 in a 30-day month rolls into the next month.
			String year = aDate.substring(aDate.lastIndexOf('/') + 1);

			logger.debug( "for "+aDate+" [day : "+ day +"\tmonth : "+ month +"\tyear : "+ year +"]");
			result = new Date(Integer.parseInt(year) - 1900, Integer
					.parseInt(month) - 1, Integer.parseInt(day));
		} catch (Exception e) {
			logger.error( "bad date format(dd/mm/yyyy) :"+aDate);
		}

		return result;
	}

}
