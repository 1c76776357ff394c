/*
 * Drives DelegateStateMachine from SignedOut and checks which transitions it accepts. transitionTo
 * returns true and tells the listener only for an accepted change, and returns false with no event
 * for a refused one. The sequence shows that a move to the current state is refused, that
 * Invalidated can go to Disposed but not back to SignedOut, and that Disposed refuses SignedIn.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateStateId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelegateStateMachineTest {
    /**
     * Records each reported change as old>new, so the list's text shows exactly the accepted
     * transitions in order.
     */
    private final List<String> heard = new ArrayList<String>();
    private final DelegateStateMachine machine = new DelegateStateMachine(DelegateStateId.SignedOut,
            new DelegateListener() {
                @Override
                public void onStateChanged(DelegateStateId oldState, DelegateStateId newState) {
                    heard.add(oldState + ">" + newState);
                }
            });

    @Test
    public void terminalStatesAreLeftOnlyFromInvalidatedToDisposed() {
        assertTrue(machine.transitionTo(DelegateStateId.SignedIn, null));
        assertFalse(machine.transitionTo(DelegateStateId.SignedIn, null));
        assertTrue(machine.transitionTo(DelegateStateId.Invalidated, null));
        assertFalse(machine.transitionTo(DelegateStateId.SignedOut, null));
        assertTrue(machine.transitionTo(DelegateStateId.Disposed, null));
        assertFalse(machine.transitionTo(DelegateStateId.SignedIn, null));
        assertEquals(DelegateStateId.Disposed, machine.getStateId());
        assertEquals("[SignedOut>SignedIn, SignedIn>Invalidated, Invalidated>Disposed]", heard.toString());
    }
}
