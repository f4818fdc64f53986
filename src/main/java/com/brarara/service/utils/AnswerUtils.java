/*
 * Turns a JSON answer into an AnswerV2 with lists of the media it references, and rewrites media
 * URLs inside such JSON in place. Two layouts are handled. In a JsonObject, the search is
 * recursive: any object holding a given key yields one entry, named after the chain of keys plus
 * an array index. In a JsonArray, each item is read by its integer "type", and its "value" or
 * "image" fields hold paths. buildAnswer keeps a Gson copy of the input beside the live data, and
 * the replace methods change the element they are given, comparing paths by exact string equality.
 */
package com.brarara.service.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.Audio;
import com.brarara.service.entity.Image;
import com.brarara.service.entity.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AnswerUtils {

    /**
     * Fills images, audios and videos from the same object by searching it for "imagePath",
     * "audioPath" and "videoPath". The audio and video searches reuse getImages and then copy each
     * name and path across. The answer holds data itself plus a separate copy, so later edits to
     * data leave the copy as it was.
     */
    public static AnswerV2 buildAnswer(JsonObject data, long assignmentId) {

        JsonObject jcp = cloneThroughJson(data);
        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(assignmentId);
        List<Image> images = getImages(data, "imagePath");
        answer.setImages(images);
        answer.setAudios(getAudios(getImages(data, "audioPath")));
        answer.setVideos(getVideos(getImages(data, "videoPath")));
        answer.setData(data);
        answer.setPrimevalData(jcp);
        answer.setImmediately(false);
        return answer;
    }

    /**
     * Copies each image's name and path into an Audio, keeping the order; an empty list gives an
     * empty list.
     */
    private static List<Audio> getAudios(List<Image> images) {
        List<Audio> audios = new ArrayList<>();
        for (Image img : images) {
            Audio audio = new Audio();
            audio.setName(img.getName());
            audio.setPath(img.getPath());
            audios.add(audio);
        }
        return audios;
    }

    /**
     * Same copy as getAudios, but into Video objects.
     */
    private static List<Video> getVideos(List<Image> images) {
        List<Video> audios = new ArrayList<>();
        for (Image img : images) {
            Video audio = new Video();
            audio.setName(img.getName());
            audio.setPath(img.getPath());
            audios.add(audio);
        }
        return audios;
    }


    /**
     * For the array layout only videos are extracted, from items of type 21; images, audios and
     * the immediately flag are not set here.
     */
    public static AnswerV2 buildAnswer(JsonArray data, long assignmentId) {

        JsonArray js = cloneThroughJson(data);

        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(assignmentId);
        answer.setVideos(getVideos(data));
        answer.setData(data);
        answer.setPrimevalData(js);
        return answer;
    }

    /**
     * Reads every element as an item with integer "sequence" and "type". Each entry of a type 49
     * item's "value" becomes an image named sequence_j, so sequence 3 with two entries gives "3_0"
     * and "3_1". Paths are added even when empty, and other types add nothing.
     */
    public static List<Image> getImages(JsonArray data) {
        List<Image> list = new ArrayList<>();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            JsonObject jo = JsonUtils.jsonElementToJsonObject(data.get(i));
            int sequence = JsonUtils.jsonElementToInteger(jo.get("sequence"));
            int type = JsonUtils.jsonElementToInteger(jo.get("type"));
            // type 49 holds a list of items with an "image" entry
            if (49 == type) {
                JsonArray value = JsonUtil.jsonElementToArray(jo.get("value"));
                if (null != value) {
                    for (int j = 0; j < value.size(); j++) {

                        // getAsJsonObject throws IllegalStateException if an entry of value is not
                        // a JSON object.
                        JsonObject item = value.get(j).getAsJsonObject();
                        String name = sequence + "_" + j;
                        String path = JsonUtil.jsonElementToString(item.get("image"));

                        Image img = new Image();
                        img.setName(name);
                        img.setPath(path);
                        list.add(img);
                    }
                }
            }

        }
        return list;
    }

    /**
     * Starts from a fresh list; the search itself is in the three-argument form.
     */
    public static List<Image> getImages(JsonObject data, String imgKey) {
        return getImages(data, null, imgKey);
    }

    /**
     * Only this object's direct entries are visited here: primitives are skipped, and each object
     * or array value is searched with its key as the name prefix. Results are appended to list,
     * which is created when null and then returned, so one list can gather several searches.
     */
    public static List<Image> getImages(JsonObject data, List<Image> list, String imgKey) {
        if (null == list) {
            list = new ArrayList<>();
        }
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            JsonElement je = entry.getValue();
            String key = entry.getKey();
            if (je instanceof JsonObject) {
                JsonObject jon = (JsonObject) je;
                getImagePath(key, 0, jon, list, imgKey);
            } else if (je instanceof JsonArray) {
                JsonArray joa = (JsonArray) je;
                getImagePath(key, joa, list, imgKey);
            }
        }
        return list;
    }

    /**
     * An object that has imgKey is a leaf: it adds "name_index" when the path is non-empty, and
     * its children are not searched. Otherwise each child object or array is searched with "_key"
     * appended to the name, and child objects get index 0. Example: for top-level key "q1" holding
     * {"pic":{"imagePath":"x"}}, the image is named "q1_pic_0".
     */
    public static void getImagePath(String name, int index, JsonObject jon, List<Image> list, String imgKey) {

        if (jon.has(imgKey)) {
            String path = JsonUtil.jsonElementToString(jon.get(imgKey));
            String reName = name + "_" + index;
            if (!StringUtils.isEmpty(path)) {
                Image image = new Image();
                image.setName(reName);
                image.setPath(path);
                list.add(image);
            }
        } else {
            for (Object entry : jon.entrySet()) {
                JsonElement je = ((Map.Entry<String, JsonElement>) entry).getValue();
                if (je instanceof JsonObject) {
                    JsonObject jon2 = (JsonObject) je;
                    getImagePath(name + "_" + ((Map.Entry<String, JsonElement>) entry).getKey(), 0, jon2, list, imgKey);
                } else if (je instanceof JsonArray) {
                    JsonArray joa = (JsonArray) je;
                    getImagePath(name + "_" + ((Map.Entry<String, JsonElement>) entry).getKey(), joa, list, imgKey);
                }
            }
        }
    }

    /**
     * Elements keep their position as index, and primitives are counted too, so in ["a",
     * {"imagePath":"p"}] under "photos" the image is "photos_1". A nested array is searched under
     * the same name with its own count from 0, so its names can match those of the outer array.
     */
    public static void getImagePath(String name, JsonArray joa, List<Image> list, String imgKey) {

        int index = 0;
        for (JsonElement je : joa) {
            if (je instanceof JsonObject) {
                JsonObject jon = (JsonObject) je;
                getImagePath(name, index, jon, list, imgKey);
            }
            if (je instanceof JsonArray) {
                JsonArray joa2 = (JsonArray) je;
                getImagePath(name, joa2, list, imgKey);
            }
            index++;
        }
    }


    /**
     * Mirrors getImagePath. An object holding imgKey has that value set to newStr only when it is
     * non-empty and exactly equals oldStr, and nothing below it is visited. Other objects pass the
     * search on to their object and array children. The object is changed in place.
     */
    public static void replaceImagePath(String oldStr, String newStr, JsonObject data, String imgKey) {

        if (data.has(imgKey)) {
            String path = JsonUtil.jsonElementToString(data.get(imgKey));
            if (!StringUtils.isEmpty(path)) {
                if (path.equals(oldStr)) {
                    data.addProperty(imgKey, newStr);
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                JsonElement je = entry.getValue();
                if (je instanceof JsonObject) {
                    replaceImagePath(oldStr, newStr, (JsonObject) je, imgKey);
                } else if (je instanceof JsonArray) {
                    replaceImagePath(oldStr, newStr, (JsonArray) je, imgKey);
                }
            }
        }
    }

    /**
     * Each object or nested array element is searched; primitive elements are left alone.
     */
    public static void replaceImagePath(String oldStr, String newStr, JsonArray joa, String imgKey) {
        for (JsonElement je : joa) {
            if (je instanceof JsonObject) {
                replaceImagePath(oldStr, newStr, (JsonObject) je, imgKey);
            }
            if (je instanceof JsonArray) {
                replaceImagePath(oldStr, newStr, (JsonArray) je, imgKey);
            }
        }
    }

    /**
     * For an object, each top-level object or array value is searched with replaceImagePath, so an
     * imgKey stored directly on data itself is not checked. For an array, imgKey is not used: the
     * fixed "image" field is matched, both on each entry of a type 49 item's value and on the item
     * itself for types 31, 39 and 33. The same element is returned after the in-place changes.
     */
    public static JsonElement replaceImageUrl(JsonElement data, String oldStr, String newStr, String imgKey) {

        if (data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                JsonElement je = entry.getValue();
                if (je instanceof JsonArray) {
                    replaceImagePath(oldStr, newStr, (JsonArray) je, imgKey);
                } else if (je instanceof JsonObject) {
                    replaceImagePath(oldStr, newStr, (JsonObject) je, imgKey);
                }
            }
        } else if (data instanceof JsonArray) {
            JsonArray justItemArray = data.getAsJsonArray();
            int size = justItemArray.size();
            for (int i = 0; i < size; i++) {
                JsonObject jo = JsonUtils.jsonElementToJsonObject(justItemArray.get(i));
                int sequence = JsonUtils.jsonElementToInteger(jo.get("sequence"));
                int type = JsonUtils.jsonElementToInteger(jo.get("type"));
                if (49 == type) {
                    JsonArray value = JsonUtil.jsonElementToArray(jo.get("value"));
                    if (null != value) {
                        for (int j = 0; j < value.size(); j++) {

                            JsonObject item = value.get(j).getAsJsonObject();
                            String path = JsonUtil.jsonElementToString(item.get("image"));

                            if (!StringUtils.isEmpty(path)) {
                                if (path.equals(oldStr)) {
                                    item.addProperty("image", newStr);
                                }
                            }
                        }
                    }
                } else if (31 == type || 39 == type || 33 == type) {
                    // these types carry a single "image" entry on the item itself
                    String path = JsonUtil.jsonElementToString(jo.get("image"));
                    if (!StringUtils.isEmpty(path)) {
                        if (path.equals(oldStr)) {
                            jo.addProperty("image", newStr);
                        }
                    }
                }
            }
        }

        return data;
    }

    /**
     * Looks one level down: within each top-level array of data, object elements whose "file"
     * equals oldStr get newStr. Only a JsonObject is searched; an array comes back as given.
     */
    public static JsonElement replaceAudioUrl(JsonElement data, String oldStr, String newStr) {

        if (data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                JsonElement je = entry.getValue();
                if (je instanceof JsonArray) {
                    JsonArray ja = (JsonArray) je;
                    for (JsonElement item : ja) {
                        if (item instanceof JsonObject) {
                            JsonObject jjo = item.getAsJsonObject();
                            String ss = JsonUtil.jsonElementToString(jjo.get("file"));
                            if (!StringUtils.isEmpty(ss)) {
                                if (ss.equals(oldStr)) {
                                    jjo.addProperty("file", newStr);
                                }
                            }
                        }
                    }
                }
            }
        } else if (data instanceof JsonArray) {

        }
        return data;
    }

    /**
     * In the object layout, object elements of top-level arrays have "videoPath" replaced on an
     * exact match. In the array layout, type 21 items have "value" replaced, which is the field
     * getVideos(JsonArray) reads.
     */
    public static JsonElement replaceVideoUrl(JsonElement data, String oldStr, String newStr) {

        if (data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                JsonElement je = entry.getValue();
                if (je instanceof JsonArray) {
                    JsonArray ja = (JsonArray) je;
                    for (JsonElement item : ja) {
                        if (item instanceof JsonObject) {
                            JsonObject jjo = item.getAsJsonObject();
                            String ss = JsonUtil.jsonElementToString(jjo.get("videoPath"));
                            if (!StringUtils.isEmpty(ss)) {
                                if (ss.equals(oldStr)) {
                                    jjo.addProperty("videoPath", newStr);
                                }
                            }
                        }
                    }
                }
            }
        } else if (data instanceof JsonArray) {
            JsonArray justItemArray = data.getAsJsonArray();
            int size = justItemArray.size();
            for (int i = 0; i < size; i++) {
                JsonObject jo = JsonUtils.jsonElementToJsonObject(justItemArray.get(i));
                int sequence = JsonUtils.jsonElementToInteger(jo.get("sequence"));
                int type = JsonUtils.jsonElementToInteger(jo.get("type"));
                // type 21 keeps the video path in "value"
                if (21 == type) {
                    String value = JsonUtil.jsonElementToString(jo.get("value"));
                    if (!StringUtils.isEmpty(value) && value.equals(oldStr)) {
                        jo.addProperty("value", newStr);
                    }
                }

            }
        }
        return data;
    }

    /**
     * The "audios" array lists key names, and each named key holds an array of objects whose
     * "file" becomes an audio named key_j. Example:
     * {"audios":["rec"],"rec":[{"file":"a"},{"file":"b"}]} gives "rec_0" and "rec_1". Empty paths
     * are kept.
     */
    public static List<Audio> getAudios(JsonObject data) {
        List<Audio> list = new ArrayList<>();
        JsonArray audios = JsonUtil.jsonElementToArray(data.get("audios"));
        int size = audios.size();
        for (int i = 0; i < size; i++) {
            String key = JsonUtil.jsonElementToString(audios.get(i));
            JsonArray value = JsonUtil.jsonElementToArray(data.get(key));
            int s = value.size();
            for (int j = 0; j < s; j++) {

                JsonObject j1 = JsonUtil.jsonElementToJsonObject(value.get(j));
                String path = JsonUtil.jsonElementToString(j1.get("file"));
                String name = key + "_" + j;
                Audio audio = new Audio();
                audio.setName(name);
                audio.setPath(path);
                list.add(audio);
            }

        }
        return list;
    }

    /**
     * Each type 21 item with a non-empty "value" gives exactly one video named sequence_0, so
     * sequence 5 yields "5_0".
     */
    public static List<Video> getVideos(JsonArray data) {
        List<Video> list = new ArrayList<>();

        int size = data.size();
        for (int i = 0; i < size; i++) {
            JsonObject jo = JsonUtils.jsonElementToJsonObject(data.get(i));
            int sequence = JsonUtils.jsonElementToInteger(jo.get("sequence"));
            int type = JsonUtils.jsonElementToInteger(jo.get("type"));
            if (21 == type) {
                String value = JsonUtil.jsonElementToString(jo.get("value"));
                if (!StringUtils.isEmpty(value)) {
                    String name = sequence + "_" + 0;

                    Video vom = new Video();
                    vom.setName(name);
                    vom.setPath(value);
                    list.add(vom);
                }
            }

        }
        return list;
    }

    /**
     * Same lookup as getAudios(JsonObject), but the key names come from "videos"; paths are still
     * read from "file".
     */
    public static List<Video> getVideos(JsonObject data) {
        List<Video> list = new ArrayList<>();
        JsonArray audios = JsonUtil.jsonElementToArray(data.get("videos"));
        int size = audios.size();
        for (int i = 0; i < size; i++) {
            String key = JsonUtil.jsonElementToString(audios.get(i));
            JsonArray value = JsonUtil.jsonElementToArray(data.get(key));
            int s = value.size();
            for (int j = 0; j < s; j++) {

                JsonObject j1 = JsonUtil.jsonElementToJsonObject(value.get(j));
                String path = JsonUtil.jsonElementToString(j1.get("file"));
                String name = key + "_" + j;
                Video video = new Video();
                video.setName(name);
                video.setPath(path);
                list.add(video);
            }

        }
        return list;
    }

    /**
     * For each key listed under "photos", every object in that key's array gets "imagePath" set to
     * "" and loses "thumbnail"; data is changed in place and returned. Because getImagePath skips
     * empty paths, a later search for "imagePath" no longer lists these entries.
     */
    public static JsonObject reduceAnswer(JsonObject data) {
        JsonArray photos = JsonUtil.jsonElementToArray(data.get("photos"));
        int arraySize = photos.size();
        for (int index = 0; index < arraySize; index++) {
            JsonArray imagesData = JsonUtil.jsonElementToArray(data.get(JsonUtil.jsonElementToString(photos.get(index))));
            int imgSize = imagesData.size();
            for (int j = 0; j < imgSize; j++) {
                JsonObject img = JsonUtil.jsonElementToJsonObject(imagesData.get(j));
                img.addProperty("imagePath", "");
                img.remove("thumbnail");
            }

        }
        return data;
    }


    /**
     * Makes a deep copy by serializing with a default Gson and parsing back into the runtime class
     * of t, so a JsonObject gives a new tree with no shared nodes. t must not be null, because
     * getClass is called on it.
     */
    public static <T> T cloneThroughJson(T t) {
        Gson gson = new Gson();
        return (T) gson.fromJson(gson.toJson(t), t.getClass());
    }
}
