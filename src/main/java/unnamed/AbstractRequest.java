package unnamed;

import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Base of every request: runs on the caller's thread (execute) or on the request pool (send),
 * fills a Message whose what is the request id, and hands it to the callback, or else posts it on
 * the EventBus. Errors set arg1: -2 network (arg2 -10 on timeout), -4 bad HTTP code (arg2 the
 * code), -6 server error (arg2 errNo), -7 system error, -8 any other failure, -9283 refused by
 * the background restrictor (Labeled requests only).
 */
public abstract class AbstractRequest implements Callable<Message> {
    private static final ExecutorService POOL = new FutureTaskExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    private final int requestId;
    private RequestCallback callback;
    private volatile int progress;
    protected int retries = 1;
    private long startedAt;

    public AbstractRequest(int requestId) {
        this.requestId = requestId;
    }

    protected abstract void processMessage(Message msg) throws Exception;

    public int getRequestId() {
        return requestId;
    }

    public int getRequestCode() {
        return requestId;
    }

    protected int getPriority() {
        return 1;
    }

    /** Higher priorities run first in the request pool. */
    public int comparePriority(AbstractRequest other) {
        return Integer.compare(other.getPoolPriority(), getPoolPriority());
    }

    protected int getPoolPriority() {
        return getPriority();
    }

    public String getStackTrace() {
        return getClass().getName();
    }

    public String getLabel() {
        return MessageUtils.getRequestName(requestId);
    }

    public String getLogTag() {
        return getClass().getSimpleName() + "#" + requestId;
    }

    public String getTag() {
        return getLogTag();
    }

    public boolean isLogContent() {
        return true;
    }

    protected void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /** Runs the request on this thread without delivering the result. */
    public Message executeSync() {
        Message msg = Message.obtain();
        msg.what = requestId;
        startedAt = System.currentTimeMillis();
        if (this instanceof Labeled && !EventBus.getInstance().isAllowed((Labeled) this)) {
            msg.arg1 = -9283;
            return msg;
        }
        try {
            processMessage(msg);
        } catch (Throwable t) {
            handleError(t, msg);
            onError(msg);
        }
        stamp(msg);
        return msg;
    }

    /** Runs the request on this thread, delivers the result and returns it. */
    public Message execute() {
        Message msg = executeSync();
        deliver(msg);
        return msg;
    }

    @Override
    public Message call() {
        return execute();
    }

    public Message execute(RequestCallback callback) {
        setCallback(callback);
        return execute();
    }

    /** Queues the request on the request pool; the result is delivered from there. */
    public void send() {
        POOL.submit(this);
    }

    public void start() {
        send();
    }

    public void setListener(RequestCallback listener) {
        setCallback(listener);
    }

    private void stamp(Message msg) {
        if (msg.obj instanceof ApiCallResult && ((ApiCallResult<?>) msg.obj).getRequest() == null) {
            ((ApiCallResult<?>) msg.obj).init(this);
        }
    }

    public void deliver(Message msg) {
        stamp(msg);
        if (callback != null) {
            callback.onRequestCompleted(this, msg);
        } else {
            EventBus.getInstance().post(this, msg);
        }
    }

    protected void handleError(Throwable error, Message msg) {
        msg.obj = error;
        if (error instanceof InvalidResponseCodeException) {
            msg.arg1 = -4;
            msg.arg2 = ((InvalidResponseCodeException) error).getResponseCode();
        } else if (error instanceof UnexpectedRuntimeException) {
            msg.arg1 = -4;
            msg.arg2 = HttpURLConnection.HTTP_UNAUTHORIZED;
        } else if (error instanceof IOException) {
            msg.arg1 = -2;
            msg.arg2 = error instanceof SocketTimeoutException ? -10 : 0;
        } else {
            msg.arg1 = -8;
        }
    }

    protected void onError(Message msg) {
        AppLogger.getLogger().log(Level.WARNING, MessageUtils.formatLogPrefix(getLogTag()) + " failed: " + msg.obj);
    }

    /**
     * A result of a request, stamped with the request that produced it and the time it arrived.
     */
    public static class ApiCallResult<T> {
        private T request;
        private long timestamp;

        @SuppressWarnings("unchecked")
        void init(AbstractRequest request) {
            this.request = (T) request;
            this.timestamp = System.currentTimeMillis();
        }

        public T getRequest() {
            return request;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
