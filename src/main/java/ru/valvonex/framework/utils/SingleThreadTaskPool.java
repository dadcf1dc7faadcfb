/*
 * Runs tasks one after another on a single worker thread that takes them from a caller-supplied
 * blocking queue. start must be called once before queued tasks run. stop interrupts the worker
 * and empties the queue. An exception thrown by a task is swallowed, so the worker carries on with
 * the next task.
 */
package ru.valvonex.framework.utils;

import java.util.concurrent.BlockingQueue;

import junit.framework.Assert;

public class SingleThreadTaskPool<Task extends Runnable> implements Runnable {
    private final Thread mThread;
    private final BlockingQueue<Task> mTasks;

    public SingleThreadTaskPool(final BlockingQueue<Task> tasks) {
        Assert.assertNotNull(tasks);

        mTasks = tasks;
        mThread = new Thread(this);
    }

    public void start() {
        // A Thread can be started only once, so calling start again throws
        // IllegalThreadStateException.
        mThread.start();
    }

    public void stop() {
        mThread.interrupt();
        // Clearing after the interrupt drops tasks still waiting; a task already running is not
        // stopped.
        mTasks.clear();
    }

    public void submit(final Task task) {
        // BlockingQueue.add throws instead of blocking when a bounded queue is full.
        mTasks.add(task);
    }

    public void clear() {
        mTasks.clear();
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // take blocks until a task arrives, and an interrupt while waiting ends the loop
                // through the return below.
                final Task task = mTasks.take();
                try {
                    task.run();
                } catch (final Exception e) {
                }
            } catch (final InterruptedException e) {
                return;
            }
        }
    }
}
