package de.undercouch.bson4jackson.types;

/**
 * Represents a BSON timestamp type
 */
public class Timestamp {
    /**
     * Instances are immutable: both fields are final and set only in the constructor.
     */
    protected final int _inc;
    protected final int _time;

    /**
     * Creates a timestamp
     * @param time the time
     * @param inc the increment
     */
    public Timestamp(int time, int inc){
        _inc = inc;
        _time = time;
    }

    /**
     * @return increment
     */
    public int getInc() {
        return _inc;
    }

    /**
     * @return time
     */
    public int getTime() {
        return _time;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof Timestamp){
            Timestamp ts = (Timestamp) obj;
            return _inc == ts._inc && _time == ts._time;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = prime + _inc;
        // Mixes the same two fields equals compares, so equal timestamps hash alike; inc 1, time 2
        // gives 31*(31+1)+2 = 994.
        return prime*result + _time;
    }
}
