/*
 * Keeps a thread-safe FIFO queue without duplicates: elements sit in a doubly linked list of Node
 * objects that holds their order, and a HashMap from element to node answers membership, size and
 * removal by value. Every public operation takes the single ReentrantLock, and methods that call
 * one another, such as take calling isEmpty and remove, rely on that lock being reentrant. Adding
 * never blocks because capacity is unbounded, and only take and timed poll wait, on a condition
 * that add signals when it links a new element. Re-adding an element equal to a queued one keeps
 * its place and swaps in the new object.
 */
package ru.valvonex.framework.utils;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * потокобезопасная, реализованная на двухсвязном списке  очередь.
 * Все операции которые добавляют объекты в очередь работают с учетом того чтобы не добавлять существующие объекты.
 * Объекты сравниваются на эквивалентность по equals()
 */
@SuppressWarnings("NullableProblems")
public class UniqueBlockingQueue<T> implements BlockingQueue<T> {
    /**
     * Head of the list, null when the queue is empty.
     */
    private Node<T> mFirstNode;
    /**
     * Tail, set only while two or more elements are queued; with a single element it stays null
     * and mFirstNode alone holds that element, a shape that add, unlink, remove and drainTo all
     * keep.
     */
    private Node<T> mLastNode;
    private final ReentrantLock mLock = new ReentrantLock();
    private final Condition mNonEmptyCondition = mLock.newCondition();
    /**
     * Maps each queued element to its node, so it must hold exactly the list's elements; size,
     * contains and toArray read only this map.
     */
    private final Map<T, Node<T>> mElementsMap = new HashMap<>();

    /**
     * List cell holding one element and links to both neighbours; Obj is reassigned when an equal
     * element is added again.
     */
    private static class Node<T> {
        public T Obj;
        public Node<T> Next;
        public Node<T> Prev;

