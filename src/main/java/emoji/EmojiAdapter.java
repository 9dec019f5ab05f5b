/*
 * Fixed-count grid adapter that draws every cell as a TextView: emoji text for the first keys,
 * empty text after them, and the delete symbol in the final cell. getItem returns getEmoji's
 * string, which is empty for both the blank cells and the delete cell.
 */
package emoji;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One page of the emoji grid: the page's emoji, blank cells, and the delete cell last.
 */
public class EmojiAdapter extends BaseAdapter {

    /**
     * Shown by the delete cell (U+232B, erase to the left).
     */
    public static final String DELETE_SYMBOL = "\u232B";

    private final Context context;
    private final List<String> emojiKeys;
    /**
     * Cells on the page, including the delete cell in the last position.
     */
    private final int itemCount;
    private final int itemSize;

    /**
     * @param emotionType the emoji set; there is only one
     */
    public EmojiAdapter(Context context, List<String> emojiKeys, int itemCount, int itemSize, int emotionType) {
        this.context = context;
        this.emojiKeys = emojiKeys;
        this.itemCount = itemCount;
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        return getEmoji(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The emoji at position, or "" for the blank cells and the delete cell.
     */
    public String getEmoji(int position) {
        // With itemCount 21 and 15 keys, positions 0 to 14 give emoji, 15 to 19 give blanks and 20
        // is the delete cell; a key past position 19 is never shown.
        return position < emojiKeys.size() && position < itemCount - 1 ? emojiKeys.get(position) : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled TextView is reused, so every property is set again below.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        cell.setGravity(Gravity.CENTER);
        // Text is 60% of the cell edge in pixels, so a 100 px cell gets 60 px text.
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize * 0.6f);
        cell.setText(position == itemCount - 1 ? DELETE_SYMBOL : getEmoji(position));
        return cell;
    }
}
