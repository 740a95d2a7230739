/*
 * Checks WearableAction's cycle of labelled states. The constructor gives state 0 and each
 * addState returns the new count. incState steps on and wraps to 0 after the last state, and
 * setState refuses index 3 with three states but takes 2.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WearableActionTest {

    @Test
    public void statesCycleWithTheirLabelsAndWrapToTheFirst() {
        WearableAction action = new WearableAction("Umpire", 11);
        // addState returns how many states are now held.
        assertEquals(2, action.addState("Player", 22));
        assertEquals(3, action.addState("Paired"));

        assertEquals(1, action.incState());
        assertEquals("Player", action.getLabel());
        assertEquals(22, action.getIcon());
        assertEquals(2, action.incState());
        assertEquals("Paired", action.getLabel());
        // "Paired" was added without an icon and shows state 0's icon, not the previous state's.
        assertEquals(11, action.getIcon());
        // Stepping past the last state wraps to 0.
        assertEquals(0, action.incState());
        assertEquals("Umpire", action.getLabel());

        assertFalse(action.setState(3));
        assertTrue(action.setState(2));
        assertEquals("Paired", action.getLabel());
    }
}
