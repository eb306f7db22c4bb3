/*
 * Converts metric readings for display. They stay unchanged when mUnits is true and are converted
 * to imperial otherwise; the i methods return numbers and the cnv methods return formatted
 * strings.
 */
package no.ob.common.util;

/**
 *  Conversions to imperial
 */
public class Units {
    private boolean mUnits;  // true = metric

    public Units(boolean units) {
        mUnits = units;
    }

    public boolean unit() {
        return mUnits;
    }

    public void unit(boolean metric) { mUnits = metric; }

    public float iTemp(float temp) {
        return mUnits ? temp : temp * 9f / 5f + 32f;
    }

    public String cnvTemp(float temp) {
        // Float.MIN_VALUE is matched exactly as a no-value marker and shown as "-". In imperial
        // mode, 20 prints "68.0F" (20 * 9 / 5 + 32).
        if (temp == Float.MIN_VALUE) return "-";
        return  mUnits?String.format("%2.1fC", temp):String.format("%2.1fF", temp * 9f / 5f + 32f);
    }

    public float iMeter(float m) {
        return !mUnits ? m * 3.281f : m;
    }

    public String cnvMeter(float m) {
        if (m == Float.MIN_VALUE) return "-";
        return mUnits ? String.format("%4.1fm", m) : String.format("%4.1fft", m * 3.28084f);
    }

    public float iKm(float km) {
        return mUnits?km:km*0.6214f;
    }

    public String cnvKM(float km){
        if (km == Float.MIN_VALUE) return "-";
        return mUnits?String.format("%3.3fkm",km):String.format("%3.3fmi",km*0.6213712f);
    }

    public String cnvSpeed(float mps) {
        if (mps == Float.MIN_VALUE) return "-";
        // For 10 m/s, metric mode shows "36.0km/h" (times 3.6) and imperial mode shows "22.4mph"
        // (divided by 0.44704).
        return mUnits?String.format("%3.1fkm/h",mps*3.6):String.format("%3.1fmph",mps / 0.44704f);
    }

    public float iKPa(float kPa) {
        return !mUnits ? kPa * 0.145f : kPa;
    }
}
