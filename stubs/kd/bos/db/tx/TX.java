package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 宿主平台替身：事务控制。requiresNew 开一个独立事务，notSupported 挂起当前事务（其中的工作自动提交）。
 */
public class TX {

    private static final ThreadLocal<Deque<TXHandle>> HANDLES = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle requiresNew() {
        return push(new TXHandle(true));
    }

    public static TXHandle notSupported() {
        return push(new TXHandle(false));
    }

    /**
     * 当前线程最内层的事务句柄，没有则为 null。
     */
    public static TXHandle current() {
        return HANDLES.get().peek();
    }

    private static TXHandle push(TXHandle handle) {
        HANDLES.get().push(handle);
        return handle;
    }

    static void pop(TXHandle handle) {
        HANDLES.get().remove(handle);
    }
}
