/*
 * Turns dates into display text for the UI. Relative ages become minutes, hours or days with
 * localized unit strings. Absolute times are shown as time-only for today, prefixed for yesterday,
 * or as a full short date-time otherwise. A null date always yields an empty string. The
 * hour-range method builds both ends of the range with the date formatter.
 */
package de.welnelin.niklas.locator.loc.util;

import android.annotation.SuppressLint;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

import java.text.DateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public final class DateUtils {

	private DateUtils() {
		super();
	}

	/**
	 * Liefert einen Text, wie lange der Zeitpunkt zurückliegt (in Minuten,
	 * Stunden oder Tagen)
	 * 
	 */
	public static String buildBeforeTimeDurationText(final Date beforeTimeInTime) {
		
		final String beforeTime;
		if (beforeTimeInTime == null) {
			beforeTime = "";
		} else {
			// A date in the future gives a negative difference. That difference lands in the
			// minutes branch, where integer division truncates toward zero, so up to a minute
			// ahead still shows as one minute.
			final Date now = new Date();
			final long timeSinceIt = now.getTime()
					- beforeTimeInTime.getTime();
			
			// Weniger als eine Stunde vergangen
			if (timeSinceIt < 1000 * 60 * 60) {
				long minutes = timeSinceIt
						/ (1000 * 60);
				// Less than a full minute, e.g. 59,000 ms, would show "0", so it is rounded up to
				// the singular one-minute text.
				if (minutes == 0) {
					minutes = 1;
				}
				final String minOrMins = minutes == 1 ? LocalizedStrings
						.getLocalizedString(R.string.DateUtils_4)
						: minutes
								+ LocalizedStrings
										.getLocalizedString(R.string.DateUtils_5);
								
				beforeTime = minOrMins;
				
			} else if (timeSinceIt < 1000 * 60 * 60 * 24) {
				// Integer division rounds down, e.g. 90 minutes (5,400,000 ms) gives 1 and the
				// singular hour text.
				long houres = timeSinceIt / (1000 * 60 * 60);
				
				final String houreOrHoures = houres == 1 ? LocalizedStrings
						.getLocalizedString(R.string.DateUtils_6)
						: houres
								+ LocalizedStrings
										.getLocalizedString(R.string.DateUtils_7);
				beforeTime = houreOrHoures;
										
			} else {
				// 86,400,000 ms per day fits in an int, so the product does not overflow.
				long days = timeSinceIt / (1000 * 60 * 60 * 24);
				final String dayOrDays = days == 1 ? LocalizedStrings
						.getLocalizedString(R.string.DateUtils_8)
						: days + LocalizedStrings.getLocalizedString(R.string.DateUtils_9);
				beforeTime = dayOrDays;
			}
		}

		return beforeTime;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String buildUserFriendlyDateText(
			final Date dateToStringifyNullable) {
		
		final String dateToBuild;
		if (dateToStringifyNullable == null) {
			dateToBuild = "";
		} else {
			final DateTime startOfYesterday = DateTime
					.now()
					.minusDays(1)
					.withTimeAtStartOfDay()
					.toDateTime();
			
			final DateTime startOfToday = DateTime
					.now()
					.withTimeAtStartOfDay()
					.toDateTime();

			// Truncating all three values to midnight in the default zone makes equals() a
			// same-calendar-day test. Any day other than yesterday or today, including future
			// days, falls to the full date-time format.
			final DateTime dateToCheckDateTime = new DateTime(
					dateToStringifyNullable).withTimeAtStartOfDay();

			if (dateToCheckDateTime.equals(startOfYesterday)) {
				dateToBuild = LocalizedStrings
						.getLocalizedString(R.string.gestern_)
						+ DateFormat.getTimeInstance(DateFormat.SHORT).format(
								dateToStringifyNullable);
			} else if (dateToCheckDateTime.equals(startOfToday)) {
				dateToBuild = DateFormat.getTimeInstance(DateFormat.SHORT)
						.format(dateToStringifyNullable);
			} else {
				dateToBuild = DateFormat
						.getDateTimeInstance(
								DateFormat.SHORT,
								DateFormat.SHORT)
						.format(dateToStringifyNullable);
			}
		}
		return dateToBuild;
	}

	/**
	 * hourToFormat must be 0..23, or the LocalTime constructor throws. For 14 the range is today
	 * 14:00 to 14:59:59. Both ends are today, so each is rendered as a short time only.
	 */
	public static String buildUserFriendlyHourToNextHourText(
			final int hourToFormat) {
		
		// Local times, so that an hour the clock skips today is still shown (moved forward by toDate)
		final LocalDateTime toStringifyFrom = LocalDate.now()
				.toLocalDateTime(new LocalTime(hourToFormat, 0));
		final LocalDateTime toStringifyUntil = toStringifyFrom
				.withMinuteOfHour(59)
				.withSecondOfMinute(59);
		
		final String from = buildUserFriendlyDateText(toStringifyFrom.toDate());
		final String until = buildUserFriendlyDateText(toStringifyUntil.toDate());
		return from + " - " + until;
	}
}
