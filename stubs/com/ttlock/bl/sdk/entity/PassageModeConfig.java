// Stand-in for the lock SDK (not served here): a period in which the lock stays open.
package com.ttlock.bl.sdk.entity;

public class PassageModeConfig {
    /** 1: the days are days of the week; 2: days of the month. */
    public int modeType;
    /** The days, as a JSON array text. */
    public String repeatWeekOrDays;
    /** Minutes of the day. */
    public int startDate;
    public int endDate;
}
