/*
 * Counts nested beginUpdate and endUpdate calls on the board. It sends one change notification
 * when the outermost update closes, or right away when a change comes outside any update. The
 * notification goes first to the single owner and then to every listener. The depth lock is
 * released before any callback runs.
 */
package com.soltevik.engine.game;

import com.soltevik.game.BoardRules;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Change notification of the play board: updates nest, and the owner (the game) and the listeners
 * (views) are told when the outermost update ends or a change happens outside any update.
 */
public abstract class BoardBase
{
    private transient int _updateDepth;
    private transient BoardRules _owner;
    private final transient CopyOnWriteArrayList<BoardRules> _listeners =
        new CopyOnWriteArrayList<BoardRules>();

    public synchronized void beginUpdate()
    {
        ++_updateDepth;
    }

    public void endUpdate(boolean notify)
    {
        synchronized ( this ) {
            if ( _updateDepth > 0 ) --_updateDepth;
            // Two beginUpdate calls need two endUpdate calls before anything is sent. An unmatched
            // endUpdate keeps the depth at zero and notifies.
            if ( _updateDepth > 0 ) return;
        }

        // Runs outside the synchronized block, so callbacks never run under the board's monitor.
        if ( notify ) onBoardChanged();
    }

    public void markChanged()
    {
        synchronized ( this ) {
            // Inside an update the change is dropped here; only the final endUpdate with notify
            // true reports it.
            if ( _updateDepth > 0 ) return;
        }

        onBoardChanged();
    }

    public void onColorsChanged()
    {
        // Only the listeners are told here, not the owner. The copy-on-write list lets a listener
        // add or remove listeners during this loop.
        for ( BoardRules listener: _listeners ) listener.onBoardChanged();
    }

    public abstract void refresh();

    public void attachTo(BoardRules owner)
    {
        _owner = owner;
    }

    public void addListener(BoardRules listener)
    {
        // A listener that is already present is not added again, so it gets one callback per
        // change.
        if ( !_listeners.contains(listener) ) _listeners.add(listener);
    }

    public void removeListener(BoardRules listener)
    {
        _listeners.remove(listener);
    }

    public void onBoardChanged()
    {
        if ( _owner != null ) _owner.onBoardChanged();
        onColorsChanged();
    }
}
