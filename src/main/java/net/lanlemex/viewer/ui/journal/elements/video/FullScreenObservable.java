/*
 * Keeps one lazily created, shared list of observers to tell when the full-screen video activity
 * is destroyed. The inline player clears the list and adds itself before each launch, so normally
 * only the view that opened full screen is notified.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import java.util.ArrayList;
import java.util.List;

class FullScreenObservable {

    private static FullScreenObservable instance;

    public static FullScreenObservable getInstance() {
        if (instance == null) {
            instance = new FullScreenObservable();
        }
        return instance;
    }

    private List<IFullScreenObserver> observers = new ArrayList<>();

    private FullScreenObservable() {
    }

    public void addObserver(IFullScreenObserver observer) {
        observers.add(observer);
    }

    public void clearObservers() {
        observers.clear();
    }

    public void notifyActivityClosed() {
        for (IFullScreenObserver observer : observers) {
            observer.onActivityClosed();
        }
    }

}
