/*
 * Stand-in for the emojicon library class EmojiconGridView (not served by any registry here): a
 * grid of a few emojis; a tap hands the emoji to the set listener.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

/**
 * Shows a fixed list of twelve strings as plain text in six columns; a tap wraps the string at
 * that position in a new Emojicon for the listener, and is dropped while none is set.
 */
public class EmojiconGridView extends GridView {

    private static final String[] EMOJIS = {
        "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE0E",
        "\uD83D\uDE22", "\uD83D\uDE2E", "\uD83D\uDC4D", "\uD83D\uDC4B", "\u2764", "\uD83C\uDF89"
    };

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private OnEmojiconClickedListener onEmojiconClickedListener;

    public EmojiconGridView(Context context) {
        super(context);
        setNumColumns(6);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EMOJIS));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked(new Emojicon(EMOJIS[position]));
                }
            }
        });
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        onEmojiconClickedListener = listener;
    }
}
