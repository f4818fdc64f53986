/*
 * Submits one answer through TaskService inside the job queue and reports the outcome over
 * EventBus. onRun hands submitAssignment a progress callback and a cancel check. It turns each
 * change in uploaded size into a SubmitProgressEvent and maps the returned result to a success,
 * cancel or failure event. Jobs share the assignments group, so submissions run one after another,
 * and a throw is never retried.
 */
package com.brarara.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.TaskService;
import com.brarara.service.task.event.CancelEvent;
import com.brarara.service.task.event.SubmitCompletedEvent;
import com.brarara.service.task.event.SubmitProgressEvent;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PostAnswerJob extends Job {
  private AnswerV2 mAnswer;
  private TaskService mTaskService;
  private static final String GROUP_ID = "assignments";
  private String TAG = " assignmentid + customerId  Tag  ";
  private static final double KB_FACTOR = 1024;
  private static final double MB_FACTOR = 1024 * 1024;
  private static final double GB_FACTOR = 1024 * 1024 * 1024;
  private NumberFormat formatter = new DecimalFormat("#0.00");
  /**
   * Last formatted size that was reported; it starts empty, so the first non-zero size always
   * posts an event.
   */
  private String progress = "";

  public PostAnswerJob(Context context, AnswerV2 answer, int priority) {
    // The assignment id is added as a tag so queued jobs can be looked up by assignment.
    super(new Params(priority).setGroupId(GROUP_ID).addTags("" + answer.getAssignmentId()));
 
    this.mAnswer = answer;
    this.mTaskService = TaskService.getInstance();
  }

  @Override
  public void onAdded() {
  }

  @Override
  public void onRun() throws Throwable {
    AnswerV2 answerTemp = mAnswer;
    TaskService.SubmitProgress submitProgress = new TaskService.SubmitProgress() {
      @Override
      public void progress(long totalFile, long currentFile, long totalFileSize, long currentSize, String filePath,
          long allFileTotalSize, long upLoadedSize) {
        String curProgress = formatFileSize(currentSize);
        // Events are throttled to changes in the formatted size, so callbacks that still read e.g.
        // 1.50MB post once; zero sizes are skipped.
        if (progress.equalsIgnoreCase(curProgress) || totalFileSize == 0 || currentSize == 0) return;
        
        progress = curProgress;
        // The percentage counts files, not bytes: file 2 of 5 gives 100*2/5 = 40, and the label
        // reads like 2/5(1.50MB/3.00MB).
        int curProgressPercent = (int) (100 * (currentFile) / totalFile);
        curProgress = currentFile + "/" + totalFile + "(" + curProgress  + "/" + formatFileSize(totalFileSize) + ")";
        SubmitProgressEvent event = new SubmitProgressEvent(answerTemp, curProgressPercent, curProgress);
        event.setCurrentFile(currentFile);
        event.setTotalFile(totalFile);
        event.setCurrentSize(currentSize);
        event.setAllFileTotalSize(allFileTotalSize);
        event.setTotalSize(totalFileSize);
        event.setUploadedSize(upLoadedSize);
        event.setFileName(filePath);
        EventBus.getDefault().post(event);
      }
    };

    // The cancel check passes this job's cancelled state to the service. The result array holds
    // the success flag, the error message and the error code at indexes 0, 1 and 2.
    Object[] result = mTaskService.submitAssignment(answerTemp, submitProgress, () -> this.isCancelled());
    boolean isSuccess = (boolean) result[0];
    String errMsg = (String) result[1];
    int errCode = (int) result[2];

    // Codes other than cancel and submit-fail on an unsuccessful result post no event.
    if (isSuccess) {
      SubmitCompletedEvent event = new SubmitCompletedEvent(answerTemp, SubmitCompletedEvent.Type.SUCCESS, "");
      EventBus.getDefault().post(event);
    } else if (errCode == TaskService.SUBMIT_TYPE_CANCEL) { // canceled
      EventBus.getDefault().post(new CancelEvent(answerTemp.getAssignmentId()));
    } else if (errCode == TaskService.SUBMIT_TYPE_SUBMIT_FAIL) {
      SubmitCompletedEvent event = new SubmitCompletedEvent(answerTemp, SubmitCompletedEvent.Type.FAIL, errMsg);
      EventBus.getDefault().post(event);
    }
  }

  @Override
  protected void onCancel(int cancelReason, Throwable throwable) {
  
  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
    // An error occurred in onRun.
    return new RetryConstraint(false);
  }
  
  /**
   * Picks the largest unit that gives a value of at least 1 and formats it to two decimals:
   * 1572864 bytes is 1.50MB, and 512 bytes is 0.50KB.
   */
  private String  formatFileSize(long size)  {
    String fileSizeString = "";
    if (size / GB_FACTOR >= 1) {
      double gb = size  / GB_FACTOR;
      fileSizeString = formatter.format(gb)  + "GB";
    } else if (size / MB_FACTOR >= 1) {
      double mb = size / MB_FACTOR;
      fileSizeString = formatter.format(mb)  + "MB";
    } else {
      double  kb = size / KB_FACTOR;
      fileSizeString = formatter.format(kb)  + "KB";
    }
    return fileSizeString;
  }
}
