/*
 * Shows shortcut entries in a ViewPager as horizontal pages, each a four-column grid of eight
 * items (two rows), with a page indicator painted over the children. setEntries builds one
 * GridView per page, each with an EntryAdapter over a slice of the shared entry list, and
 * EntryPagerAdapter hands those prebuilt grids to the pager. Two flags, canAddUploadEntries and
 * uploadEntriesAdded, record whether upload entries have been appended. addUploadEntries uses them
 * to append once; setCustomEntries uses them to strip the entries from the list's tail. Taps are
 * passed to the EntryListListener with the entry's name and value.
 */
package com.evtanix.znkflib.component.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ui.DisplayUtils;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.imageloader.api.Vango;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import config.EntryDataSource;
import model.ShortcutEntry;

public class EntryList extends LinearLayout implements EntryDataSource {
	/**
	 * Views of one grid cell plus the entry it now shows; stored as the cell's tag, so recycled
	 * cells and click handlers read the current entry.
	 */
	public static class EntryHolder {
		public ImageView icon;
		public TextView label;
		public ShortcutEntry entry;
	}
	
	public interface EntryListListener {
		void onEntrySelected(String name, String value);
	}
	
	public LayoutInflater inflater = null;
	public ViewPager pager;
	public List<ShortcutEntry> entries = null;
	public ArrayList<GridView> pages = null;
	public EntryPagerAdapter pagerAdapter = null;
	public ViewGroup.LayoutParams pageLayoutParams = null;
	public EntryListListener listener;
	/**
	 * True while upload entries appended by addUploadEntries are expected at the list's tail;
	 * setCustomEntries clears it after removing them.
	 */
	public boolean uploadEntriesAdded;
	/**
	 * Guards each append of upload entries so repeated calls do not add them twice.
	 */
	public boolean canAddUploadEntries = true;
	public PageIndex pageIndex = null;
	
	/**
	 * Paints the indicator as an overlay at 95% of the height, shifted by the horizontal scroll so
	 * it stays in view, then undoes the translation. The indicator is created here if it is still
	 * null.
	 */
	public final void drawPageIndex(Canvas canvas) {
		if (this.pageIndex == null) {
			this.pageIndex = new PageIndex(this.getContext());
		}
		int x = this.getScrollX();
		int y = (int)(this.getHeight() * 0.95D);
		canvas.translate(x, y);
		this.pageIndex.draw(canvas);
		canvas.translate(-x, -y);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the indicator sits on top of the pages.
		super.dispatchDraw(canvas);
		drawPageIndex(canvas);
	}
	
	public EntryList(Context context) {
		this(context, null);
	}

