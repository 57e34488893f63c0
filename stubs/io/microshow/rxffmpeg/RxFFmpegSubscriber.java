// Stand-in for the RxFFmpeg library, which no registry serves: hears how an ffmpeg job goes.
package io.microshow.rxffmpeg;

/** Callbacks of one ffmpeg job, all on the main thread. */
public abstract class RxFFmpegSubscriber {
    public abstract void onFinish();

    /** progress: a percent, or -1 when unknown; progressTime: output time reached, in microseconds. */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
