package uk.co.bradedex.easyadapter;

/**
 * Thrown when a view holder class cannot be built from a row view: it lacks a public
 * constructor taking one View, or that constructor failed.
 */
public class InvalidViewHolderException extends RuntimeException {

    public InvalidViewHolderException() {
        super("The view holder needs a public constructor that takes one View");
    }
}
