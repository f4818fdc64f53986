package com.brarara.service.task.event;

import com.brarara.service.entity.AnswerV2;

/**
 * Posted on the EventBus when the upload of one answer has ended, successfully or not. A cancelled
 * upload posts a CancelEvent instead.
 */
public class SubmitCompletedEvent {

    public enum Type {
        SUCCESS, FAIL
    }

    private AnswerV2 answer;

    private Type type;

    /**
     * The server's error text for FAIL, "" for SUCCESS.
     */
    private String message;

    public SubmitCompletedEvent(AnswerV2 answer, Type type, String message) {
        this.answer = answer;
        this.type = type;
        this.message = message;
    }

    public AnswerV2 getAnswer() {
        return answer;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
