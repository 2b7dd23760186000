package com.branelin.sdk.task;

import com.branelin.core.info.BranelinSDKError;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

/**
 * A job that starts from a start info and ends once, with a result or an error. {@link #runTask}
 * makes the task from its class and starts it on the main thread; the task reports through its
 * {@link CallbackHelper}, and the finish listener hears the first report, on the main thread.
 */
public abstract class BaseTask<S extends BaseTaskStartInfo, F> {
    public interface FinishListner<F> {
        void onFinish(TaskResult<F> result);
    }

    private FinishListner<F> finishListner;
    private boolean finished;

    public static <S extends BaseTaskStartInfo, F> void runTask(Class<? extends BaseTask<S, F>> taskClass, final S startInfo,
                                                                final FinishListner<F> listener) {
        final BaseTask<S, F> task;
        try {
            task = taskClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("task " + taskClass.getName() + " can't be made", e);
        }
        ThreadUtil.runOnMainThread(() -> task.start(startInfo, listener));
    }

    void start(S startInfo, FinishListner<F> listener) {
        finishListner = listener;
        LogUtil.d("task start: " + getTaskName());
        onStart(startInfo, new CallbackHelper());
    }

    void finish(TaskResult<F> result) {
        if (finished) {
            return;
        }
        finished = true;
        LogUtil.d("task finish: " + getTaskName() + (result.isError() ? " " + result.getErrorResult() : ""));
        if (finishListner != null) {
            finishListner.onFinish(result);
        }
        afterFinish();
    }

    void afterFinish() {
    }

    protected abstract void onStart(S startInfo, CallbackHelper callbackHelper);

    public abstract String getTaskName();

    /** The task's way to end: only its first report counts. */
    public class CallbackHelper {
        public void onFinish(F result) {
            report(new TaskResult<>(result, null));
        }

        public void onError(BranelinSDKError error) {
            report(new TaskResult<F>(null, error));
        }

        private void report(final TaskResult<F> result) {
            ThreadUtil.runOnMainThread(() -> finish(result));
        }
    }
}
