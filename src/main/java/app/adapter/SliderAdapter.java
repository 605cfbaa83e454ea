package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.nasheed_collection.R;

/**
 * Slider adapter; positions 0, 2 and 4 show static images, and every other position shows an
 * animated overlay.
 */
public class SliderAdapter
  extends b.e.a.h
{
  public Context context;

  /**
   * The slide count is read from this field and is 0 until set from outside.
   */
  public int itemCount;

  public class SliderViewHolder
    extends b.e.a.h.a_2
  {

    public ImageView sliderImage;

    public ImageView gifImage;

    public TextView titleView;

    public View itemView;


    public SliderViewHolder(View itemView)
    {
      super(itemView);
      sliderImage = itemView.findViewById(R.id.iv_auto_image_slider);
      gifImage = itemView.findViewById(R.id.iv_gif_container);
      titleView = itemView.findViewById(R.id.tv_auto_image_slider);

      this.itemView = itemView;
    }
  }


  public SliderAdapter(Context context)
  {
    this.context = context;
  }

  @Override
  public void a(b.e.a.h.a_2 viewHolder, final int position)
  {
    SliderViewHolder holder = (SliderViewHolder)viewHolder;

    // A new listener is bound on every bind so the toast shows the current position.
    holder.itemView.setOnClickListener(new SliderClickListener(this, position));
    switch(position) {
      case 0:
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(Color.WHITE);
        holder.gifImage.setVisibility(View.GONE);
        b.b.a.c_2.a(holder.itemView).a(Integer.valueOf(R.drawable.slider)).c().a(holder.sliderImage);
        break;
      case 2:
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(Color.WHITE);
        holder.gifImage.setVisibility(View.GONE);
        b.b.a.c_2.a(holder.itemView).a(Integer.valueOf(R.drawable.slider2)).c().a(holder.sliderImage);
        break;
      case 4:
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(Color.WHITE);
        holder.gifImage.setVisibility(View.GONE);
        b.b.a.c_2.a(holder.itemView).a(Integer.valueOf(R.drawable.slider3)).c().a(holder.sliderImage);
        break;
      // Odd positions and those past 4 share this layout: a larger title, slider3 as the image and
      // the visible overlay.
      default:
        holder.titleView.setTextSize(29);
        holder.titleView.setTextColor(Color.WHITE);
        holder.gifImage.setVisibility(View.VISIBLE);
        // Recycled holders are safe because every branch sets the overlay's visibility explicitly.
        b.b.a.c_2.a(holder.itemView).a(Integer.valueOf(R.drawable.slider3)).c().a(holder.sliderImage);
        // animated background shown on top of the slide image
        b.b.a.c_2.a(holder.itemView).e().a(Integer.valueOf(R.drawable.bg)).a(holder.gifImage);
    }
  }

  @Override
  public int a()
  {
    return itemCount;
  }
}
