/*
 * Turns server-format date strings into display strings in the gathering's time zone. The String
 * overload parses with the shared server format and passes the Date to the other overload, which
 * builds a new SimpleDateFormat with the stored zone on each call. On a parse failure it logs the
 * error and returns the input unchanged.
 */
package com.zenmebex.android.data.mappings;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GatheringDateFormatter {
	
	private final TimeZone timeZone;

	public GatheringDateFormatter(Gathering gathering) {
		this.timeZone = gathering.getTimeZone();
	}
	
	public String format(String inputDate, String outPattern) {
		try {
			Date parsed = DateFormats.getServerFormat().parse(inputDate);
			return format(parsed, outPattern);
		} catch (ParseException e) {
			Log.printStackTrace(e);
		}
		return inputDate;
	}

	public String format(Date date, String outPattern) {
		SimpleDateFormat f = new SimpleDateFormat(outPattern);
		f.setTimeZone(timeZone);
		return f.format(date);
	}

}
