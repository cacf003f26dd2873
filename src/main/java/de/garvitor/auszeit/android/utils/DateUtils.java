package de.garvitor.auszeit.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers that classify the current device-local time for choosing which content to show.
 */
public class DateUtils {
	public final static int DAYTIME_DAY = 1;
	public final static int DAYTIME_MORNING = 0;
	public final static int DAYTIME_EVENING = 2;

	public final static String DAY_FORMAT = "yyyy-MM-dd";
	public final static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";


	/**
	 * parseToDate
	 *
	 * @param isoDate - the date string to parse
	 * @return the parsed Date, or null if parsing failed
	 */
	public static Date parseToDate(String isoDate) {
		Date date = null;
		// A new formatter is built per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat(DateUtils.DATE_FORMAT, Locale.GERMANY);

		// The literal 'Z' in the pattern is not parsed as a zone, so GMT must be set here or the
		// time shifts by the device offset.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			// Throws NullPointerException for a null input; unparsable text returns null instead.
			date = df.parse(isoDate);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return date;
	}

	/**
	 * Diese Funktion überprüft ob das Wochenende gelten soll
	 *
	 * @return Falls das Wochenende gelten soll wird KORREKT zurück gegeben ansonsten INKORREKT
	 */
	public static boolean isWeekend() {
		boolean returnValue = true;
		Calendar selectedDate = Calendar.getInstance();
		int day = selectedDate.get(Calendar.DAY_OF_WEEK);

		switch (day) {
			case Calendar.SUNDAY:
			case Calendar.SATURDAY:
				returnValue = true;
				break;
			case Calendar.FRIDAY: {
				int hour = selectedDate.get(Calendar.HOUR_OF_DAY);
				if (hour >= 22) {
					returnValue = true;
				} else {
					returnValue = false;
				}
			}
			break;
			case Calendar.MONDAY: {
				int hour = selectedDate.get(Calendar.HOUR_OF_DAY);
				if (hour < 6) {
					returnValue = true;
				} else {
					returnValue = false;
				}
			}
			break;
			default:
				returnValue = false;
				break;
		}
		return returnValue;
	}


	/**
	 * Only matches the exact dates listed; every other year returns false.
	 */
	public static boolean isHoliday() {
		boolean returnValue = false;
		ArrayList<String> holidays = new ArrayList<String>();

		// Moegliche Feiertage hinzufuegen
		holidays.add("2015-4-3");
		holidays.add("2015-4-5");
		// Ostermontag
		holidays.add("2015-4-6");
		//Tag der Arbeit
		holidays.add("2015-5-1");
		// Christi Himmelfahrt
		holidays.add("2015-5-14");
		// Pfingstmontag
		holidays.add("2015-5-25");
		// Tag der deutschen Einheit
		holidays.add("2015-10-3");
		// Reformationstag
		holidays.add("2015-10-31");
		// Buß- und Bettag
		holidays.add("2015-11-18");


		// Akutelles Datum ermitteln
		Calendar selectedDate = Calendar.getInstance();
		String strJahr = String.valueOf(selectedDate.get(Calendar.YEAR));
		String strMonat = String.valueOf(selectedDate.get(Calendar.MONTH) + 1);
		String strTag = String.valueOf(selectedDate.get(Calendar.DAY_OF_MONTH));
		// Month and day are not zero-padded, e.g. 3 April 2015 becomes "2015-4-3", so list entries
		// must use the same form.
		String strDate = strJahr + "-" + strMonat + "-" + strTag;


		if (holidays.contains(strDate)) {
			returnValue = true;
		}

		return returnValue;
	}


	/**
	 * Diese Funktion gibt die Artikel-Version, den Tagverlauf zurück
	 *
	 * @return Den aktuellen Tagverlauf zurück DAYTIME_MORNING / DAYTIME_DAY / DAYTIME_EVENING
	 */
	public static int getDayTime() {
		// Standard-Wert
		int dayTime = DateUtils.DAYTIME_DAY;

		// Zeit holen
		Calendar selectedDate = Calendar.getInstance();
		int hours = selectedDate.get(Calendar.HOUR_OF_DAY);

		// Mornings are 06:00–09:59, day 10:00–17:59, evening 18:00–05:59; the branches cover all
		// 24 hours.
		if (hours >= 6 && hours < 10) {
			dayTime = DAYTIME_MORNING;
		} else if (hours >= 10 && hours < 18) {
			dayTime = DAYTIME_DAY;
		} else if (hours >= 18 || hours < 6) {
			dayTime = DAYTIME_EVENING;
		}

		// Aktuellen Tagverlauf zurück geben
		return dayTime;
	}
}
