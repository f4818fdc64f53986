package com.brarara.service.task.event;

import com.brarara.service.entity.AnswerV2;

/**
 * Posted on the EventBus while the files of one answer are uploaded. percentage counts files
 * (file 2 of 5 gives 40); scale is the ready-made label "current/total(sent/size)". The sizes are
 * in bytes: currentSize of totalSize for the file being sent, uploadedSize of allFileTotalSize for
 * the files already sent in this submission.
 */
public class SubmitProgressEvent {

    private AnswerV2 answer;

    private int percentage;

    private String scale;

    private long totalFile;

    private long currentFile;

    private long totalSize;

    private long currentSize;

    private long allFileTotalSize;

    private long uploadedSize;

    /**
     * Path of the file being sent.
     */
    private String fileName;

    public SubmitProgressEvent(AnswerV2 answer, int percentage, String scale) {
        this.answer = answer;
        this.percentage = percentage;
        this.scale = scale;
    }

    public AnswerV2 getAnswer() {
        return answer;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getScale() {
        return scale;
    }

    public long getTotalFile() {
        return totalFile;
    }

    public void setTotalFile(long totalFile) {
        this.totalFile = totalFile;
    }

    public long getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(long currentFile) {
        this.currentFile = currentFile;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getAllFileTotalSize() {
        return allFileTotalSize;
    }

    public void setAllFileTotalSize(long allFileTotalSize) {
        this.allFileTotalSize = allFileTotalSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
