package in.EvriVio.FreightIndia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView
{
  public MyGridView(Context context)
  {
    super(context);
  }

  public MyGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public MyGridView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * -2 is LayoutParams.WRAP_CONTENT and -2147483648 is MeasureSpec.AT_MOST. The large bound lets
   * the grid measure every row instead of scrolling.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    if (getLayoutParams().height == -2)
    {
      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(536870911, -2147483648);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
