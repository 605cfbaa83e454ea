/*
 * Shows a short toast naming the tapped slide's position, using the owning SliderAdapter's
 * context.
 */
package app.adapter;

import android.view.View;
import android.widget.Toast;

public class SliderClickListener
implements View.OnClickListener {
   public final SliderAdapter slider;
   public final int position;

   @Override
   public void onClick(View view) {
       // For example, position 2 shows "This is item in position 2".
       Toast.makeText(this.slider.context,
               "This is item in position " + this.position, Toast.LENGTH_SHORT).show();
   }

   public SliderClickListener(SliderAdapter slider, int position) {
      this.slider = slider;
      this.position = position;
   }
}
