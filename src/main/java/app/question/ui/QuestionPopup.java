/*
 * Abstract popup type whose subclasses show a question list anchored to a view.
 */
package app.question.ui;

import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

import model.QuestionItem;

public abstract class QuestionPopup extends PopupWindow {

    public abstract void show(View anchor, List<QuestionItem> questions);
}
