package uk.co.bradedex.easyadapter;

/**
 * Where a bound item sits in the adapter's list. EasyAdapter makes one on every bind and hands it
 * to onSetValues; holders keep it as a view tag to find the row's position again on a click.
 * Only the position is read back, so the first/last flags EasyAdapter passes are not kept.
 */
public class PositionInfo {

    private final int mPosition;

    public PositionInfo(int position, boolean isFirst, boolean isLast) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
