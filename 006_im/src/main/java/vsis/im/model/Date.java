package vsis.im.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Zum Speichern und Anzeigen von Daten.
 */
public class Date implements Serializable {

    /**
     * SerialVersionUID für serialisierbaren Objekten.
     */
    static final long serialVersionUID = 6360655534479615331L;

    /**
     * Der GregorianCalendar.
     */
    private GregorianCalendar gregorianCalendar = new GregorianCalendar();

    /**
     * Erzeugt ein Date Objekt anhand der System Zeit.
     */
    public Date() {
    }

    /**
     * Erzeugt ein Date Objekt, welches eine übergebene XML Zeit enthält
     * 
     * @param date
     *            String mit XML Datum
     */
    public Date(String date) {
        setDateTime(date);
    }

    /**
     * Setzt Jahr, Monat, Tag, Stunde, Minute und Sekunde über einen übergebenen
     * String.
     * 
     * @param date
     *            Datums-String im folgenden gewünschtem Format:
     *            2006-07-12T10:29:30
     */
    public void setDateTime(String date) {
        // Fields are read at the fixed offsets of yyyy-MM-ddTHH:mm:ss, e.g. "2006-07-12T10:29:30".
        // A shorter string throws StringIndexOutOfBoundsException. Anything after the seconds,
        // such as fractions or a time zone, ends up in substring(17) and makes parseInt throw
        // NumberFormatException. Milliseconds keep the value they had at construction.
        setYear(Integer.parseInt(date.substring(0, 4)));
        setMonth(Integer.parseInt(date.substring(5, 7)));
        setDay(Integer.parseInt(date.substring(8, 10)));
        setHour(Integer.parseInt(date.substring(11, 13)));
        setMinute(Integer.parseInt(date.substring(14, 16)));
        setSecond(Integer.parseInt(date.substring(17)));
    }

    /**
     * Setzt das Jahr vom Date-Objekt.
     * 
     * @param year
     *            Das Jahr.
     */
    public void setYear(int year) {
        gregorianCalendar.set(Calendar.YEAR, year);
    }

    /**
     * Holt das Jahr vom Date-Objekt.
     * 
     * @return Das Jahr.
     */
    public int getYear() {
        return gregorianCalendar.get(Calendar.YEAR);
    }

    /**
     * Setzt den Monat des Date-Objektes.
     * 
     * @param month
     *            Der Monat.
     */
    public void setMonth(int month) {
        // Calendar months are zero-based, so callers' 1..12 value is shifted down: 7 becomes
        // Calendar.JULY (6). The calendar is lenient, so 13 rolls over into January of the
        // following year.
        gregorianCalendar.set(Calendar.MONTH, month - 1);
    }

    /**
     * Holt den Monat des Date-Objektes.
     * 
     * @return Der Monat.
     */
    public int getMonth() {
        // Undoes the shift from setMonth and returns 1..12.
        return gregorianCalendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Setzt den Tag des Date-Objektes.
     * 
     * @param day
     *            Der Tag.
     */
    public void setDay(int day) {
        gregorianCalendar.set(Calendar.DATE, day);
    }

    /**
     * Holt den Tag des Date-Objektes.
     * 
     * @return Der Tag.
     */
    public int getDay() {
        return gregorianCalendar.get(Calendar.DATE);
    }

    /**
     * Setzt die Stunde.
     * 
     * @param hour
     *            Die Stunde.
     */
    public void setHour(int hour) {
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    /**
     * Holt die Stunde.
     * 
     * @return Die Stunde.
     */
    public int getHour() {
        return gregorianCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /*
     * Set/Get minute.
     */
    public void setMinute(int minute) {
        gregorianCalendar.set(Calendar.MINUTE, minute);
    }

    public int getMinute() {
        return gregorianCalendar.get(Calendar.MINUTE);
    }

    /*
     * Set/Get second.
     */
    public void setSecond(int second) {
        gregorianCalendar.set(Calendar.SECOND, second);
    }

    public int getSecond() {
        return gregorianCalendar.get(Calendar.SECOND);
    }

    /*
     * Liefert die gespeicherte Zeit als String im Format "Y-M-D h:m:s"
     */
    public String toString() {
        return toString("Y-M-D h:m:s");
    }

    /*
     * Liefert die gespeicherte Zeit als String; Y, M, D, h, m und s im Format
     * werden durch die entsprechenden Felder ersetzt
     */
    public String toString(String format) {
        String year = Integer.toString(getYear());
        String month = Integer.toString(getMonth());
        String day = Integer.toString(getDay());
        String hour = Integer.toString(getHour());
        String minute = Integer.toString(getMinute());
        String second = Integer.toString(getSecond());

        // Elemente evtl. mit einer führenden Zahl auffüllen
        if (year.length() == 1) {
            // Only single-digit years are padded: 5 becomes "0005", while 99 stays "99".
            year = "000" + year;
        }

        if (month.length() == 1) {
            month = "0" + month;
        }

        if (day.length() == 1) {
            day = "0" + day;
        }

        if (hour.length() == 1) {
            hour = "0" + hour;
        }

        if (minute.length() == 1) {
            minute = "0" + minute;
        }

        if (second.length() == 1) {
            second = "0" + second;
        }

        StringBuffer out = new StringBuffer();

        // Every Y, M, D, h, m and s in the format is replaced, and there is no escape, so these
        // letters cannot appear literally. Example: "D.M.Y" on 5 July 2006 gives "05.07.2006".
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);

            if (c == 'Y') {
                out.append(year);
            } else if (c == 'M') {
                out.append(month);
            } else if (c == 'D') {
                out.append(day);
            } else if (c == 'h') {
                out.append(hour);
            } else if (c == 'm') {
                out.append(minute);
            } else if (c == 's') {
                out.append(second);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Fuegt Tage hinzu.
     */
    public void addDays(int days) {
        // Negative values move backwards. Overflow carries into month and year, so adding 1 day to
        // 31 December gives 1 January.
        gregorianCalendar.add(Calendar.DATE, days);
    }

    /**
     * Fuegt Minuten hinzu.
     */
    public void addMinutes(int minutes) {
        gregorianCalendar.add(Calendar.MINUTE, minutes);
    }
}
