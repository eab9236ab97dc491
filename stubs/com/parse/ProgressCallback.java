// Stand-in for the Parse SDK: ProgressCallback, told the progress of a file download, in percent.
package com.parse;

public interface ProgressCallback {
    void done(Integer percentDone);
}
