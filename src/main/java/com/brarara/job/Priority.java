package com.brarara.job;

/**
 * Priority levels for queued jobs; the job queue runs higher numbers first.
 */
public class Priority {
    public static int HIGH = 1000;
    public static int MID = 500;
    public static int LOW = 0;
}
