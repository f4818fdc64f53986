/*
 * Holds one answer's payload in two JSON forms, the current data and a primeval copy, together
 * with video, audio and image lists and an assignment id. Each payload has an object slot and an
 * array slot filled by overloaded setters, and its getter returns the object slot first, then the
 * array slot, else null.
 */
package com.brarara.service.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class Answer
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
   * Returns the object form when set, otherwise the array form, otherwise null; if both setters
   * were called, the array stays stored but is never returned here.
   */
  public JsonElement getData() {
    if (dataJsonObject != null)
      return dataJsonObject;
    if (dataJsonArray != null)
      return dataJsonArray;
    return null;
  }

  /**
   * Same precedence as getData, applied to the primeval slots: object first, then array, else
   * null.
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
   * Fills only the array slot and leaves an earlier object value in place, and that object value
   * still wins in getData.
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
}
