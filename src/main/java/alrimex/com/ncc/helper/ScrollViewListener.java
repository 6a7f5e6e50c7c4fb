package alrimex.com.ncc.helper;

/**
 * Told of every scroll change of an {@link ObservableScrollView}.
 */
public interface ScrollViewListener {
    /**
     * x and y are the new scroll offsets and oldX and oldY the previous ones. scrollView tells a
     * shared listener which view moved.
     */
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
