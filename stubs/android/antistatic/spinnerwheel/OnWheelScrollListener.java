// Stand-in for the android-spinnerwheel library: told around a selection made on the wheel
// itself (a tap on a shown item).
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
