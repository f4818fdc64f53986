/*
 * Runs as a background job that turns either a single image into a WebP file next to it, or a JSON
 * list of video snapshot times into scaled JPEG frames. onRun picks the branch by the input path's
 * extension. The image branch writes the WebP with its rotation baked into the pixels and removes
 * the source once the WebP exists. compressSnapShot grabs each listed frame, hands it to
 * MediaService for scaling and rewrites the list as entries finish, so a later run resumes from
 * the leftovers. Failed runs are retried with backoff until runCount reaches 3.
 */
package com.brarara.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.birdv5.webp.WebPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class CompressImageJob extends Job {

  /**
   * The job queue runs jobs that share this group id one at a time.
   */
  private static final String GROUP_ID = "compress_images";
  private CRequest request;

  static {
    // Loads the native WebP library once per class load, and only when isChinaEdition() is true,
    // the same guard used around WebPUtils in onRun; a load failure is printed and swallowed so
    // the class still loads.
    if (SystemService.getInstance().isChinaEdition()) {
      try {
        System.loadLibrary("webp-jni");
      } catch (Throwable ignored) {
        ignored.printStackTrace();
      }
    }
  }

  public CompressImageJob(CRequest request, int priority) {
    super(new Params(priority).setGroupId(GROUP_ID));
    this.request = request;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    String baseFolder = FilenameUtils.getBaseName(request.getInputFile());
    File f = new File(request.getInputFile());

    // A .json input is a snapshot list for a video; any other extension is treated as an image
    // that BitmapFactory can decode.
    if ("json".equals(FilenameUtils.getExtension(request.getInputFile()))) { // video snapshot list
      compressSnapShot(f);
    } else { // image file
      // The WebP lands beside the source with the same base name, e.g. /x/IMG_1.jpg becomes
      // /x/IMG_1.webp.
      File outputFile = new File(f.getParent(), baseFolder + ".webp");

      // An existing output means an earlier run already finished, so a repeated or retried job
      // does nothing here.
      if (!outputFile.exists()) {
        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        ExifInterface exif = new ExifInterface(request.getInputFile());
        // A missing orientation tag reads as 0, which matches none of the rotate cases below, so
        // the pixels are used as decoded.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        Matrix matrix = new Matrix();
        boolean rotate = false;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
          matrix.postRotate(90);
          rotate = true;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
          matrix.postRotate(180);
          rotate = true;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
          matrix.postRotate(270);
          rotate = true;
        }

        if (rotate) {
          // Rotates the pixels themselves, so a 4000x3000 photo tagged ROTATE_90 comes out
          // 3000x4000; filtering is on to smooth the resampling.
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole encoded image is held in memory at fixed quality 75 before being copied to
        // disk.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 75, bos);
  
        InputStream in = new ByteArrayInputStream(bos.toByteArray());
        OutputStream out = new FileOutputStream(outputFile);
        // The file stream is closed even if the copy throws; the byte-array input holds no
        // resource to close.
        try {
          IOUtils.copy(in, out);
        } finally {
          out.close();
        }
        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }
        
        // Resetting the source's orientation before the EXIF copy below means the tags WebPUtils
        // takes from the source carry orientation 1 rather than the value already applied to the
        // pixels.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
        exif.saveAttributes();
  
        // Gives the WebP the source's modification time.
        outputFile.setLastModified(f.lastModified());
        if (SystemService.getInstance().isChinaEdition()) {
          try {
            // A failure here is only printed; the WebP is kept without the copied EXIF.
            WebPUtils.setWebPExifFromJPG(outputFile.getAbsolutePath(), f.getAbsolutePath());
          } catch (Exception ignored) {
            ignored.printStackTrace();
          }
        }
        System.gc();
        // The source is deleted only once a non-empty WebP exists, so a failed write leaves the
        // original for the next attempt.
        if (outputFile.exists() && outputFile.length() > 0) {
          f.delete();
        }
      }
    }
  }

  @Override
  protected void onCancel(int cancelReason, Throwable throwable) {

  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
    // Once runCount reaches 3 the job is dropped; earlier failures are retried after an
    // exponential backoff built from a 1000 ms base.
    if (runCount >= 3) {
      return new RetryConstraint(false);
    }

    return RetryConstraint.createExponentialBackoff(runCount, 1000);
  }

  /**
   * Describes one compression request; onRun reads the input path from it, where a .json path
   * means a snapshot list and any other path an image.
   */
  public static class CRequest {

    public boolean mCanceled;

    public CRequest() {
      mCanceled = false;
    }

    public boolean isCanceled() {
      return mCanceled;
    }

    public void cancel() {
      mCanceled = true;
    }

    private String inputFile;

    private String outputFile;

    private int quality;

    private int height;
    
    private int width;

    private boolean deleteOrigin;

    public String getInputFile() {
      return inputFile;
    }

    public void setInputFile(String inputFile) {
      this.inputFile = inputFile;
    }

    public String getOutputFile() {
      return outputFile;
    }

    public void setOutputFile(String outputFile) {
      this.outputFile = outputFile;
    }

    public int getQuality() {
      return quality;
    }

    public void setQuality(int quality) {
      this.quality = quality;
    }

    public boolean isDeleteOrigin() {
      return deleteOrigin;
    }

    public void setDeleteOrigin(boolean deleteOrigin) {
      this.deleteOrigin = deleteOrigin;
    }

    public void setCanceled(boolean canceled) {
      this.mCanceled = canceled;
    }

    public int getHeight() {
      return height;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    public int getWidth() {
      return width;
    }

    public void setWidth(int width) {
      this.width = width;
    }
  }
  
  /**
   * Expects a JSON object with videoUrl, savePath and a data array whose items hold
   * snapshotTimestamp in milliseconds. Every exception is caught and printed here, so this branch
   * never makes onRun throw and never triggers the retry policy.
   */
  private void compressSnapShot(File file) {
    try {
      String jsonStr = FileUtils.readFileToString(file);
  
      if (StringUtils.isNotEmpty(jsonStr)) {
        JsonObject json = new JsonParser().parse(jsonStr).getAsJsonObject();
        String videoUrl = JsonUtils.jsonElementToString(json.get("videoUrl"));
        String savePath = JsonUtils.jsonElementToString(json.get("savePath"));
        JsonArray data = JsonUtils.jsonElementToArray(json.get("data"));
        // The loop walks this copy while finished entries are removed from data, so the removals
        // do not disturb the iteration.
        JsonArray clone = AnswerUtils.cloneThroughJson(data);
        File video = new File(videoUrl);
        
        // With the video gone no frame can be grabbed, so the list file is deleted and will not be
        // processed again.
        if (!video.exists()) {
          if (file.exists()) file.delete();
          return;
        }
        
        for (JsonElement element : clone) {
          JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(element);
          long snapshotTimestamp = JsonUtils.jsonElementToInteger(jsonObject.get("snapshotTimestamp"));
  
          MediaMetadataRetriever mediaMetadataRetriever =  new MediaMetadataRetriever();
          mediaMetadataRetriever.setDataSource(videoUrl);
          // getFrameAtTime takes microseconds, so a snapshotTimestamp of 2500 ms asks for
          // 2,500,000 µs; OPTION_CLOSEST picks the frame nearest that time rather than only a key
          // frame.
          Bitmap videoFrameBitmap = mediaMetadataRetriever.getFrameAtTime(snapshotTimestamp * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
          mediaMetadataRetriever.release();
          // When the platform retriever returns no frame, the FFmpeg retriever is tried at the
          // same time.
          if (videoFrameBitmap == null) {
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(videoUrl);
            videoFrameBitmap = mmr.getFrameAtTime(snapshotTimestamp * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
            mmr.release();
          }
  
          // A random name keeps this temporary JPEG from clashing with others in the list's
          // folder.
          String filename = "video-snapshot-" + UUID.randomUUID() + ".jpg";
  
          // A frame that neither retriever could read stays in data, so the list file survives for
          // a later run.
          if (null != videoFrameBitmap) {
            try {
              File output = new File(file.getParentFile(), filename);
              FileOutputStream out = new FileOutputStream(output);
              // Saved at JPEG quality 100, so the only loss comes from the scaling step that
              // follows.
              videoFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
              out.close();
              // MediaService writes the scaled copy into savePath from the temporary full-size
              // JPEG, which is deleted right after.
              MediaService.getInstance().scaleImageTo(
                  new File(file.getParentFile(), filename).getAbsolutePath(),
                  savePath, "", new int[]{-1, -1}, new int[]{400, 400}, 100, 100, Bitmap.CompressFormat.JPEG);
              
              new File(file.getParentFile(), filename).delete();
              // Each stored snapshot drops its own entry, and the list file is rewritten so a
              // later run sees only what is left.
              data.remove(element);
              FileUtils.writeStringToFile(file, json.toString(), false);
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            }
          }
        }
        
        // The list is deleted only when every entry was stored; otherwise the rewritten file keeps
        // the leftover entries.
        if (file.exists() && data.size() == 0) file.delete();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
