/*
 * Routes a FetchResult by type: type 0 passes it to a MultiCallback target, substituting
 * FetchResult(-3) for null; any other type treats target as a String key, removes the waiter list
 * registered under it in PendingRequests and hands the result to each waiter.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultDispatcher implements ValueConsumer {
    public final byte type;
    public Object target;

    public ResultDispatcher(byte type) {
        this.type = type;
    }

    @Override // unnamed.ValueConsumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                FetchResult data = (FetchResult) obj;
                if (data == null) {
                    data = new FetchResult(-3);
                }
                ((MultiCallback) this.target).onResult(data);
                return;
            default:
                FetchResult result = (FetchResult) obj;
                Object lock = PendingRequests.LOCK;
                ArrayList waiters;
                synchronized (lock) {
                    KeyedMap pending = PendingRequests.PENDING;
                    // Lookup and removal happen together under the lock, so only one dispatch per
                    // key receives the waiters; a later one finds none and returns.
                    waiters = (ArrayList) pending.get((String) this.target);
                    if (waiters == null) {
                        return;
                    }
                    pending.remove((String) this.target);
                }
                // waiting consumers are notified outside the lock
                for (int i = 0; i < waiters.size(); i++) {
                    ((ValueConsumer) waiters.get(i)).accept(result);
                }
                return;
        }
    }
}
