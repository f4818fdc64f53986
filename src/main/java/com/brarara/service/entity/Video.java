package com.brarara.service.entity;

/**
 * One video clip attached to an answer: the name it is uploaded under and its local file path. Answers are
 * stored as JSON, so the field names are the JSON keys.
 */
public class Video {

    private String name;

    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
