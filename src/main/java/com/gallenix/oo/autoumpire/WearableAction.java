/*
 * Models an action with several states: the state indexes parallel lists of labels and icons,
 * incState cycles through them, and the getters fall back to the first entry.
 */
package com.gallenix.oo.autoumpire;

import java.util.ArrayList;
import java.util.List;

public class WearableAction {

    int state = 0;
    String label = "";
    int intIcon = 0;


    List<String> labels = new ArrayList<String>();
    List<Integer> icons = new ArrayList<Integer>();
    
    public WearableAction() {
    
    }

    public WearableAction(String inLabel) {
        label = inLabel;
    }

    public WearableAction(String inLabel, int inIcon) {
        label = inLabel;
        intIcon = inIcon;

        labels.add(inLabel);
        icons.add(inIcon);
    }

    public String getLabel() {
        return labels.get(state) == null ? labels.get(0) : labels.get(state);
    }

    public int getIcon() {
        // States added with addState(String) have no icon, so this returns the first icon; e.g.
        // with one icon and state 2, icons.get(0).
        return icons.size() >= (state + 1) ? icons.get(state) == null ? icons.get(0) : icons.get(state) : icons.get(0);
    }

    public int incState() {
        // Wraps after the last label: with three labels, state 2 becomes 3, which equals
        // stateCount, so it resets to 0.
        state++;
        if (state == stateCount()) state = 0;
        return state;
    }

    public int stateCount() {
        return labels.size();
    }

    public int addState(String inLabel) {
        labels.add(inLabel);
        return stateCount();
    }

    public int addState(String inLabel, int inIcon) {
        labels.add(inLabel);
        icons.add(inIcon);
        return stateCount();
    }

    public boolean setState(int inState) {
        boolean changed = false;
        // An index out of range leaves state unchanged and returns false; with three states,
        // setState(3) fails.
        if (stateCount() > inState) {
            state = inState;
            changed = true;
        }
        return changed;
    }
}
