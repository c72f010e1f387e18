/*
 * Autocomplete text field that shows a clear icon at its right edge. When a touch is released over
 * that icon, it calls a replaceable clear listener whose default empties the text. The icon and
 * listener fields are set before init attaches the icon and the touch handler, and
 * setImgClearButton swaps the icon later.
 */
package videoplayer.moviemaker.videoplayer.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView
{
    private ClearListener  defaultClearListener = new ClearListener()
    {
        @Override
        public void onClear()
        {
           setText("");
        }
    };
    /**
     * Field initializers run after the superclass constructor and before each constructor's init
     * call, so init already sees this icon.
     */
    public Drawable clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
    boolean cleared = false;
    private ClearListener clearListener = defaultClearListener;
    public ClearableAutoCompleteTextView(Context context)
    {
        super(context);
        
        init();
    }
    
    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    void init()
    {
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        
        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                ClearableAutoCompleteTextView et = ClearableAutoCompleteTextView.this;
                
                // Index 2 is the right-hand compound drawable; if none is set, the touch is
                // ignored.
                if (et.getCompoundDrawables()[2] == null)
                    return false;
                
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                
                // Hit test against the icon width measured in from the right padding: a width of
                // 400, padding of 10 and a 48-pixel icon make any x above 342 a clear tap.
                if (event.getX() > (et.getWidth() - et.getPaddingRight() - clearIcon.getIntrinsicWidth()))
                {
                    clearListener.onClear();
                    // Set after a clear tap; nothing in this class reads or resets it.
                    cleared=true;
                }
                
                // Returning false lets the view still handle the touch normally, even on a clear
                // tap.
                return false;
            }
        });
    }
    
    public void setImgClearButton(Drawable clearButtonImage)
    {
        clearIcon = clearButtonImage;
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
    }
    
    public void setOnClearListener(ClearListener listener)
    {
        clearListener = listener;
    }
    
    public interface ClearListener
    {
        public void onClear();
    }

}
