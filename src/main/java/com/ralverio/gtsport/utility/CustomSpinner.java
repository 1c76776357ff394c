/*
 * A spinner whose dropdown matches the spinner's width and is shifted upward so that the selected
 * row opens over the spinner.
 */
package com.ralverio.gtsport.utility;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class CustomSpinner extends AppCompatSpinner
{

  public CustomSpinner( Context context )
  {
    super( context );
  }

  public CustomSpinner( Context context, int mode )
  {
    super( context, mode );
  }

  public CustomSpinner( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  public CustomSpinner( Context context, AttributeSet attrs, int defStyleAttr )
  {
    super( context, attrs, defStyleAttr );
  }

  public CustomSpinner( Context context, AttributeSet attrs, int defStyleAttr, int mode )
  {
    super( context, attrs, defStyleAttr, mode );
  }

  @Override
  public boolean performClick()
  {
    setDropDownWidth( getWidth() );

    // For example, a 48 px spinner with item 3 selected gives an offset of -144, lifting the list
    // by three spinner heights; this assumes rows as tall as the spinner.
    int offset = -getHeight() * getSelectedItemPosition();
    setDropDownVerticalOffset( offset );

    return super.performClick();
  }


}
