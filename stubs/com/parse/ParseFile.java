// Stand-in for the Parse SDK: ParseFile, a named file whose bytes are held in memory. A download
// (getDataInBackground) reports progress in tenths and then the bytes on the main looper; cancel()
// stops any callback that has not run yet.
package com.parse;

public class ParseFile {
    private final String name;
    private final byte[] data;
    private volatile boolean cancelled;

    public ParseFile(String name, byte[] data) {
        this.name = name;
        this.data = data == null ? new byte[0] : data.clone();
    }

    public String getName() {
        return name;
    }

    public byte[] getData() throws ParseException {
        return data.clone();
    }

    public void getDataInBackground(final GetDataCallback dataCallback, final ProgressCallback progressCallback) {
        cancelled = false;
        if (progressCallback != null) {
            // Ten fixed steps, 10 to 100; the real SDK reports as bytes arrive.
            for (int percent = 10; percent <= 100; percent += 10) {
                final Integer done = percent;
                LocalServer.deliver(new Runnable() {
                    public void run() {
                        if (!cancelled) progressCallback.done(done);
                    }
                });
            }
        }
        LocalServer.deliver(new Runnable() {
            public void run() {
                if (!cancelled && dataCallback != null) dataCallback.done(data.clone(), null);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
