/*
 * Answers accessibility queries and actions for a chip's virtual views by delegating to the b_2
 * host it wraps. a builds a node for a virtual id, b maps a focus type to the id held in the
 * host's k or l field, and c performs an action, updating k and sending events through the host's
 * q method. Integer.MIN_VALUE stands for no id throughout.
 */
package chip.accessibility;

import F.G_2;
import F.Y_2;

import G.f_2;
import G.i_2;

import L.b_2;

import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

public final class ChipAccessibilityHelper extends i_2 {

    public final b_2 chipHost;

    public ChipAccessibilityHelper(final b_2 host) {
        super(0);
        chipHost = host;
    }

    @Override
    public final f_2 a(final int virtualViewId) {
        // obtain copies the host's node, so each caller gets its own instance.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain(chipHost.n(virtualViewId).a_5);
        return new f_2(node);
    }

    @Override
    public final f_2 b(final int virtualViewId) {
        // Accessibility focus is read from k, any other focus type from l.
        int focusedId =
                virtualViewId == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY
                        ? chipHost.k
                        : chipHost.l;
        if (focusedId == Integer.MIN_VALUE) {
            return null;
        }
        return a(focusedId);
    }

    @Override
    public final boolean c(final int virtualViewId, final int action, final Bundle arguments) {
        View view = chipHost.i;
        boolean handled = false;
        // -1 addresses the host view itself
        if (virtualViewId == -1) {
            WeakHashMap viewTags = Y_2.a;
            return G_2.j(view, action, arguments);
        }
        switch (action) {
            case AccessibilityNodeInfo.ACTION_FOCUS:
                handled = chipHost.p(virtualViewId);
                break;
            case AccessibilityNodeInfo.ACTION_CLEAR_FOCUS:
                handled = chipHost.j(virtualViewId);
                break;
            case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS:
                // Clearing succeeds only for the id currently holding focus; any other id returns
                // false.
                if (chipHost.k == virtualViewId) {
                    chipHost.k = Integer.MIN_VALUE;
                    view.invalidate();
                    chipHost.q(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    handled = true;
                }
                break;
            case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS:
                AccessibilityManager am = chipHost.h;
                // Accessibility focus is granted only while accessibility and touch exploration
                // are both on; otherwise the action is unhandled.
                if (am.isEnabled() && am.isTouchExplorationEnabled()) {
                    int previousFocused = chipHost.k;
                    // Re-focusing the id that already holds focus returns false without sending
                    // events.
                    if (previousFocused != virtualViewId) {
                        // The previous id is cleared and announced before the new one is focused,
                        // so at most one id holds focus in k.
                        if (previousFocused != Integer.MIN_VALUE) {
                            chipHost.k = Integer.MIN_VALUE;
                            chipHost.i.invalidate();
                            chipHost.q(
                                    previousFocused, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                        }
                        chipHost.k = virtualViewId;
                        view.invalidate();
                        chipHost.q(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        handled = true;
                    }
                }
                break;
            default:
                // Only clicks are handled here; every other action returns false. The cast
                // requires the host to be an x2.b_2.
                x2.b_2 host = (x2.b_2) chipHost;
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    Chip chip = host.q;
                    // Id 0 goes through the chip's own performClick, which returns whether a
                    // listener ran.
                    if (virtualViewId == 0) {
                        handled = chip.performClick();
                    } else if (virtualViewId == 1) {
                        // For id 1 the sound, the h_2 listener call and the click event are
                        // produced here; handled stays false when h_2 is null, yet the event is
                        // still sent.
                        chip.playSoundEffect(SoundEffectConstants.CLICK);
                        View.OnClickListener listener = chip.h_2;
                        if (listener != null) {
                            listener.onClick(chip);
                            handled = true;
                        }
                        chip.q.q(1, AccessibilityEvent.TYPE_VIEW_CLICKED);
                    }
                }
                break;
        }
        return handled;
    }
}
