package config;

import java.util.List;

import model.ShortcutEntry;

/**
 * A view that shows shortcut entries; registered with AppConfig so its entries can be replaced.
 */
public interface EntryDataSource {
    void setCustomEntries(List<ShortcutEntry> entries);
}
