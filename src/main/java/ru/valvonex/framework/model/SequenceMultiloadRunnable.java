/*
 * Runs the inherited loads one after another on the calling thread, with the optional post-execute
 * runnable after each.
 */
package ru.valvonex.framework.model;

// SequenceMultiloadRunnable - загружает элементы последовательно и после каждого загруженного элемента
// вызывает postExecuteRunnable
public class SequenceMultiloadRunnable extends MultiloadRunnable {
    public SequenceMultiloadRunnable(boolean logged, Runnable... itemsLoads) {
        super(logged, itemsLoads);
    }

    @Override
    public void run() {
        // A null load list does nothing. An exception from any load, or from the post-execute
        // runnable, stops the remaining loads.
        if (this.itemsLoads != null) {
            for (Runnable itemsLoad : this.itemsLoads) {
                itemsLoad.run();
                if (this.postExecuteRunnable != null) {
                    postExecuteRunnable.run();
                }
            }
        }
    }

}
