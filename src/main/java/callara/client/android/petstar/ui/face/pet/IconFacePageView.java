package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A page of faces in a grid with a backspace key at the end; input/backspace edit an EditText at
 * its cursor as the keys would.
 */
public class IconFacePageView extends GridLayout {

    public interface OnIconFaceListener {
        void onIconFaceClicked(IconFaceItem iconFaceItem);

        void onIconFaceBackspaceClicked();
    }

    public IconFacePageView(Context context, List<IconFaceItem> faces, int columns, final OnIconFaceListener listener) {
        super(context);
        setColumnCount(columns);
        for (final IconFaceItem face : faces) {
            addKey(face.text, new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onSafeClick(android.view.View v) {
                    if (listener != null) {
                        listener.onIconFaceClicked(face);
                    }
                }
            });
        }
        addKey("\u232b", new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(android.view.View v) {
                if (listener != null) {
                    listener.onIconFaceBackspaceClicked();
                }
            }
        });
    }

    private void addKey(String text, OnClickListener listener) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setTextSize(24);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        key.setPadding(padding, padding, padding, padding);
        key.setOnClickListener(listener);
        addView(key);
    }

    /** Puts the face's text at the cursor, replacing the selection. */
    public static void input(EditText editText, IconFaceItem item) {
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(0, editText.getSelectionEnd());
        editText.getText().replace(Math.min(start, end), Math.max(start, end), item.text);
    }

    /** Deletes the character before the cursor, as the backspace key does. */
    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
    }
}
