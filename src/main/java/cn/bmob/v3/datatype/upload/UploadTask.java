/*
 * Base for upload tasks: it holds the file and listener and runs the subclass's performUpload on
 * one static thread pool shared by all tasks. execute submits the work and keeps its Future, so
 * that cancel can stop it later. If cancel comes before execute there is no Future yet, so only
 * the flag is set and the listener told.
 */
package cn.bmob.v3.datatype.upload;

import android.annotation.SuppressLint;
import android.os.Build;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadFileListener;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The upload process, run on a shared thread pool.
 */
@SuppressLint("NewApi")
public abstract class UploadTask {
    protected final BmobFile file;
    protected UploadFileListener listener;

    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();
    /**
     * With 4 processors the pool has 5 core and up to 9 threads; because the queue is unbounded,
     * extra tasks wait in it instead of adding threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Written by execute on the caller's thread and read by cancel, which may run on another
     * thread.
     */
    private volatile Future future;

    static {
        // 给线程池设置过期时间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Lets idle core threads exit after the one-second keep-alive; the call needs API
            // level 9 or higher.
            executor.allowCoreThreadTimeOut(true);
        }
    }

    private volatile boolean cancelled = false;

    protected UploadTask(BmobFile bmobFile, UploadFileListener listener) {
        this.file = bmobFile;
        this.listener = listener;
        this.cancelled = false;
    }

    /**
     * Called on a pool thread by execute; subclasses start their upload here.
     */
    abstract void performUpload();

    /**
     * Only the first call sets the flag, interrupts a running upload when interrupt is true and
     * notifies the listener with 9015. Later calls return false.
     */
    public final boolean cancel(boolean interrupt) {
        if (!cancelled) {
            cancelled = true;
            if (future != null) {
                future.cancel(interrupt);
            }
            if (listener != null)
                listener.postOnFailure(9015,
                        "your uploading task is canceled.");
            return true;
        }
        return false;
    }

    public final void execute() {
        // The Future is kept so that cancel can stop a queued or running upload.
        future = executor.submit(new Runnable() {

            @Override
            public void run() {
                performUpload();
            }
        });
    }

}
