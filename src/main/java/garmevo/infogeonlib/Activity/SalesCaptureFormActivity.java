package garmevo.infogeonlib.Activity;

/** The sales capture form (code 1, or any other code) with the code-search block; see BaseFormActivity. */
public class SalesCaptureFormActivity extends BaseFormActivity {
    @Override
    protected boolean isSalesCapture() {
        return true;
    }
}
