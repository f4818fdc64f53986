package uk.co.bradedex.easyadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that binds items of type T to views through a subclass of {@link ItemViewHolder}.
 * The item layout is taken from the layout id annotation on the view holder class.
 * @param <T> The type of the items.
 */
public class EasyAdapter<T> extends BaseAdapter {

    private List<T> mListItems;
    private LayoutInflater mInflater;
    private Integer mItemLayoutId;
    private Class<? extends ItemViewHolder> mItemViewHolderClass;

    /**
     * The caller's list is kept by reference, not copied. Changes made to it later show up only
     * after notifyDataSetChanged.
     */
    public EasyAdapter(Context context, Class<? extends ItemViewHolder> itemViewHolderClass, List<T> listItems) {
        setItems(listItems);
        init(context, itemViewHolderClass);
    }

    public EasyAdapter(Context context, Class<? extends ItemViewHolder> itemViewHolderClass) {
        mListItems = new ArrayList<>();
        init(context, itemViewHolderClass);
    }

    private void init(Context context, Class<? extends ItemViewHolder> itemViewHolderClass) {
        this.mItemViewHolderClass = itemViewHolderClass;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutId = EasyAdapterUtil.parseItemLayoutId(itemViewHolderClass);
    }

    /**
     * @param listItems The items to set into the adapter.
     */
    public void setItems(List<T> listItems) {
        this.mListItems = listItems;
        notifyDataSetChanged();
    }

    /**
     * @param item The item will be added to the end of the existing items.
     */
    public void addItem(T item) {
        mListItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged; the caller has to notify for the list to refresh.
     */
    public void addItems(List<T> item) {
        mListItems.addAll(item);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }
    @Override
    public T getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A new row is inflated once and its holder stored as the view tag. A recycled row reuses
        // the tagged holder, so onSetListeners runs once per row view and onSetValues on every
        // bind.
        if (convertView == null) {
            // attachToRoot is false: the parent supplies layout params, and the list view adds the
            // row itself.
            convertView = mInflater.inflate(mItemLayoutId, parent, false);
            holder = EasyAdapterUtil.createViewHolder(convertView, mItemViewHolderClass);
            holder.onSetListeners();
            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        T item = getItem(position);
        holder.setItem(item);
        holder.onSetValues(item, new PositionInfo(position, EasyAdapterUtil.isFirst(position), EasyAdapterUtil.isLast(position, mListItems)));
        return convertView;
    }

}
