/*
 * Supplies the pages of an auto image slider. Each page shows a static image with a title, and
 * some pages also show an animated GIF overlay. Images load through Glide, and every bound page
 * gets a SliderClickListener that carries its position. The page count comes from the public
 * itemCount field, which the caller must set.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtavio.nasheed_collection.R;

public class SliderAdapter
  extends com.smarteist.autoimageslider.SliderViewAdapter
{
  public Context context;

  /**
   * Defaults to 0, so the slider shows no pages until a caller assigns it.
   */
  public int itemCount;

  public class SliderViewHolder
    extends com.smarteist.autoimageslider.SliderViewAdapter.ViewHolder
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
  public SliderViewHolder onCreateViewHolder(ViewGroup parent)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
    return new SliderViewHolder(view);
  }

  @Override
  public void onBindViewHolder(com.smarteist.autoimageslider.SliderViewAdapter.ViewHolder viewHolder, final int position)
  {
    SliderViewHolder holder = (SliderViewHolder)viewHolder;

    // A new listener is set on each bind so a reused holder reports the position it now shows.
    holder.itemView.setOnClickListener(new SliderClickListener(this, position));
    // Positions 0, 2 and 4 each get their own image at text size 16 with the GIF hidden; every
    // other position, such as 1 or 3, uses the slider3 image at size 29 with the GIF shown.
    switch(position) {
      case 0:
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(Color.WHITE);
        // GIF visibility is set in every branch because holders are reused across positions.
        holder.gifImage.setVisibility(View.GONE);
        Glide.with(holder.itemView).load(Integer.valueOf(R.drawable.slider)).fitCenter().into(holder.sliderImage);
        break;
      case 2:
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(Color.WHITE);
        holder.gifImage.setVisibility(View.GONE);
        Glide.with(holder.itemView).load(Integer.valueOf(R.drawable.slider2)).fitCenter().into(holder.sliderImage);
        break;
      case 4:
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(Color.WHITE);
        holder.gifImage.setVisibility(View.GONE);
        Glide.with(holder.itemView).load(Integer.valueOf(R.drawable.slider3)).fitCenter().into(holder.sliderImage);
        break;
      default:
        holder.titleView.setTextSize(29);
        holder.titleView.setTextColor(Color.WHITE);
        holder.gifImage.setVisibility(View.VISIBLE);
        Glide.with(holder.itemView).load(Integer.valueOf(R.drawable.slider3)).fitCenter().into(holder.sliderImage);
        // animated background shown on top of the slide image
        Glide.with(holder.itemView).asGif().load(Integer.valueOf(R.drawable.bg)).into(holder.gifImage);
    }
  }

  @Override
  public int getCount()
  {
    return itemCount;
  }
}
