package garmevo.infogeonlib.CustomFonts;

/**
 * What a tap on a swiped row's button does.
 */
public abstract class SwipeControllerActions {

    public void onRightClicked(int position) {
    }
}
