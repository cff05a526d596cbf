/*
 * Feeds cast members, a photo and a name each, to a carousel wrapped in an InfiniteScrollAdapter
 * from discretescrollview. Left and right key downs step the selection through moveSelection and
 * selectPosition. Those methods move the carousel to the real position and then report it through
 * onItemSelected; right on the last item wraps to the first. On focus gain the selection is
 * resynced from the carousel's real position. The item count is taken once from the list in the
 * constructor.
 */
package app.ui.list;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.studio.newhybrid.R;

import utils.AppUtils;

import java.util.List;

import scaling.PercentLayoutHelper;
import scalingattr.PercentLayoutInfo;

import org.talvolio.android.beans.vod.VodChannelBean;

import cache.CacheStrategy;

/**
 * Cast carousel. setInfiniteAdapter must be called before any focus or key event, because both
 * listeners dereference infiniteAdapter.
 */
public class VodCastAdapter extends BaseKeyAdapter<VodCastAdapter.CastViewHolder> {

    public Context context;
    public List<VodChannelBean.Casts> casts;
    public FocusNavigationListener navigator;
    /**
     * Fixed to casts.size() at construction; later changes to the list do not change what
     * getItemCount reports unless this field is reassigned.
     */
    public int itemCount;
    public com.yarolegovich.discretescrollview.InfiniteScrollAdapter<?> infiniteAdapter;

    public VodCastAdapter(Context context, List<VodChannelBean.Casts> casts, FocusNavigationListener navigator) {
        this.context = context;
        this.casts = casts;
        this.navigator = navigator;
        this.focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus gain, selectedPosition is taken from infiniteAdapter.getRealCurrentPosition() and
                // focusedPosition is reset to -1, but only when the two differ.
                if (hasFocus && selectedPosition != infiniteAdapter.getRealCurrentPosition()) {
                    selectedPosition = infiniteAdapter.getRealCurrentPosition();
                    focusedPosition = -1;
                }
            }
        };

        this.keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every event reaching this listener returns true. Down has no case here and does
                // nothing, and key ups and other keys are swallowed too.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (AppUtils.isBackKey(event)) {
                        return navigator.navigateBack();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return navigator.navigateAbove();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left at index 0 fails in moveSelection and leaves the selection as it
                        // is.
                        moveSelection(true);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (!moveSelection(false)) {
                            // Right at the end wraps: with 5 casts and selection 4, the step to 5
                            // is out of range, so position 0 is selected.
                            selectPosition(0);
                        }
                        return true;
                    }
                }
                return true;
            }
        };
        itemCount = casts.size();
    }

    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);
    }

    public void selectPosition(int position) {
        // The carousel is moved before onItemSelected, so the selection is reported after the view
        // has been asked to scroll.
        infiniteAdapter.moveToRealPosition(position);
        onItemSelected(position);
    }


    /**
     * backward true steps back one and false steps forward one. Returns false, leaving the
     * selection unchanged, when the list is empty or the step leaves 0..count-1.
     */
    public boolean moveSelection(boolean backward) {
        boolean res = false;
        if (getItemCount() != 0) {
            // The step starts from selectedPosition, which the focus listener keeps in line with
            // the carousel's real position, so it counts real indices, not looped ones.
            int pos = selectedPosition;
            if (backward) {
                pos--;
            } else {
                pos++;
            }
            if (pos >= 0 && pos < getItemCount()) {
                selectPosition(pos);
                res = true;
            }
        }
        return res;
    }


    @Override
    public void onBindViewHolder(@NonNull CastViewHolder holder, int position) {
        // A null list or null entry leaves the recycled row as it was, photo and name included.
        if (casts != null) {
            VodChannelBean.Casts cast = casts.get(position);
            if (cast != null) {
                String photoUrl = cast.getPhotoPath();
                // An empty photo path or name clears that part of the row.
                if (photoUrl!=null && !photoUrl.isEmpty()) {
                    // Glide shows loading_user while the photo loads and on error, caching on disk
                    // under CacheStrategy.PHOTO at high priority.
                    Glide.with(context)
                            .load(photoUrl)
                            .error(R.drawable.loading_user)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(CacheStrategy.PHOTO)
                            .placeholder(R.drawable.loading_user)
                            .into(holder.image);
                } else {
                    // Clearing first cancels any load still pending for this recycled view, so an
                    // old photo cannot land after the drawable is emptied.
                    Glide.with(context).clear(holder.image);
                    holder.image.setImageDrawable(null);
                }
                if(cast.name != null && !cast.name.isEmpty()) {
                    holder.name.setText(cast.name);
                } else {
                    holder.name.setText("");
                }
            }
        }
    }

    @NonNull
    @Override
    public CastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CastViewHolder(LayoutInflater.from(context).inflate(R.layout.vod_cast_item, parent, false));
    }

    public void setInfiniteAdapter(com.yarolegovich.discretescrollview.InfiniteScrollAdapter<?> infiniteAdapter) {
        this.infiniteAdapter = infiniteAdapter;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public static class CastViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public CastViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.vod_cast_item_image);
            this.name = itemView.findViewById(R.id.vod_cast_item_name);
            this.name.setText("");
            PercentLayoutHelper helper = PercentLayoutHelper.fromView(itemView, PercentLayoutInfo.WIDTH | PercentLayoutInfo.HEIGHT, PercentLayoutInfo.BASE_BOTH);
            // When fromView returns null the row keeps its inflated size.
            if (helper != null) {
                helper.apply(itemView);
            }
        }
    }
}
