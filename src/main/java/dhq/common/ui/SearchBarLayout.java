package dhq.common.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Search bar: a horizontal bar holding one single-line text field. The field is the first
 * EditText child given in the layout, or one made here when the layout gives none.
 */
public class SearchBarLayout extends LinearLayout {

    private EditText editor;

    public SearchBarLayout(Context context) {
        super(context);
        init();
    }

    public SearchBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup runs once inflation is done, so an EditText given in the layout is found
        // instead of a new one being added.
        getEditor();
    }

    /** The text field of the bar. */
    public EditText getEditor() {
        // After the first call the cached field is returned, so every caller gets the same field.
        if (editor == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof EditText) {
                    editor = (EditText) getChildAt(i);
                    break;
                }
            }
        }
        // Width 0 with weight 1 makes the created field fill whatever width the horizontal bar has
        // left.
        if (editor == null) {
            editor = new EditText(getContext());
            editor.setSingleLine(true);
            editor.setInputType(InputType.TYPE_CLASS_TEXT);
            editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editor.setHint("Search");
            addView(editor, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        return editor;
    }
}
