/*
 * Setters change the fields silently, so callers must call notifyChange afterwards, because
 * Observable delivers only after setChanged.
 */
package com.lanmetra.thechurchapp.dataObjects;

import java.util.Observable;

import lombok.Getter;
import lombok.Setter;

/** What the activity's connection bar shows; observers hear of it on notifyChange(). */
@Getter
@Setter
public class ConnectionBarData extends Observable {
    private boolean visible;
    private boolean expanded;
    private boolean expandable;
    private String text;

    public void notifyChange() {
        setChanged();
        // notifyObservers clears the changed flag, so each update needs its own notifyChange.
        notifyObservers();
    }
}
