/*
 * A bottom popup that hosts an EntryList and turns a tapped entry into an EntrySelectedEvent on
 * the bus. The constructor inflates the layout, sets full width, focus and outside-touch handling,
 * then initViews wires the list, the close button and the dismiss handler. updateEntries passes
 * new entries straight to the list.
 */
package com.evtanix.znkflib.component.shortcut;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ui.DisplayUtils;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import java.util.List;

import event.EntrySelectedEvent;
import model.ShortcutEntry;
import popup.BasePopupWindow;

public class EntryPopup extends BasePopupWindow {
	public Context context;
	public View anchor;
	public View contentView;
	public EntryList entryList;

	/**
	 * The anchor's context must be an Activity, because the dismiss handler casts it.
	 */
	public EntryPopup(View anchor) {
		this.anchor = anchor;
		this.context = anchor.getContext();
		this.contentView = LayoutInflater.from(this.context).inflate(R.layout.znkf_layout_entry_list, null);
		this.setContentView(this.contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setAnimationStyle(R.style.ZnkfBottomSubTagAnimation);
		this.initViews();
	}

	@Override
	public void setVisible(boolean show) {
		// Calling with true while already showing leaves it showing.
		if (show && !this.isShowing()) {
			// Shown at the bottom of the anchor's window, with no offset.
			this.showAtLocation(this.anchor, Gravity.BOTTOM, 0, 0);
		} else if (!show) {
			this.dismiss();
		}
	}

	public final void initViews() {
		this.entryList = this.contentView.findViewById(R.id.entry_list);
		this.entryList.setEntryListListener(new EntryList.EntryListListener() {
			@Override
			public void onEntrySelected(String name, String value) {
				// The popup closes before the event is posted, so a selection also runs the
				// keyboard and dismiss handling below.
				EntryPopup.this.dismiss();
				VoiceAssistantBus.getDefault().post(new EntrySelectedEvent(name, value));
			}
		});
		
		this.contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EntryPopup.this.dismiss();
			}
		});
		
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				DisplayUtils.hideKeyboard((Activity) EntryPopup.this.context);
				DisplayUtils.onPopupDismiss((Activity) EntryPopup.this.context);
			}
		});
	}

	@Override
	public void updateEntries(List<ShortcutEntry> entries) {
		this.entryList.setEntries(entries);
	}
}
