/*
 * Holds an answer's current and primeval JSON payloads, its video, audio and image lists, an
 * assignment id, a task name and a flag read by isImmediately. Each payload has separate object
 * and array slots filled by overloaded setters, and the getters return the object slot first, then
 * the array slot, else null. No setter clears the other slot, so the order of calls decides
 * nothing; only which slots are non-null matters.
 */
package com.brarara.service.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class AnswerV2
{
  private JsonObject dataJsonObject;

  private JsonArray dataJsonArray;

  private JsonArray primevalDataJsonArray;
  private JsonObject primevalDataJsonObject;

  private List<Video> videos;

  private List<Audio> audios;

  private List<Image> images;

  private long assignmentId;

  /**
   * Starts false, so an answer built without calling setImmediately reports false.
   */
  private boolean immediately=false;

  private String taskName;

  /**
   * Object slot wins over array slot; with neither set, the result is null rather than an empty
   * JSON value.
   */
  public JsonElement getData() {
    if (dataJsonObject != null)
      return dataJsonObject;
    if (dataJsonArray != null)
      return dataJsonArray;
    return null;
  }

  /**
   * Same object-then-array precedence as getData, applied to the primeval slots.
   */
  public JsonElement getPrimevalData() {
	  if (primevalDataJsonObject != null)
	      return primevalDataJsonObject;
	    if (primevalDataJsonArray != null)
	      return primevalDataJsonArray;
	    return null;
  }

  public void setData(JsonObject data) {
    this.dataJsonObject = data;
  }

  /**
   * Writes only the array slot, so any object set earlier still shadows this array in getData.
   */
  public void setData(JsonArray data) {
    this.dataJsonArray = data;
  }
  
  public void setPrimevalData(JsonObject data) {
	    this.primevalDataJsonObject = data;
	  }

  public void setPrimevalData(JsonArray data) {
	    this.primevalDataJsonArray = data;
	  }

  public List<Video> getVideos() {
    return videos;
  }

  public void setVideos(List<Video> videos) {
    this.videos = videos;
  }

  public List<Audio> getAudios() {
    return audios;
  }

  public void setAudios(List<Audio> audios) {
    this.audios = audios;
  }

  public List<Image> getImages() {
    return images;
  }

  public void setImages(List<Image> images) {
    this.images = images;
  }

  public long getAssignmentId() {
    return assignmentId;
  }

  public void setAssignmentId(long assignmentId) {
    this.assignmentId = assignmentId;
  }

  public String getTaskName() {
    return taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public boolean isImmediately() {
    return immediately;
  }

  public void setImmediately(boolean immediately) {
    this.immediately = immediately;
  }
}
