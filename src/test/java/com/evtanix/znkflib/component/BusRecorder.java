/*
 * A test subscriber for the input area's bus posts. Each handler is bound to one tag through
 * specifyMethod and appends an entry to posts, so a test can register it and compare the whole
 * sequence with a single list equality.
 */
package com.evtanix.znkflib.component;

import com.evtanix.znkflib.support.bus.VSubscribe;

import java.util.ArrayList;
import java.util.List;

import event.BackEvent;
import event.BooleanEvent;
import event.ContentChangeEvent;
import event.ResultEvent;

/**
 * Receives the tags the input area posts and keeps them in order, as "tag" or "tag=value".
 */
public class BusRecorder {
    /**
     * Entries keep delivery order. BackEvent handlers record only the tag because that event
     * carries no value. Content and boolean events add "=value", and ResultEvent adds its result
     * text.
     */
    public final List<String> posts = new ArrayList<>();

    @VSubscribe(specifyMethod = "input_click_send")
    public void send(ContentChangeEvent e) {
        posts.add("input_click_send=" + e.content);
    }

    @VSubscribe(specifyMethod = "input_lenovo_content")
    public void lenovo(ContentChangeEvent e) {
        posts.add("input_lenovo_content=" + e.content);
    }

    @VSubscribe(specifyMethod = "entry_click_up")
    public void entryUp(BooleanEvent e) {
        posts.add("entry_click_up=" + e.value);
    }

    @VSubscribe(specifyMethod = "voice_touch_up")
    public void touchUp(BooleanEvent e) {
        posts.add("voice_touch_up=" + e.value);
    }

    @VSubscribe(specifyMethod = "show_record_button")
    public void showRecordButton(BooleanEvent e) {
        posts.add("show_record_button=" + e.value);
    }

    @VSubscribe(specifyMethod = "voice_start_pressing")
    public void startPressing(BackEvent e) {
        posts.add("voice_start_pressing");
    }

    @VSubscribe(specifyMethod = "voice_press_valid")
    public void pressValid(BackEvent e) {
        posts.add("voice_press_valid");
    }

    @VSubscribe(specifyMethod = "voice_press_invalid")
    public void pressInvalid(BackEvent e) {
        posts.add("voice_press_invalid");
    }

    /**
     * Records the result's text, not the event, so a comparison depends only on the question
     * string that reaches the page.
     */
    @VSubscribe(specifyMethod = "question_send_to_h5")
    public void sendToPage(ResultEvent e) {
        posts.add("question_send_to_h5=" + e.result.getText());
    }

    @VSubscribe(specifyMethod = "voice_over")
    public void voiceOver(BackEvent e) {
        posts.add("voice_over");
    }

    @VSubscribe(specifyMethod = "voice_one_click")
    public void oneClick(BackEvent e) {
        posts.add("voice_one_click");
    }

    @VSubscribe(specifyMethod = "voice_double_click")
    public void doubleClick(BackEvent e) {
        posts.add("voice_double_click");
    }
}
