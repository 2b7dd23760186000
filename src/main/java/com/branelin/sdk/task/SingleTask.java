package com.branelin.sdk.task;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * A task that runs alone among the tasks with the same tag: one started while another runs waits,
 * and starts when that one has finished. All on the main thread, where {@link BaseTask} starts and
 * finishes tasks.
 */
public abstract class SingleTask<S extends BaseTaskStartInfo, F> extends BaseTask<S, F> {
    private static final Map<Class<?>, Queue<Runnable>> QUEUES = new HashMap<>();

    protected abstract Class<? extends SingleTask> getSingleTag();

    @Override
    void start(final S startInfo, final FinishListner<F> listener) {
        Queue<Runnable> queue = QUEUES.get(getSingleTag());
        if (queue == null) {
            queue = new ArrayDeque<>();
            QUEUES.put(getSingleTag(), queue);
        }
        queue.add(() -> super.start(startInfo, listener));
        if (queue.size() == 1) {
            queue.peek().run();
        }
    }

    @Override
    void afterFinish() {
        Queue<Runnable> queue = QUEUES.get(getSingleTag());
        queue.poll();
        if (!queue.isEmpty()) {
            queue.peek().run();
        }
    }
}
