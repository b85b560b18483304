package de.zenvarix.isbs.util.physics.timeseries;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *  <h2>Meßperiode</h2>
 *
 *  Eine Meßperiode ist durch einen Beginn (Zeitstempel) und
 *  eine Intervalllänge bestimmt.<p>
 *
 *
 */
public class Period {

    /**
     * Zeitstempel des Beginns
     *
     */
    public final Timestamp beginTS;

    /**
     * Länge zwischen zwei Intervallen in 
     * Stunden.
     * 
     */
    public final double deltaTime;

    public Period(Timestamp beginTS, double deltaTime) {
        this.beginTS = beginTS;
        this.deltaTime = deltaTime;
    }

    /**
     * Berechnet den Zeitstempel des Intervalls i mit i ∈0, ..., N - 1.<p>
     *
     * @param i ∈ {0, ..., N - 1}
     * @return
     */
    public Timestamp getTimestamp(int i) {
        // deltaTime may be fractional. The product is computed in double, and the cast truncates
        // toward zero. For deltaTime=0.25 and i=3 the offset is 2,700,000 ms.
        long l = (long)(beginTS.getTime()+MILLIS_PER_HOUR*i*deltaTime);
        return new Timestamp(l);
    }

    /**
     * Gibt den Anteil des Jahres zurück, der zum Zeitpunkt des Intervalls i
     * vergangen ist. Das Jahr wird dabei vom 1. Januar
     * bis zum 1. Januar des Folgejahres gerechnet.
     *
     * @param i
     * @return
     */
    public double getFractionalAmountOfYear(int i){
        long curMillis = (long)(i*deltaTime*MILLIS_PER_HOUR);

        // The calendar uses the default time zone, so year boundaries and the year itself follow
        // local time.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(beginTS.getTime()+curMillis);
        double absuluteMillis = cal.getTimeInMillis();
        int year = cal.get(Calendar.YEAR);

        long m0 = new GregorianCalendar(year,Calendar.JANUARY,1,0,0,0).getTimeInMillis();
        long m1 = new GregorianCalendar(year+1,Calendar.JANUARY,1,0,0,0).getTimeInMillis();

        // Year length comes from the calendar, so leap years count 366 days. The result lies in
        // [0,1).
        double C = 1.0/(m1-m0);

        return (absuluteMillis-m0)*C;
    }

    /**
     * 1 Stunde in Millisekunden
     *
     */
    private final static double MILLIS_PER_HOUR = 3600000.0;
}