	public EntryList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EntryList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		uploadEntriesAdded = false;
	}
    
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		this.inflater = LayoutInflater.from(this.getContext());
		// Requires a child with id viewpager. setEntries uses the pager, indicator and adapter set
		// up here, so this must run before setEntries.
		this.pager = this.findViewById(R.id.viewpager);
		this.pageIndex = new PageIndex(this.getContext());
		this.pageIndex.setPosition(PageIndex.ALIGN_CENTER);
		this.pageIndex.setType(PageIndex.TYPE_CIRCLE);
		this.pageIndex.setCurrentColor(Color.RED);
		this.pageIndex.setDefaultColor(Color.GRAY);
		this.pagerAdapter = new EntryPagerAdapter();
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
    		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the first page shown, so the highlighted indicator changes only when
				// the scroll crosses a page boundary; invalidate repaints the overlay.
				EntryList.this.pageIndex.setCurrentIndex(position);
				EntryList.this.invalidate();
			}

			@Override
    		public void onPageScrollStateChanged(int state) {
			}

			@Override
    		public void onPageSelected(int position) {
			}
		});
		this.pageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		AppConfig.getInstance().register(this);
	}
    
	/**
	 * Appends upload entries to the given list when a resource flag equals "0". For
	 * znkf_default_add_upload_icon_and_file it appends both 上传图片 and 上传文件; for
	 * znkf_default_add_upload_icon_entry, only 上传图片. The first block clears canAddUploadEntries,
	 * so at most one set is added, and none on later calls until setCustomEntries re-enables it.
	 */
	public final void addUploadEntries(List<ShortcutEntry> entries_new) {
		if (this.canAddUploadEntries && this.getResources().getString(R.string.znkf_default_add_upload_icon_and_file).equals("0")) {
			ShortcutEntry entry = new ShortcutEntry();
			entry.setName("上传图片");
			ShortcutEntry entry_f = new ShortcutEntry();
			entry_f.setName("上传文件");
			entries_new.add(entry);
			entries_new.add(entry_f);
			this.canAddUploadEntries = false;
			this.uploadEntriesAdded = true;
		}
		
		if (this.canAddUploadEntries && TextUtils.equals(this.getResources().getString(R.string.znkf_default_add_upload_icon_entry), "0")) {
			ShortcutEntry entry = new ShortcutEntry();
			entry.setName("上传图片");
			entries_new.add(entry);
			this.canAddUploadEntries = false;
			this.uploadEntriesAdded = true;
		}
	}
	
    /**
     * Rebuilds all pages from the given list, which is kept by reference and may be appended to.
     * The page count is the ceiling of size / 8; for example, 18 entries give two full pages plus
     * one page of 2.
     */
    public void setEntries(List<ShortcutEntry> entries_new) {
		if (this.pages == null) {
			this.pages = new ArrayList<>();
		} else {
			// Old grids are dropped and the pager is told at once, so it stops showing them before
			// the new grids are added.
			this.pages.clear();
			this.pagerAdapter.notifyDataSetChanged();
		}
		
		// When znkf_qs_id matches this literal, a 上传图片 entry is appended once. It does not set
		// uploadEntriesAdded, so setCustomEntries never strips it.
		if (this.canAddUploadEntries && this.getResources().getString(R.string.znkf_qs_id).equals("zhongxin")) {
			ShortcutEntry entry = new ShortcutEntry();
			entry.setName("上传图片");
			entries_new.add(entry);
			this.canAddUploadEntries = false;
		}
		
		this.entries = entries_new;
		int count = this.entries.size() / 8;
		if (this.entries.size() % 8 != 0) {
			++count;
		}
		
		for (int page = 0; page < count; ++page) {
			GridView grid = new GridView(this.getContext());
			grid.setNumColumns(4);
			// Item height works out to half of znkf_entrylist_height minus 10 px, using integer
			// division: 400 px gives 50·4 - 10 = 190.
			int height = this.getResources().getDimensionPixelOffset(R.dimen.znkf_entrylist_height) / 8;
			EntryAdapter adapter = new EntryAdapter(this.entries, page, height * 4 - 10);
			grid.setAdapter(adapter);
			grid.setClipChildren(false);
			grid.setClickable(true);
			grid.setFocusable(true);
			this.pages.add(grid);
		}
		
		// One indicator per page; PageIndex draws none when there is only one page.
		this.pageIndex.setCount(count);
		this.pagerAdapter.notifyDataSetChanged();
    }
    
    // Removes the upload entries that addUploadEntries appended
    @Override
	public void setCustomEntries(List<ShortcutEntry> entries_new) {
		// The upload entries must still be the last items of this list. The two-entry set removes
		// the last two items and the single set the last one, so a list that is too short throws
		// IndexOutOfBoundsException. Setting canAddUploadEntries lets the next addUploadEntries
		// append them again.
		if (this.uploadEntriesAdded && this.getResources().getString(R.string.znkf_default_add_upload_icon_and_file).equals("0")) {
			entries_new.remove(entries_new.size() - 1);
			entries_new.remove(entries_new.size() - 1);
			this.uploadEntriesAdded = false;
			this.canAddUploadEntries = true;
		}
		
		if (this.uploadEntriesAdded && TextUtils.equals(this.getResources().getString(R.string.znkf_default_add_upload_icon_entry), "0")) {
			entries_new.remove(entries_new.size() - 1);
			this.uploadEntriesAdded = false;
			this.canAddUploadEntries = true;
		}
    }
    
    public void setEntryListListener(EntryList.EntryListListener listener) {
    	this.listener = listener;
    }
	
    /**
     * Adapter for one page. Position p maps to entries[page·8 + p], and every page adapter shares
     * the same list.
     */
    public class EntryAdapter extends BaseAdapter {
    	
		public List<ShortcutEntry> entries;
		public int page;
		public int itemHeight;
		
		public EntryAdapter(List<ShortcutEntry> entries, int page, int itemHeight) {
			this.entries = entries;
			this.page = page;
			this.itemHeight = itemHeight;
		}
		
		@Override
		public int getCount() {
			// Returns 8 for a full page, the remainder for the last page, and 0 for an
			// out-of-range page. Example: 18 entries give 8, 8 and 2 for pages 0, 1 and 2.
			if (this.entries == null) {
				return 0;
			} else if (this.page >= 0 && this.page * 8 <= this.entries.size()) {
				if (this.entries.size() - this.page * 8 >= 8) {
					return 8;
				} else {
					return this.entries.size() - this.page * 8 >= 8 ? 8 : 
						(this.entries.size() - this.page * 8 < 8 && this.entries.size() - this.page * 8 > 0 ? 
								this.entries.size() - this.page * 8 : 0);
				}
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return this.entries.get(this.page * 8 + position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EntryHolder holder;
			if (convertView == null) {
				// New cells get a fixed itemHeight so two rows fill the page; recycled cells reuse
				// the holder in their tag.
				convertView = EntryList.this.inflater.inflate(R.layout.znkf_item_entry_list, null);
				holder = new EntryHolder();
				holder.icon = convertView.findViewById(R.id.imageView);
				holder.label = convertView.findViewById(R.id.textView);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight));
				convertView.setTag(holder);
			} else {
				holder = (EntryHolder) convertView.getTag();
			}

			ShortcutEntry entry = this.entries.get(this.page * 8 + position);
			// Loads the entry's icon at 40 dp square. The checks below then swap in local icons
			// for upload entries, matched by name or, in the znkf_qs_id case, by being the list's
			// last item.
			Vango.with(EntryList.this.getContext()).load(entry.getIcon()).size(DisplayUtils.dp(EntryList.this.getContext(), 40.0F), DisplayUtils.dp(EntryList.this.getContext(), 40.0F)).into(holder.icon);
			if (this.page * 8 + position == this.entries.size() - 1 && EntryList.this.getResources().getString(R.string.znkf_qs_id).equals("zhongxin")) {
				holder.icon.setImageResource(R.drawable.znkf_icon_upload);
			}
			
			if (TextUtils.equals(EntryList.this.getResources().getString(R.string.znkf_default_add_upload_icon_and_file), "0") && TextUtils.equals(entry.getName(), "上传文件")) {
				holder.icon.setImageResource(R.drawable.znkf_file_icon);
			}
			
			if (TextUtils.equals(EntryList.this.getResources().getString(R.string.znkf_default_add_upload_icon_and_file), "0") && TextUtils.equals(entry.getName(), "上传图片")) {
				holder.icon.setImageResource(R.drawable.znkf_icon_upload);
			}
			
			if (TextUtils.equals(EntryList.this.getResources().getString(R.string.znkf_default_add_upload_icon_entry), "0") && TextUtils.equals(entry.getName(), "上传图片")) {
				holder.icon.setImageResource(R.drawable.znkf_icon_upload);
			}
			
			holder.label.setText(entry.getName());
	        holder.label.setTextColor(EntryList.this.getContext().getResources().getColor(R.color.znkf_default_text_color));
			
			holder.entry = entry;
			// At click time the handler reads the entry from the tag and calls the listener, which
			// must already be set through setEntryListListener.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShortcutEntry entry = ((EntryHolder) v.getTag()).entry;
					EntryList.this.listener.onEntrySelected(entry.getName(), entry.getValue());
				}
			});
			
			convertView.setBackgroundResource(R.drawable.znkf_selector_title_bar_bg);
			return convertView;
		}
	}

    /**
     * Serves the grids built by setEntries; removed pages stay in the pages list, so
     * instantiateItem re-adds the same GridView each time.
     */
    public class EntryPagerAdapter extends PagerAdapter {
    	
		public int staleCount = 0;

		public EntryPagerAdapter() {
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null && object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public int getCount() {
			return EntryList.this.pages == null ? 0 : EntryList.this.pages.size();
		}

		// Reports every page as changed once after a data change so the pager rebuilds them
		@Override
		public int getItemPosition(Object object) {
			if (this.staleCount > 0) {
				this.staleCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView view = EntryList.this.pages.get(position);
			// Refreshes the grid's adapter on each attach so it shows the current contents of the
			// shared list.
			container.addView(view, EntryList.this.pageLayoutParams);
			((EntryAdapter)view.getAdapter()).notifyDataSetChanged();
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			// Takes the page count at this moment; right after the clear in setEntries it is 0.
			this.staleCount = this.getCount();
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Prepares a list before display; its only step is appending upload entries.
	 */
	@Override
	public void prepareEntries(List<ShortcutEntry> originEntries) {
		addUploadEntries(originEntries);
	}
}
