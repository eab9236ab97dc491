// Stand-in for the Parse SDK: GetDataCallback, told the bytes of a file download.
package com.parse;

public interface GetDataCallback {
    void done(byte[] data, ParseException e);
}
