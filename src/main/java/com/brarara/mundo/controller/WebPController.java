/*
 * Forwards an image-compression request from the page to a background job. encodeImage copies
 * quality, deleteOrigin, inputFile and outputFile into a CompressImageJob.CRequest and queues the
 * job at high priority through the shared job manager.
 */
package com.brarara.mundo.controller;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.job.CompressImageJob;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.Priority;

import de.greenrobot.event.EventBus;

public class WebPController extends MundoController {
    protected static final String TAG = "WebPController";

    public void encodeImage(JsonObject obj) {
        int quality = JsonUtil.jsonElementToInteger(obj.get("quality"));
        boolean deleteOrigin = JsonUtil.jsonElementToBoolean(obj.get("deleteOrigin"));
        String inPath = JsonUtil.jsonElementToString(obj.get("inputFile"));
        String outPath = JsonUtil.jsonElementToString(obj.get("outputFile"));

        CompressImageJob.CRequest c = new CompressImageJob.CRequest();
        c.setDeleteOrigin(deleteOrigin);
        c.setInputFile(inPath);
        c.setOutputFile(outPath);
        c.setQuality(quality);
        // addJobInBackground only queues the job, so this method returns before compression runs
        // and reports no result to the page.
        JobManagerUtils.getInstance().getJobManager().addJobInBackground(new CompressImageJob(c, Priority.HIGH));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this controller from the default EventBus as it is torn down.
        EventBus.getDefault().unregister(this);
    }

}