        public Node(T obj) {
            Obj = obj;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof Node) && (Obj != null) && Obj.equals(obj);
        }
    }

    @Override
    public boolean add(T object) {
        mLock.lock();
        try {
            // Lookup uses the element's equals and hashCode, so an equal element finds the
            // existing node.
            Node<T> node = mElementsMap.get(object);
            //если объекта ещё не было
            if (node == null) {
                node = new Node<>(object);
                // Three shapes: an empty list gets a head only, a single-element list gets its
                // first tail linked to the head, and a longer list appends after the current tail.
                if (mFirstNode == null) {
                    //new object
                    mFirstNode = node;
                } else if (mLastNode == null) {
                    mLastNode = node;
                    mFirstNode.Next = mLastNode;
                    mLastNode.Prev = mFirstNode;
                } else {
                    mLastNode.Next = node;
                    node.Prev = mLastNode;
                    mLastNode = node;
                }
                mElementsMap.put(object, node);
                // Waiters in take and timed poll are woken only when a new element is linked, not
                // when a duplicate replaces one.
                mNonEmptyCondition.signalAll();
            } else {
                //для идентичных по equals объектов подменим "последней версией"
                node.Obj = object;
            }
            // Returns true for a duplicate as well, so callers cannot tell insertion from
            // replacement.
            return true;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Detaches a node from anywhere in the list and repairs the ends; the caller removes the map
     * entry and holds the lock. A null node, as map.remove gives for an absent element, yields
     * false, which removeAll uses to report changes.
     */
    private boolean unlink(Node<T> node) {
        boolean unlinked = false;
        if (node != null) {
            Node<T> prev = node.Prev;
            Node<T> next = node.Next;
            node.Prev = null;
            node.Next = null;

            if (prev != null) {
                prev.Next = next;
            }
            if (next != null) {
                next.Prev = prev;
            }

            // Either end moves to its neighbour; a middle node leaves both ends alone.
            if (node == mFirstNode) {
                mFirstNode = next;
            } else if (node == mLastNode) {
                mLastNode = prev;
            }

            // When one element is left, head and tail coincide, so the tail drops back to null to
            // restore the single-element shape. Example: unlinking 2 from [1, 2] makes mLastNode
            // point at 1, equal to the head, so it becomes null and 1 loses its Next link.
            if (mFirstNode == mLastNode) {
                mLastNode = null;
                if (mFirstNode != null) {
                    mFirstNode.Next = null;
                }
            }
            unlinked = true;
        }
        return unlinked;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {
        // Each element goes through add separately, taking and releasing the lock per element, so
        // other threads may interleave; the result is true even when every element was a
        // duplicate.
        for (T t : collection) {
            add(t);
        }
        return true;
    }

    @Override
    public void clear() {
        mLock.lock();
        try {
            // No waiters are signalled, since the queue only becomes empty.
            mElementsMap.clear();
            mFirstNode = null;
            mLastNode = null;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean offer(@NonNull T object) {
        // Never blocks or refuses, because capacity is unbounded.
        return add(object);
    }

    @Override
    public T remove() {
        mLock.lock();
        try {
            // An empty queue yields null here instead of throwing, which is why poll can simply
            // delegate.
            T result = null;
            if (mFirstNode != null) {
                result = mFirstNode.Obj;
                mElementsMap.remove(result);
                Node<T> next = mFirstNode.Next;
                // next equals mLastNode in two cases: a single element (both null), which empties
                // the queue, and two elements, where the tail becomes the sole head and mLastNode
                // returns to null. Otherwise the head just advances.
                if (next == mLastNode) {
                    if (mLastNode != null) {
                        mLastNode.Prev = null;
                    }
                    mFirstNode = mLastNode;
                    mLastNode = null;
                } else {
                    if (next != null) {
                        next.Prev = null;
                    }
                    mFirstNode = next;
                }
            }
            return result;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public T poll() {
        return remove();
    }

    @Override
    public T element() {
        mLock.lock();
        try {
            // Null on an empty queue; peek reuses this.
            return mFirstNode == null ? null : mFirstNode.Obj;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public T peek() {
        return element();
    }

    @Override
    public void put(T e) throws InterruptedException {
        // Never waits, since add accepts every element.
        add(e);
    }

    @Override
    public boolean offer(T e, long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        // The timeout is not used, because add returns at once.
        return add(e);
    }

    @Override
    public T take() throws InterruptedException {
        // The lock is held across the emptiness check and the removal, so no other consumer can
        // empty the queue between the two; isEmpty and remove re-enter it.
        mLock.lock();
        try {
            while (true) {
                if (!isEmpty()) {
                    return remove();
                }
                // await releases the lock while waiting and reacquires it before the loop
                // rechecks, which covers spurious wakeups and another consumer taking the element
                // first.
                mNonEmptyCondition.await();
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public T poll(long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        mLock.lock();
        try {
            // Example: a timeout of 2 SECONDS becomes 2000000000 nanoseconds; awaitNanos returns
            // the time still left, so after 1.5 s of waiting about 500000000 remain for the next
            // pass.
            long nanos = unit.toNanos(timeout);
            while (true) {
                if (!isEmpty()) {
                    return remove();
                }
                // The remaining time is carried across passes, and null is returned once it runs
                // out with the queue still empty.
                if (nanos <= 0) {
                    return null;
                }
                nanos = mNonEmptyCondition.awaitNanos(nanos);
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        // Reports no bound, matching add never refusing an element.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean remove(Object object) {
        mLock.lock();
        try {
            // Removing the map entry first hands the node to unlink; an absent object gives null
            // and the call returns false.
            Node<T> node = mElementsMap.remove(object);
            return unlink(node);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        //удаляем только те элементы, которые есть в переданной коллекции
        mLock.lock();
        try {
            boolean changed = false;
            for (Object obj : collection) {
                // Example: removing [3, 42] from a queue holding 3 returns true, because only the
                // unlink of 3's node reports true.
                changed |= unlink(mElementsMap.remove(obj));
            }
            return changed;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        // Always throws; this operation is not offered.
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        mLock.lock();
        try {
            // Counted from the map, whose entries match the list's nodes.
            return mElementsMap.size();
        } finally {
            mLock.unlock();
        }
    }

    @NonNull
    @Override
    public Object[] toArray() {
        mLock.lock();
        try {
            // The array is built from the map's key set, so its order is the HashMap's iteration
            // order rather than queue order; after a duplicate add the key is the first-added
            // object, not the replacement held in the node.
            return mElementsMap.keySet().toArray();
        } finally {
            mLock.unlock();
        }
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(T1[] array) {
        mLock.lock();
        try {
            // Same key-set source and ordering as the no-argument form.
            return mElementsMap.keySet().toArray(array);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean contains(Object object) {
        mLock.lock();
        try {
            return mElementsMap.containsKey(object);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        mLock.lock();
        try {
            // An empty collection skips the loop and yields true.
            for (Object obj : collection) {
                if (!mElementsMap.containsKey(obj)) {
                    return false;
                }
            }
        } finally {
            mLock.unlock();
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        mLock.lock();
        try {
            // Emptiness is judged from the head alone.
            return mFirstNode == null;
        } finally {
            mLock.unlock();
        }
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        mLock.lock();
        try {
            return new Iterator<T>() {
                // Only this starting node is read under the lock; later traversal follows live
                // links, so changes made after creation may be seen.
                private Node<T> mCurrentNode = mFirstNode;
                // Last element returned by next, used by remove to find the node through the map.
                private T mObj = null;

                @Override
                public boolean hasNext() {
                    // Reads the cursor without taking the lock.
                    return mCurrentNode != null;
                }

                @Override
                public T next() {
                    mLock.lock();
                    try {
                        // Past the end this returns null instead of throwing.
                        mObj = mCurrentNode == null ? null : mCurrentNode.Obj;
                        // The cursor moves on before remove can run, so unlinking the returned
                        // node, which clears its links, does not lose the iterator's position.
                        mCurrentNode = mCurrentNode != null ? mCurrentNode.Next : null;
                        return mObj;
                    } finally {
                        mLock.unlock();
                    }
                }

                @Override
                public void remove() {
                    mLock.lock();
                    try {
                        // Removal goes by value through the map, so it detaches whichever node
                        // holds an element equal to the last returned one.
                        Node<T> node = mElementsMap.remove(mObj);
                        unlink(node);
                    } finally {
                        mLock.unlock();
                    }
                }
            };
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int drainTo(@NonNull Collection<? super T> c) {
        // Integer.MAX_VALUE acts as no limit, so every element is moved.
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(@NonNull Collection<? super T> c, int maxElements) {
        mLock.lock();
        try {
            int size = mElementsMap.size();
            // Partial drain: since size exceeds maxElements, at least one node survives the loop
            // and mFirstNode stays non-null. Example: 5 queued with maxElements 3 moves three from
            // the head, leaves two, and returns 3.
            if (size > maxElements) {
                for (int i = 0; i < maxElements; ++i) {
                    c.add(mFirstNode.Obj);
                    mElementsMap.remove(mFirstNode.Obj);
                    mFirstNode = mFirstNode.Next;
                }
                // The new head loses its back link, and if only one node remains the tail is reset
                // to null to keep the single-element shape.
                mFirstNode.Prev = null;
                if (mFirstNode == mLastNode) {
                    mLastNode = null;
                }
                size = maxElements;
            } else {
                // Full drain: every element is copied in order, then list and map are emptied
                // together; the returned count is the size before draining, 0 for an empty queue.
                Node<T> current = mFirstNode;
                while (current != null) {
                    c.add(current.Obj);
                    current = current.Next;
                }
                mFirstNode = null;
                mLastNode = null;
                mElementsMap.clear();
            }
            return size;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * класс самопроверки очереди
     */
    private static class QueueTester {
        /**
         * Eight distinct values, so a queue built from them holds exactly eight elements, which
         * testSize checks.
         */
        public static final Integer[] TEST_INT_ARR = new Integer[]{1, 3, 5, 7, 9, 2, 10, 11};

        public static void main(String... args) throws InterruptedException {
            // Each test gets a fresh queue because testIterator and testTake empty theirs.
            testSize(createTestQueue());
            testIterator(createTestQueue());
            testTake(createTestQueue());
            testMultithreadedTransfer(createTestQueue());
        }

        @NonNull
        private static UniqueBlockingQueue<Integer> createTestQueue() {
            UniqueBlockingQueue<Integer> queue = new UniqueBlockingQueue<>();
            // Collections.addAll routes each value through add.
            Collections.addAll(queue, TEST_INT_ARR);
            return queue;
        }

        private static void testIterator(UniqueBlockingQueue<Integer> queue) {
            Iterator<Integer> iterator = queue.iterator();
            outTestMsg("removing >5: size = " + queue.size());
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                // The first pass removes every value above 5 through the iterator, leaving 1, 3,
                // 5, 2.
                if (next > 5) {
                    outTestMsg("removing ", next);
                    iterator.remove();
                } else {
                    outTestMsg(next);
                }
            }
            for (Integer next : queue) {
                assertTrue(next <= 5, "i <=? 5 ", next);
            }

            // The second pass removes the rest, so the queue must end empty, which the final size
            // assertion checks.
            iterator = queue.iterator();
            outTestMsg("removing <=5: size = " + queue.size());
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (next <= 5) {
                    iterator.remove();
                    outTestMsg("removing ", next);
                } else {
                    outTestMsg(next);
                }
            }
            for (Integer next : queue) {
                assertTrue(next > 5, "i >? 5 ", next);
            }
            outTestMsg("new size = " + queue.size());
            assertTrue(queue.size() == 0, " size must be 0, size= ", queue.size());
        }

        private static void testSize(UniqueBlockingQueue<Integer> testQueue) {
            String msg = "Queue size = " + testQueue.size() + ", test size = " + TEST_INT_ARR.length;
            outTestMsg(msg);
            assertTrue(testQueue.size() == TEST_INT_ARR.length, msg);
        }

        private static void testTake(UniqueBlockingQueue<Integer> testQueue) throws InterruptedException {
            // isEmpty is checked before each take, so take never blocks here.
            while (!testQueue.isEmpty()) {
                outTestMsg("take " + String.valueOf(testQueue.take()));
            }
            outTestMsg("size after take all = ", testQueue.size());
            assertTrue(testQueue.size() == 0, "size must be 0");
        }

        /**
         * Передаёт элементы из одного потока в другой через очередь и проверяет,
         * что получатель за 5 секунд получил столько же элементов, сколько в исходной очереди.
         */
        private static void testMultithreadedTransfer(final UniqueBlockingQueue<Integer> testQueue) throws InterruptedException {
            final CountDownLatch waitReceiver = new CountDownLatch(1);
            final CountDownLatch waitTransfer = new CountDownLatch(1);
            final UniqueBlockingQueue<Integer> transferQueue = new UniqueBlockingQueue<>();
            //размер  очереди должен сойтись с размером исходной
            final UniqueBlockingQueue<Integer> receivedResult = new UniqueBlockingQueue<>();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The receiver signals that it has started before the sender is launched, so
                    // both run at the same time.
                    waitReceiver.countDown();
                    // Loops until as many distinct values arrive as the source holds; an
                    // interrupted take is ignored and retried.
                    while(receivedResult.size() != testQueue.size()){
                        try {
                            Integer result = transferQueue.take();
                            outTestMsg("taken = " + result);
                            receivedResult.add(result);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    waitTransfer.countDown();
                    assertTrue(receivedResult.size() == testQueue.size(), " receiver size = " , receivedResult.size(), " source size = ", testQueue.size());
                }
            }).start();
            waitReceiver.await();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The sender reads testQueue through its iterator without removing anything,
                    // so the source size stays fixed for the receiver's comparison.
                    for(Integer i : testQueue){
                        transferQueue.add(i);
                    }
                }
            }).start();
            // await returns false on timeout, which becomes an assertion failure reporting both
            // sizes.
            assertTrue(waitTransfer.await(5, TimeUnit.SECONDS), " transfered in 5 seconds, source size = ",
                    testQueue.size(), " received size = " + receivedResult.size());
        }

        private static void assertTrue(boolean condition, Object... msg) {
            if (!condition) {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                // Stack frame index 2 supplies the method name put at the front of the failure
                // message.
                throw new AssertionError(stackTrace[2].getMethodName() + " failed. " + Arrays.toString(msg));
            }
        }

        private static void outTestMsg(final Object... str) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // A null varargs array prints as the word null.
            System.out.println(stackTrace[2].getMethodName() + " : " + (str != null ? Arrays.toString(str) : "null"));
        }
    }
}
