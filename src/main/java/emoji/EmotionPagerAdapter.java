/*
 * Adapts a prebuilt list of GridView pages to a ViewPager, adding each page to the container when
 * it is needed and removing it when it leaves.
 */
package emoji;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the emoji panel, one GridView each.
 */
public class EmotionPagerAdapter extends PagerAdapter {

    private final List<GridView> pages;

    public EmotionPagerAdapter(List<GridView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView page = pages.get(position);
        container.addView(page);
        // The page itself is the key object, which is why isViewFromObject compares by identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the same GridView be added again later; a view still attached to
        // another parent cannot be added.
        container.removeView((View) object);
    }
}
