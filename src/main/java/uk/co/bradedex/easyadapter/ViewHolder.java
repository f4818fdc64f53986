package uk.co.bradedex.easyadapter;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

import uk.co.bradedex.easyadapter.annotations.ViewId;

/**
 * Holds the root view of one row. The constructor looks up every field annotated with ViewId,
 * in this class and its superclasses, and sets it to the view with that id inside the row, so
 * subclass field initialisers and constructors can already use them.
 */
public abstract class ViewHolder {

    private final View mView;

    public ViewHolder(View view) {
        mView = view;
        bindViewIds();
    }

    private void bindViewIds() {
        for (Class<?> c = getClass(); c != null && c != ViewHolder.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                // A missing id leaves the field null, as a findViewById lookup would.
                field.setAccessible(true);
                try {
                    field.set(this, mView.findViewById(viewId.value()));
                } catch (IllegalAccessException e) {
                    throw new InvalidViewHolderException();
                }
            }
        }
    }

    public Context getContext() {
        return mView.getContext();
    }
}
