/*
 * Reflection and position helpers for EasyAdapter: creating a view holder through its public
 * constructor that takes one View, reading the item layout id from the holder class annotation,
 * and flagging first and last positions.
 */
package uk.co.bradedex.easyadapter;

import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import uk.co.bradedex.easyadapter.annotations.ClassAnnotationParser;

/**
 * Utilities class.
 */
class EasyAdapterUtil {

   public static ItemViewHolder createViewHolder(View rootItemView,
            Class<? extends ItemViewHolder> itemViewHolderClass) {
        try {
            Class[] classes = new Class[1];
            classes[0] = View.class;
            // getConstructor finds only a public constructor whose single parameter is exactly
            // View, so every holder subclass must declare one.
            Constructor constructor = itemViewHolderClass.getConstructor(classes);
            return (ItemViewHolder) constructor.newInstance(rootItemView);
        } catch (IllegalAccessException e) {
            // Each reflection failure is turned into InvalidViewHolderException, and the original
            // exception is not attached.
            throw new InvalidViewHolderException();
        } catch (NoSuchMethodException e) {
            throw new InvalidViewHolderException();
        } catch (InvocationTargetException e) {
            throw new InvalidViewHolderException();
        } catch (InstantiationException e) {
            throw new InvalidViewHolderException();
        }
    }

    public static Integer parseItemLayoutId(Class<? extends ItemViewHolder> itemViewHolderClass) {
        Integer layoutId = ClassAnnotationParser.getLayoutId(itemViewHolderClass);
        // A holder class without the layout annotation fails here, so EasyAdapter construction
        // throws LayoutIdMissingException.
        if (layoutId == null) {
            throw new LayoutIdMissingException();
        }
        return layoutId;
    }

    public static boolean isLast(int position, List listItems) {
        // For a list of 5 items, only position 4 is last; an empty list gives -1, so no position
        // counts as last.
        return position == (listItems.size() - 1);
    }

    public static boolean isFirst(int position) {
        return position == 0;
    }

}
