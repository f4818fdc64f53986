/*
 * Holds one process-wide JobManager, built from the application context the first time it is
 * requested. getInstance returns a lazily created holder singleton. getJobManager builds the
 * manager on its first call under the instance lock, so concurrent first callers share one
 * manager. The consumer pool starts at one thread and grows to three under load.
 */
package com.brarara.job;

import android.content.Context;
import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.brarara.service.utils.ApplicationContextManager;

public class JobManagerUtils {
  
  public static synchronized JobManagerUtils getInstance() {
    return AssignmentHolder.INSTANCE;
  }
  
  private JobManager jobManager;
  
  /**
   * The JVM initialises this holder only when getInstance first touches it, which makes the
   * singleton lazy without extra locking.
   */
  private static final class AssignmentHolder {
    public static final JobManagerUtils INSTANCE = new JobManagerUtils();
  }
  
  private void configureJobManager() {
    Context context = ApplicationContextManager.getApplicationContextInstance();
    Configuration.Builder builder;
    
    builder = new Configuration.Builder(context)
        .customLogger(new CustomLogger() {
          private static final String TAG = "JOBS";
          
          @Override
          public boolean isDebugEnabled() {
            // Debug output is always on and goes to logcat under the JOBS tag; verbose messages
            // are dropped.
            return true;
          }
          
          @Override
          public void d(String text, Object... args) {
            Log.d(TAG, String.format(text, args));
          }
          
          @Override
          public void e(Throwable t, String text, Object... args) {
            Log.e(TAG, String.format(text, args), t);
          }
          
          @Override
          public void e(String text, Object... args) {
            Log.e(TAG, String.format(text, args));
          }
          
          @Override
          public void v(String text, Object... args) {
          }
        })
        .minConsumerCount(1)//always keep at least one consumer alive
        .maxConsumerCount(3)//up to 3 consumers at a time
        .loadFactor(3)//3 jobs per consumer
        .consumerKeepAlive(120);//wait 2 minutes
    
    this.jobManager = new JobManager(builder.build());
  }
  
  public synchronized JobManager getJobManager() {
    // Built on first use rather than in the constructor, so the application context only has to
    // exist when a job manager is first needed.
    if (this.jobManager == null) {
      this.configureJobManager();
    }
    
    return this.jobManager;
  }
}
