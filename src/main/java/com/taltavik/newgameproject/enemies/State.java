/*
 * Base state with a public id; its enter, exit and deallocate hooks do nothing here, so subclasses
 * override only the ones they need.
 */
package com.taltavik.newgameproject.enemies;

/**
 * One state of a state machine, known by its id. The owner calls onEnter when the state becomes
 * current and onExit when it is left.
 */
public class State {

    public int id;

    public State(int id) {
        this.id = id;
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void deallocate() {
    }

    @Override
    public String toString() {
        return "State " + id;
    }
}
