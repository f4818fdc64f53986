package uk.co.bradedex.easyadapter;

import android.view.View;

/**
 * Item view holder.
 * @param <T> The type parameter of the injected model.
 */
public abstract class ItemViewHolder<T> extends ViewHolder {

    /**
     * Item from the most recent bind. The adapter sets it before onSetValues, so getItem() there
     * returns the item being shown.
     */
    private T mItem;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public ItemViewHolder(View itemView, T item) {
        super(itemView);
        setItem(item);
    }

    /**
     * Runs on every bind, including when a recycled view shows a different item, so it has to
     * reset every value it sets.
     */
    public abstract void onSetValues(T item, PositionInfo positionInfo);

    /**
     * Override this method to set the listeners on the views.
     * It will be called only once when the view is created.
     */
    public void onSetListeners() {
    }

    public T getItem() {
        return mItem;
    }

    public void setItem(T item) {
        this.mItem = item;
    }
}
