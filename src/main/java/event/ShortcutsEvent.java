/*
 * Carries the entry panel's shortcut list to subscribers, as the same list object it was given.
 */
package event;

import java.util.List;

import model.ShortcutEntry;

public class ShortcutsEvent {

    public final List<ShortcutEntry> shortcuts;

    public ShortcutsEvent(List<ShortcutEntry> shortcuts) {
        this.shortcuts = shortcuts;
    }
}
