/*
 * Blocks the calling thread until release is called, while still running tasks queued for that
 * thread in the meantime. Each thread's WaitQueue records the active Waiter in current, restored
 * in finally so nested waits unwind correctly. The waiter sleeps on the queue's shared semaphore
 * and then checks its own permit. This means wakes meant for other work just cause another pass
 * over the queue.
 */
package app.net;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Waiter {
    Semaphore semaphore = new Semaphore(0);

    public void await() throws InterruptedException {
        WaitQueue q = WaitQueue.forThread(Thread.currentThread());
        Waiter old = q.current;
        q.current = this;
        Semaphore s = q.semaphore;
        try {
            // Fast path: a release that came before await returns at once without running queued
            // tasks.
            if (semaphore.tryAcquire())
                return;

            while (true) {
                Runnable r;
                while ((r = q.remove()) != null) {
                    r.run();
                }

                // Takes every available permit, at least one, so several wakes collapse into one
                // pass over the queue.
                s.acquire(Math.max(1, s.availablePermits()));
                if (semaphore.tryAcquire())
                    return;
            }
        } finally {
            q.current = old;
        }
    }

    public void release() {
        // The own permit is released before the wake so the woken thread finds it with tryAcquire.
        semaphore.release();
        WaitQueue.wake(this);
    }

    public boolean awaitTimeout(long timeout, TimeUnit unit) throws InterruptedException {
        // Example: 2 seconds converts to 2000 milliseconds, used both as each wait's limit and as
        // the overall deadline.
        long millis = TimeUnit.MILLISECONDS.convert(timeout, unit);

        WaitQueue q = WaitQueue.forThread(Thread.currentThread());
        Waiter old = q.current;
        q.current = this;

        Semaphore s = q.semaphore;

        try {
            if (semaphore.tryAcquire())
                return true;

            long now = System.currentTimeMillis();
            while (true) {

                Runnable r;
                while ((r = q.remove()) != null) {
                    r.run();
                }

                // No queue signal within millis means the timeout passed.
                if (!s.tryAcquire(Math.max(1, s.availablePermits()), millis, TimeUnit.MILLISECONDS))
                    return false;
                if (semaphore.tryAcquire())
                    return true;

                // Wakes that did not release this waiter still count toward the elapsed time since
                // the first wait.
                if (System.currentTimeMillis() - now >= millis)
                    return false;
            }
        } finally {
            q.current = old;
        }
    }

}
