/*
 * Callback with two methods, each handing a list of ShortcutEntry objects to the implementing
 * view.
 */
package config;

import java.util.List;

import model.ShortcutEntry;

/**
 * The view that shows shortcut entries. It registers with AppConfig, and the chat view hands it
 * the shortcuts as they are shown (AppConfig.getShortcutCallBack).
 */
public interface EntryDataSource {
    void setCustomEntries(List<ShortcutEntry> entries);

    void prepareEntries(List<ShortcutEntry> entries);
}
