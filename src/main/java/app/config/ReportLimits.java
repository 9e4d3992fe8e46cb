/*
 * Holds two report limits, a time window and a count, with accessors and a toString.
 */
package app.config;

public class ReportLimits {

    /**
     * 2 × 3600 × 1000 = 7,200,000, which is two hours in milliseconds. As an int, this field can
     * hold at most about 24.8 days' worth of milliseconds.
     */
    public int limitTime = 2 * 3600 * 1000;
    public int limitCount = 0;

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    @Override
    public String toString() {
        // The printed label is Profile, not the class name.
        return "Profile{" +
                "limitTime=" + limitTime +
                ", limitCount=" + limitCount +
                '}';
    }
}
