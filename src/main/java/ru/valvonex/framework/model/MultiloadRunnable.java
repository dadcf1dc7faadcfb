/*
 * Runs several tasks in parallel, each on its own new thread, and blocks the calling thread until
 * every task has finished. An optional runnable set before run is executed on each task's thread
 * right after that task.
 */
package ru.valvonex.framework.model;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.utils.L;

public class MultiloadRunnable implements Runnable {
    protected Runnable[] itemsLoads = null;

    protected Runnable postExecuteRunnable = null;

    public MultiloadRunnable(boolean withLog, Runnable... items) {
        itemsLoads = items;
    }

    public MultiloadRunnable(Runnable... items) {
        itemsLoads = items;
    }

    public void setInBetweenRunnable(Runnable r) {
        postExecuteRunnable = r;
    }

    @Override
    public void run() {
        if (itemsLoads != null) {
            List<Loader> loaders = new ArrayList<Loader>();
            for (Runnable itemsLoad : itemsLoads) {
                // Each Loader copies postExecuteRunnable at this point, so calling
                // setInBetweenRunnable after run starts has no effect on these loaders.
                Loader loader = new Loader(itemsLoad, postExecuteRunnable);
                loaders.add(loader);
                Thread t = new Thread(loader);
                // Threads get one priority below the main thread, clamped at MIN_PRIORITY: a main
                // thread at 5 gives 4, and a main thread at 1 stays 1.
                int priority = Looper.getMainLooper().getThread().getPriority();
                if (priority - 1 >= Thread.MIN_PRIORITY) {
                    priority--;
                }
                t.setPriority(priority);
                t.start();
            }
            // Waits in list order. The Loader holds its own monitor while its task runs, so this
            // may block on entering the lock rather than in wait, and the loop covers both cases.
            for (Loader loader : loaders) {
                synchronized (loader) {
                    while (!loader.isFinish) {
                        try {
                            loader.wait();
                        } catch (InterruptedException e) {
                            L.e(e);
                        }
                    }
                }
            }
        }
    }

    class Loader implements Runnable {
        private final Runnable itemsLoad;
        public volatile boolean isFinish = false;
        private Runnable postExecuteRunnable;

        public Loader(Runnable itemsLoad) {
            this.itemsLoad = itemsLoad;
        }

        public Loader(Runnable itemsLoad, Runnable postExecuteRunnable) {
            this.itemsLoad = itemsLoad;
            this.postExecuteRunnable = postExecuteRunnable;
        }

        @Override
        public void run() {
            synchronized (this) {
                try {
                    // If itemsLoad throws, the post-execute runnable is skipped for this task.
                    itemsLoad.run();
                    if (postExecuteRunnable != null) {
                        postExecuteRunnable.run();
                    }
                } finally {
                    // isFinish is set even if itemsLoad throws, so run does not wait forever.
                    isFinish = true;
                    notifyAll();
                }
            }
        }
    }
}
