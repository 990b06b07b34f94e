package CyriRex;

import java.util.ArrayList;
import java.util.List;

/** The server's metrics: the stats of each request handled. */
class ServerContext {
    private final List<Object> recorded = new ArrayList<>();

    public synchronized void record(final Object stats) {
        this.recorded.add(stats);
    }

    public synchronized List<Object> getRecorded() {
        return new ArrayList<>(this.recorded);
    }
}
