/*
 * Stops the uploader's periodic check and scheduler; UploadCheckTask schedules this after its
 * final forced upload.
 */
package com.i.a.f;

class StopUploadTask implements Runnable {

    final UploadCheckTask parent;

    StopUploadTask(UploadCheckTask uploadCheckTask) {
        this.parent = uploadCheckTask;
    }

    @Override
    public void run() {
        parent.uploader.stop();
    }
}
