/*
 * Holds one shortcut; outside this class only the icon, link and title can be read back.
 */
package model;

/**
 * One shortcut of the entry panel: its title (name), icon and link (value).
 */
public class ShortcutEntry {

    private String linkType;
    private String icon;
    private String link;
    private String action;
    private String title;
    private int orderId;

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** The link, which a tap hands on. */
    public String getValue() {
        return link;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes the same field as setTitle, so whichever of the two runs last decides the title.
     */
    public void setName(String name) {
        this.title = name;
    }

    /** The title shown under the icon. */
    public String getName() {
        return title;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
