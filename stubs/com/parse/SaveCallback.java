// Stand-in for the Parse SDK: SaveCallback, told the end of a save.
package com.parse;

public interface SaveCallback {
    void done(ParseException e);
}
