/*
 * Plain holder of an assignment's status code and display texts; the text fields start empty while
 * the color starts null.
 */
package com.brarara.service.entity;

/**
 * Assignment status and display text details
 */
public class StatusDesc {

    public String assignmentStatusText = "";

    public String assignmentStatusColor = null;

    public String buttonText = "";

    public String multiSubmitButtonText = "";

    public String assignmentStatusMsg = "";

    public int assignmentStatus;
}
