package uk.co.bradedex.easyadapter.annotations;

/**
 * Reads the class-level annotations of a view holder.
 */
public class ClassAnnotationParser {

    /**
     * The LayoutId value of the class, or null when the class has none.
     */
    public static Integer getLayoutId(Class<?> cls) {
        LayoutId layoutId = cls.getAnnotation(LayoutId.class);
        if (layoutId == null) {
            return null;
        }
        return layoutId.value();
    }
}
