package uk.co.bradedex.easyadapter;

/**
 * Thrown when a view holder class given to EasyAdapter carries no LayoutId annotation.
 */
public class LayoutIdMissingException extends RuntimeException {

    public LayoutIdMissingException() {
        super("The view holder class needs a LayoutId annotation");
    }
}
